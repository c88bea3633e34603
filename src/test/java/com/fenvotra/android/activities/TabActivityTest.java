/*
 * Checks TabActivity's bottom tabs and its back handling under Robolectric. Each tab click must
 * swap the fragment in fragment_container. Back must first leave the library's catalog list and
 * return to its categories, and only a second back finishes the activity.
 */
package com.fenvotra.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    private TabActivity activity;

    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so the library fragment is
        // already in place when a test starts.
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
    }

    /**
     * Returns whichever fragment currently occupies fragment_container.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void eachTabShowsItsFragment() {
        assertTrue(shown() instanceof MyLibraryFragment);
        activity.findViewById(R.id.action_download).performClick();
        assertTrue(shown() instanceof DownloadFragment);
        activity.findViewById(R.id.action_search).performClick();
        assertTrue(shown() instanceof SearchFragment);
        activity.findViewById(R.id.action_marketplace).performClick();
        assertTrue(shown() instanceof MarketplaceFragment);
        activity.findViewById(R.id.action_library).performClick();
        assertTrue(shown() instanceof MyLibraryFragment);
        // Checks that the last switch finished and left the library fragment resumed, not merely
        // attached.
        assertTrue(shown().isResumed());
    }

    @Test
    public void backStepsOutOfTheLibraryListFirst() throws Exception {
        View library = shown().getView();
        // The library loads in the background; the search action is sent only after its loading
        // indicator is gone.
        TestSupport.waitFor(() -> library.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) library.findViewById(R.id.search_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, library.findViewById(R.id.catalog_view).getVisibility());

        // The first back stays in the activity and restores the category layout.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, library.findViewById(R.id.category_layout).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
