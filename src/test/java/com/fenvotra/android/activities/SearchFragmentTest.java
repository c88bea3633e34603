/*
 * Tests the search tab through its views. The private search helper types a query and fires the
 * keyboard's search action. It then waits for the searching indicator to hide and returns the
 * result-count text, such as "3 Seforim". The first test checks that results are ordered by hit
 * count and that only books in the local library open the reader, with the search term passed
 * along. The second turns on the advanced options one at a time (prefixes, suffixes, word
 * distance, any order) and checks how each changes the count.
 */
package com.fenvotra.android.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private TabActivity activity;

    @Rule
    public final TestSupport.FreshApp freshApp = new TestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.openTab(R.id.action_search);
    }

    @Test
    public void showsResultsByHitsAndOpensALocalOneWithTheTerms() throws Exception {
        // The count text is the number of books found followed by "Seforim".
        assertEquals("3 Seforim", search("בני ישראל"));
        // Each entry is a title, a space and its hit count; the order follows the hits, 3, 2, 1.
        assertEquals(List.of("שמות עם אונקלוס ורש\"י 3", "תורה עם רש\"י 2", "מסילת ישרים 1"), shownResults());

        // שמות (204) is not in the local library: its tap opens nothing.
        row(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 1 is book 101, which is local, so its tap starts the reader with the book id and the
        // query as the search term.
        row(1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeferActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("101", reader.getStringExtra("book_id"));
        assertEquals("בני ישראל", reader.getStringExtra("key_search_term"));

        // An empty query finishes with zero books and an empty list.
        assertEquals("0 Seforim", search(""));
        assertEquals(List.of(), shownResults());
    }

    @Test
    public void optionsReachTheSearchService() throws Exception {
        // The settings button reveals the advanced options, which the rest of this test changes.
        activity.findViewById(R.id.search_settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advanced_search_layout).getVisibility());

        // ראשית stands only after a prefix letter (בראשית).
        assertEquals("0 Seforim", search("ראשית"));
        // With prefix matching on, the same query finds two books instead of none.
        activity.findViewById(R.id.prefixes_checkbox).performClick();
        assertEquals("2 Seforim", search("ראשית"));
        // אמר: 3 books with prefixes or with suffixes alone, 4 with both.
        activity.findViewById(R.id.suffixes_checkbox).performClick();
        // Prefixes are still on from above, so this count is for prefixes and suffixes together.
        assertEquals("4 Seforim", search("אמר"));

        // אשרי האיש אשר לא: two words between, one more than distance 1 allows; + makes it 2.
        assertEquals("0 Seforim", search("אשרי לא"));
        View picker = activity.findViewById(R.id.dis_between_words_picker);
        // A synthetic ACTION_UP at three quarters of the picker's width and one pixel down; the
        // test expects this to hit the picker's + and raise the distance.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, picker.getWidth() * 0.75f, 1, 0));
        assertEquals("2 Seforim", search("אשרי לא"));

        // Checked at the start, any order finds the reversed terms; unchecked, the terms keep
        // their order.
        assertEquals("3 Seforim", search("ישראל בני"));
        // Clicking unchecks any-order, so the reversed terms no longer match.
        activity.findViewById(R.id.any_order_checkbox).performClick();
        assertEquals("0 Seforim", search("ישראל בני"));
    }

    /** Runs the search as the keyboard's search key does and returns the count once it ends. */
    private String search(String query) throws Exception {
        // The query box is the view with id search_layout.
        EditText box = activity.findViewById(R.id.search_layout);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search ends when the searching indicator hides; the count is read only after that.
        TestSupport.waitFor(() -> activity.findViewById(R.id.searching).getVisibility() == View.GONE);
        return ((TextView) activity.findViewById(R.id.result_amount)).getText().toString();
    }

    /**
     * Idles the main looper so the results list is laid out before the view holder is read.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView results = activity.findViewById(R.id.search_results);
        return results.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Builds "title hits" for each adapter item, the form asserted in the tests above.
     */
    private List<String> shownResults() {
        RecyclerView results = activity.findViewById(R.id.search_results);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            View row = row(i);
            shown.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.hits)).getText());
        }
        return shown;
    }
}
