/*
 * Tests the library tab's list and shelf views against the books the splash copies on first run.
 * Each test starts after the splash's start button enables and the library's loading indicator
 * hides. The first test walks categories and subcategories, opens a book in the reader, goes back,
 * searches by title and by author, and removes a book through a row's long-press button. The
 * second switches to the shelf, opens a cover, and deletes it by drag and drop after a confirm
 * dialog. The package-visible helpers search, bookRow and shownTitles are also used by
 * MarketplaceFragmentTest.
 */
package com.fenvotra.android.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryFragmentTest {
    private TabActivity activity;

    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        // First run as the user has it: the splash copies the bundled books and covers.
        View start = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.start_button);
        TestSupport.waitFor(start::isEnabled);
        activity = TestSupport.openTab(R.id.action_library);
        // The list is ready once the service's catalog has been merged with the local books.
        TestSupport.waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void listsBooksByCategoryAndSearchAndOpensOne() {
        // Each child of this container is one category row; its name is read from the
        // category_name view.
        ViewGroup categories = activity.findViewById(R.id.categories_listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < categories.getChildCount(); i++) {
            titles.add(((TextView) categories.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        // The first entry is the all-books category, followed by the four top categories in this
        // order.
        assertEquals(List.of("הכל", "נ\"ך", "חז\"ל", "הלכה", "מוסר_וחסידות"), titles);

        // נ"ך shows its subcategories; תורה keeps the one local book tagged with it.
        categories.getChildAt(1).performClick();
        RecyclerView subcategories = activity.findViewById(R.id.subcategories_listview);
        shadowOf(Looper.getMainLooper()).idle();
        // נ"ך has three subcategories; the adapter count is checked after the looper has bound
        // them.
        assertEquals(3, subcategories.getAdapter().getItemCount());
        subcategories.getChildAt(1).performClick();
        assertEquals(List.of("תורה עם רש\"י"), shownTitles(activity));

        // The single row left is book 101, so the reader must be started with that id.
        bookRow(activity, 0).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeferActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("101", reader.getStringExtra("book_id"));

        // Back returns to the categories; the search box matches title or author.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_layout).getVisibility());
        // קארו is an author name, so this hit shows that search also matches authors, not only
        // titles.
        search(activity, "קארו");
        assertEquals(List.of("שולחן ערוך אורח חיים"), shownTitles(activity));
        search(activity, "מסילת");
        assertEquals(List.of("מסילת ישרים"), shownTitles(activity));

        // A long press shows the row's remove button, which asks the same way before deleting.
        View row = bookRow(activity, 0);
        assertTrue(row.performLongClick());
        row.findViewById(R.id.remove_book).performClick();
        // The positive button confirms the removal; idling lets the delete and the list refresh
        // run before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new BookDataSource(activity).getBook("102"));
        // Book 102 was the only match for the current search, so the list is empty afterwards.
        assertEquals(List.of(), shownTitles(activity));
    }

    @Test
    public void shelfOpensBookAndDeletesDroppedCoverAfterAsking() throws Exception {
        View listView = activity.findViewById(R.id.library_view);
        // display_mode toggles between the list and the shelf; the list view hides while the shelf
        // shows.
        activity.findViewById(R.id.display_mode).performClick();
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shelf_view).getVisibility());
        RecyclerView shelf = activity.findViewById(R.id.books_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The shelf shows three books, one per adapter item.
        assertEquals(3, shelf.getAdapter().getItemCount());

        // Sorted by title: מסילת ישרים (102) comes first.
        View cover = shelf.findViewHolderForAdapterPosition(0).itemView;
        cover.performClick();
        // The click opens the reader; the long press must also report that it was handled.
        assertTrue(cover.performLongClick());
        assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));

        // Dropping the cover on the delete icon asks first; CANCEL keeps the book, DELETE removes it.
        View deleteIcon = activity.findViewById(R.id.delete_sefer);
        // The first drop is answered with CANCEL below, so book 102 must still be stored.
        drop(deleteIcon, cover);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(new BookDataSource(activity).getBook("102"));
        // A second drop on the same cover opens a fresh dialog, whose title names the book.
        drop(deleteIcon, cover);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete מסילת ישרים?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new BookDataSource(activity).getBook("102"));
        // The shelf drops from three items to two once the delete has run.
        assertEquals(2, shelf.getAdapter().getItemCount());
    }

    /**
     * Sends a synthetic ACTION_DROP to the target, with clip data whose label and text are the
     * cover's tag as a string, and asserts that the target accepted the drop.
     */
    private void drop(View target, View cover) {
        ClipData clip = ClipData.newPlainText(String.valueOf(cover.getTag()), String.valueOf(cover.getTag()));
        assertTrue(target.dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build()));
    }

    /**
     * Sets the query and fires the keyboard's search action. It does not wait; callers read rows
     * through bookRow, which idles the looper first.
     */
    static void search(TabActivity activity, String query) {
        EditText box = activity.findViewById(R.id.search_text);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Idles the main looper so the list is laid out, then returns the row bound at that adapter
     * position.
     */
    static View bookRow(TabActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.book_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects one title per adapter item, in adapter order; each bookRow call idles the looper
     * again.
     */
    static List<String> shownTitles(TabActivity activity) {
        RecyclerView list = activity.findViewById(R.id.book_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) bookRow(activity, i).findViewById(R.id.book_title)).getText().toString());
        }
        return titles;
    }
}
