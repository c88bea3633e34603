/*
 * Maps bottom-navigation menu item IDs to fragment instances and asks TabActivity to show the one
 * that matches a selected item. Each presenter builds its own four fragments, and only the first
 * presenter created in the process selects the library tab by itself.
 */
package com.fenvotra.android.presenters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.fenvotra.android.R;
import com.fenvotra.android.activities.DownloadFragment;
import com.fenvotra.android.activities.MarketplaceFragment;
import com.fenvotra.android.activities.MyLibraryFragment;
import com.fenvotra.android.activities.SearchFragment;
import com.fenvotra.android.activities.TabActivity;

public class TabsPresenter {
    private final TabActivity tabActivity;
    /**
     * Static, so once set it stays true for every later presenter in the same process.
     */
    private static boolean hasBeenLoaded;
    private SparseArray<Fragment> fragmentSparseArray;


    public TabsPresenter(TabActivity tabActivity) {
        this.tabActivity = tabActivity;
        putFragmentsInSparseArray();

        if (!hasBeenLoaded) {
            menuItemSelected(R.id.action_library);
            hasBeenLoaded = true;
        }
    }

    public void menuItemSelected(int menuItemId) {
        // An ID that was not put into the array gives null from SparseArray.get, and that null is
        // passed on to loadFragment as is.
        tabActivity.loadFragment(fragmentSparseArray.get(menuItemId));
    }

    private void putFragmentsInSparseArray() {
        fragmentSparseArray = new SparseArray<>();
        fragmentSparseArray.put(R.id.action_library, new MyLibraryFragment());
        fragmentSparseArray.put(R.id.action_download, new DownloadFragment());
        fragmentSparseArray.put(R.id.action_search, new SearchFragment());
        fragmentSparseArray.put(R.id.action_marketplace, new MarketplaceFragment());
    }
}
