/*
 * Drives the marketplace tab through its views, starting each test from an app reset by the
 * FreshApp rule. Every test first waits until the store list holds two entries. The first test
 * follows one download from the button, to a database row and a text file, to the reader. It then
 * finds the book in the library using MyLibraryFragmentTest's search helpers. The second test
 * checks that a store answer arriving while the screen is stopped is still shown once the screen
 * resumes.
 */
package com.fenvotra.android.activities;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;
import com.fenvotra.android.db.BookDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static com.fenvotra.android.activities.MyLibraryFragmentTest.search;
import static com.fenvotra.android.activities.MyLibraryFragmentTest.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceFragmentTest {
    /**
     * Set in setUp to the marketplace tab; only the first test uses it, since the second builds
     * its own activity.
     */
    private TabActivity activity;

    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.openTab(R.id.action_marketplace);
    }

    @Test
    public void storeDownloadsABookThenOpensItAndTheLibraryListsIt() throws Exception {
        RecyclerView list = activity.findViewById(R.id.market_list);
        // The store answers off the main thread, so waitFor polls until both entries are in the
        // adapter.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("קיצור שולחן ערוך", ((TextView) row(list).findViewById(R.id.book_title)).getText().toString());
        TextView purchase = row(list).findViewById(R.id.book_purchase);
        assertEquals("DOWNLOAD", purchase.getText().toString());

        // The click starts the download; the same button reads OPEN once the book is stored.
        purchase.performClick();
        TestSupport.waitFor(() -> ((TextView) row(list).findViewById(R.id.book_purchase)).getText().toString().equals("OPEN"));
        // A finished download leaves both a database row for 5001 and a non-empty sefer_5001.txt
        // in the app's files.
        assertNotNull(new BookDataSource(activity).getBook("5001"));
        assertTrue(new File(activity.getFilesDir(), "sefer_5001.txt").length() > 0);
        // Clicking the same button again now opens the reader rather than downloading.
        row(list).findViewById(R.id.book_purchase).performClick();
        assertEquals("5001", shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));

        // Store books are not in the catalog; the library adds the local ones above 5000.
        activity.findViewById(R.id.action_library).performClick();
        // The hidden loading indicator marks the library list as built, so the search below sees
        // the merged books.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        search(activity, "קיצור");
        assertEquals(List.of("קיצור שולחן ערוך"), shownTitles(activity));
    }

    @Test
    public void storeBooksAnsweredInTheBackgroundAreShownOnReturn() throws Exception {
        // A separate controller is used so the test can drive pause, stop, start and resume by
        // hand.
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
        tabs.get().findViewById(R.id.action_marketplace).performClick();
        // the screen goes to the background before the store answers, and comes back after
        tabs.pause().stop();
        // A real sleep lets the background request finish while the screen is stopped; idling the
        // looper then delivers whatever it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.start().resume();
        RecyclerView list = tabs.get().findViewById(R.id.market_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Idling the main looper first lets pending layout run, so position 0 has a view holder to
     * read.
     */
    private static View row(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
