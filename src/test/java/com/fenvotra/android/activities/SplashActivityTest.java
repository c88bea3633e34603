/*
 * Exercises the splash screen under Robolectric against the app's own shared preferences. It
 * covers the first-run copy of the bundled books, the trial gate and the email registration
 * dialog. Each test builds a fresh activity and then inspects preferences, copied files, dialogs
 * and the next started activity. readySplash does not return until Start is enabled, since
 * readiness can come after setup() returns.
 */
package com.fenvotra.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.presenters.SplashPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * This is the same preferences file the app reads, so a test can seed values before building
     * the activity and check what the activity wrote afterwards.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);

    /**
     * Polls until the start button is enabled, which is the splash's signal that preparation has
     * finished, and returns the activity.
     */
    private SplashActivity readySplash() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button start = activity.findViewById(R.id.start_button);
        TestSupport.waitFor(start::isEnabled);
        return activity;
    }

    @Test
    public void firstRunCopiesBundledBooksAndBecomesReady() throws Exception {
        SplashActivity activity = readySplash();

        // Each bundled file must end up in the app's files directory byte for byte, compared
        // against the asset under powerUserFiles/sefers.
        for (String name : new String[] {"sefer_101.txt", "sefer_102.txt", "sefer_103.txt", "101.jpg"}) {
            try (InputStream asset = activity.getAssets().open("powerUserFiles/sefers/" + name)) {
                assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
            }
        }
        assertTrue(prefs.getBoolean("LOADED_POWER_USER", false));
        // The first-open stamp must be recent: less than SplashPresenter.ONE_DAY before now.
        assertTrue(System.currentTimeMillis() - prefs.getLong("FIRST_OPEN_DATE", 0) < SplashPresenter.ONE_DAY);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void trialEndsAfterNinetyDaysAndSubscribeWithoutPlayKeepsTheGate() {
        // LOADED_POWER_USER skips the copy, and a first-open date 91 days back is past a
        // ninety-day trial. commit() writes synchronously, so the activity built next reads both
        // values.
        prefs.edit().putBoolean("LOADED_POWER_USER", true)
                .putLong("FIRST_OPEN_DATE", System.currentTimeMillis() - 91 * SplashPresenter.ONE_DAY).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(trial.isShowing());
        assertFalse(activity.findViewById(R.id.start_button).isEnabled());
        // subscribe asks Play billing; with no Play service the user stays unpaid behind the dialog
        ShadowLog.setLoggable("BillingClient", Log.VERBOSE);
        trial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the subscribe click posted to the main looper before the log and dialog
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.equals("Billing service unavailable on device.")));
        assertTrue(trial.isShowing());
        assertFalse(activity.findViewById(R.id.start_button).isEnabled());

        // At 89 days the trial is still running. Start is enabled, and no new dialog is shown, so
        // the latest dialog is still the old trial one.
        prefs.edit().putLong("FIRST_OPEN_DATE", System.currentTimeMillis() - 89 * SplashPresenter.ONE_DAY).commit();
        SplashActivity inTrial = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(inTrial.findViewById(R.id.start_button).isEnabled());
        assertSame(trial, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registrationRefusesEmptyThenSavesEmailAndOpensTabs() throws Exception {
        SplashActivity activity = readySplash();
        // With no saved email, Start opens the registration dialog instead of the tabs.
        activity.findViewById(R.id.start_button).performClick();

        AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the email field itself.
        EditText email = (EditText) shadowOf(registration).getView();
        Button register = registration.getButton(DialogInterface.BUTTON_POSITIVE);
        // Only spaces counts as empty. The dialog stays open with an error on the field, and
        // nothing is saved or started.
        email.setText("  ");
        register.performClick();
        assertTrue(registration.isShowing());
        assertNotNull(email.getError());
        assertFalse(prefs.contains("user_email"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        email.setText("reader@example.com");
        register.performClick();
        assertEquals("reader@example.com", prefs.getString("user_email", null));
        // A valid email is saved under user_email, TabActivity is started, and the splash
        // finishes.
        assertEquals(TabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // registered: Start goes straight to the tabs
        SplashActivity again = readySplash();
        again.findViewById(R.id.start_button).performClick();
        assertEquals(TabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The registered path opens no dialog, so the latest one is still the first registration
        // dialog.
        assertSame(registration, ShadowAlertDialog.getLatestAlertDialog());
    }
}
