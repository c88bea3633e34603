/*
 * Shows a vertical list of books, or an empty-state text in its place when the list is empty. Each
 * constructor inflates the layout and binds both children, so displayBooks can be called straight
 * after construction, and each call builds a new adapter for the given books and mode.
 */
package com.fenvotra.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.LibraryListAdapter;
import com.fenvotra.android.model.Book;

import java.util.List;

public class BookListCatalogView extends RelativeLayout {

    private TextView noSeforim;
    private RecyclerView bookList;

    public BookListCatalogView(Context context) {
        super(context);
        onCreateView();
    }

    public BookListCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView();
    }

    public BookListCatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView();
    }

    /**
     * Inflates into this layout itself. The two lookups must follow inflate, because before it the
     * children are not in the hierarchy.
     */
    public void onCreateView() {
        inflate(getContext(), R.layout.view_catalog, this);
        noSeforim = (TextView) findViewById(R.id.no_seforim);
        bookList = (RecyclerView) findViewById(R.id.book_list);
        bookList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * After this call exactly one of the empty-state text and the list is visible. The adapter is
     * replaced even for an empty list, so rows from an earlier call are dropped.
     */
    public void displayBooks(List<Book> books, LibraryListView.BookMode mode) {
        if (books.isEmpty()) {
            noSeforim.setVisibility(VISIBLE);
            bookList.setVisibility(GONE);
        } else {
            bookList.setVisibility(VISIBLE);
            noSeforim.setVisibility(GONE);
        }
        LibraryListAdapter adapter = new LibraryListAdapter(books, mode, getContext());
        bookList.setHasFixedSize(true);
        bookList.setAdapter(adapter);
    }

}
