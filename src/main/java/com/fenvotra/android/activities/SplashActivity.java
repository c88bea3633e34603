package com.fenvotra.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvotra.android.BuildConfig;
import com.fenvotra.android.R;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.presenters.SplashPresenter;

/**
 * Launcher screen: prepares the books, then Start goes on to the tabs
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * The build's flavour, Constants.STANDARD or Constants.DAF_YOMI. It decides how the books are
     * prepared.
     */
    public static String flavor = BuildConfig.FLAVOR;

    /**
     * splash presenter
     */
    private SplashPresenter presenter;
    /**
     * start button, enabled once the books are ready
     */
    private Button start;
    /**
     * loading indicator
     */
    private View loading;
    /**
     * trial ended dialog, kept so a found subscription can close it
     */
    private AlertDialog trialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        presenter = new SplashPresenter(this);

        loading = findViewById(R.id.loading);
        start = (Button) findViewById(R.id.start_button);
        start.setOnClickListener(v -> presenter.startSelected());

        if (flavor.equals(Constants.DAF_YOMI)) {
            presenter.loadDafYomiVersion();
        } else {
            presenter.loadSeferAssets();
        }
    }

    /**
     * The books are ready. It can come more than once, from the presenter's callbacks.
     */
    public void assetsLoaded() {
        if (trialDialog != null) {
            trialDialog.dismiss();
        }
        loading.setVisibility(View.GONE);
        start.setEnabled(true);
    }

    /**
     * The trial is over. The dialog stays until a subscription is found; subscribe asks the Play
     * store.
     */
    public void displayTrialEndedDialog() {
        loading.setVisibility(View.GONE);
        trialDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.trial_ended_title)
                .setMessage(R.string.trial_ended_message)
                .setPositiveButton(R.string.subscribe, null)
                .setCancelable(false)
                .show();
        // Set after show so that a tap does not dismiss the dialog.
        trialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> presenter.openPlayStore());
    }

    /**
     * A subscription was found in the purchase history
     */
    public void displayAlreadySubscribed() {
        Toast.makeText(this, R.string.already_subscribed, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for the user's e-mail, saves it where startSelected reads it and starts the app. An
     * empty e-mail is refused and the dialog stays.
     */
    public void displayRegistration() {
        EditText email = new EditText(this);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.registration_title)
                .setMessage(R.string.registration_message)
                .setView(email)
                .setPositiveButton(R.string.register, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String userEmail = email.getText().toString().trim();
            if (userEmail.isEmpty()) {
                email.setError(getString(R.string.email_required));
            } else {
                getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString("user_email", userEmail).apply();
                dialog.dismiss();
                startApp();
            }
        });
    }

    /**
     * Opens the tabs
     */
    public void startApp() {
        startActivity(new Intent(this, TabActivity.class));
        finish();
    }
}
