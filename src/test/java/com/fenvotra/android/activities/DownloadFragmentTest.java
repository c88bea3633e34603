/*
 * Exercises the download tab end to end against the book service. It covers the category list, the
 * filter of recently served books, drilling into a subcategory, searching, and downloading a
 * served book. After the download the row's button turns from DOWNLOAD to OPEN, a database row and
 * a file appear, and OPEN starts the reader with the book's id. Row and title lookups reuse the
 * helpers of MyLibraryFragmentTest.
 */
package com.fenvotra.android.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;
import com.fenvotra.android.db.BookDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.fenvotra.android.activities.MyLibraryFragmentTest.bookRow;
import static com.fenvotra.android.activities.MyLibraryFragmentTest.search;
import static com.fenvotra.android.activities.MyLibraryFragmentTest.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    private TabActivity activity;

    /**
     * The rule runs before setUp, so every test opens the tab in a fresh process with the service
     * already up.
     */
    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.openTab(R.id.action_download);
        // The loading view goes away once the catalog has arrived and is shown.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void listsCatalogByCategoryAndNewAndDownloadsABook() throws Exception {
        // הכל and חדש come before the four categories of the resources.
        ViewGroup categories = activity.findViewById(R.id.categories_listview);
        assertEquals(6, categories.getChildCount());
        categories.getChildAt(1).performClick();
        // Served 3, 12 and 20 days ago; פרקי אבות (45 days) and the older books are left out.
        assertEquals(List.of("תהלים", "משנה ברכות עם ברטנורא", "תלמוד בבלי ברכות"), shownTitles(activity));

        // TabActivity hands back to DownloadFragment, which steps back to the category list
        // instead of closing the activity.
        activity.onBackPressed();
        categories.getChildAt(3).performClick();
        RecyclerView subcategories = activity.findViewById(R.id.subcategories_listview);
        // Idling lets the RecyclerView bind and lay out its rows; before that getChildAt finds no
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("תלמוד בבלי", ((TextView) subcategories.getChildAt(2).findViewById(R.id.subcategory_name)).getText().toString());
        subcategories.getChildAt(2).performClick();
        assertEquals(List.of("תלמוד בבלי ברכות", "תלמוד בבלי שבת", "תלמוד בבלי עירובין"), shownTitles(activity));

        // A bundled book is already there to open; a served one downloads, then opens.
        activity.onBackPressed();
        search(activity, "עם רש\"י");
        assertEquals(List.of("תורה עם רש\"י", "מגילת רות עם רש\"י"), shownTitles(activity));
        assertEquals("OPEN", downloadButton(0).getText().toString());
        assertEquals("DOWNLOAD", downloadButton(1).getText().toString());
        downloadButton(1).performClick();
        // The download finishes on network callbacks, and the button text changes only once the
        // main looper has handled them.
        TestSupport.waitFor(() -> downloadButton(1).getText().toString().equals("OPEN"));
        assertNotNull(new BookDataSource(activity).getBook("206"));
        String text = new String(Files.readAllBytes(new File(activity.getFilesDir(), "sefer_206.txt").toPath()), "UTF-8");
        assertTrue(text.contains("<title>מגילת רות עם רש\"י</title>"));

        // The same button now reads OPEN, so this click opens the book instead of downloading it
        // again.
        downloadButton(1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeferActivity.class.getName(), reader.getComponent().getClassName());
        // The literal key must equal Constants.BOOK_ID, which SeferActivity reads.
        assertEquals("206", reader.getStringExtra("book_id"));
    }

    /**
     * Looks up the row at that adapter position through the shared helper and returns its download
     * or open button.
     */
    private TextView downloadButton(int position) {
        return bookRow(activity, position).findViewById(R.id.book_download);
    }
}
