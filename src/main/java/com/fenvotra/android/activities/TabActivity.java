package com.fenvotra.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenvotra.android.R;
import com.fenvotra.android.presenters.TabsPresenter;

/**
 * Hosts the four tabs: library, download, search and store
 */
public class TabActivity extends AppCompatActivity {

    /**
     * tabs presenter
     */
    private TabsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // The presenter loads the library tab the first time, so the container must exist first.
        presenter = new TabsPresenter(this);
        // TabsPresenter shows the library only for the first activity of the process; a later
        // start with nothing restored shows it here.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            presenter.menuItemSelected(R.id.action_library);
        }

        View.OnClickListener tabListener = v -> presenter.menuItemSelected(v.getId());
        findViewById(R.id.action_library).setOnClickListener(tabListener);
        findViewById(R.id.action_download).setOnClickListener(tabListener);
        findViewById(R.id.action_search).setOnClickListener(tabListener);
        findViewById(R.id.action_marketplace).setOnClickListener(tabListener);
    }

    /**
     * Shows a tab's fragment in the container
     * @param fragment fragment to show
     */
    public void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitNow();
    }

    @Override
    public void onBackPressed() {
        // The library and download tabs first step back inside their lists; true means they had
        // nothing to step back.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof MyLibraryFragment && !((MyLibraryFragment) fragment).backPressed()) {
            return;
        }
        if (fragment instanceof DownloadFragment && !((DownloadFragment) fragment).backPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
