/*
 * Shows the user's downloaded books in two layouts that the display-mode icon switches between: a
 * LibraryListView and a horizontal shelf RecyclerView. The presenter loads content on each start
 * and hands the books back through displayDownloadedBooks. That method stores them, fills the
 * shelf adapter and reloads the list in library mode. Dragging a shelf book onto the delete icon
 * removes it through CatalogManager, whose completion callback reloads the content and backs the
 * list view out one step.
 */
package com.fenvotra.android.activities;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.ShelfAdapter;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.presenters.MyLibraryPresenter;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.views.LibraryListView;

import java.util.List;

/**
 * Library fragment
 */
public class MyLibraryFragment extends Fragment {

    /**
     * library presenter
     */
    private MyLibraryPresenter presenter;
    /**
     * display mode
     */
    private ImageView displayMode;
    /**
     * list view of the books
     */
    private LibraryListView libraryView;
    /**
     * books model
     */
    private List<Book> books;
    /**
     * shelf adapter
     */
    private ShelfAdapter shelfAdapter;
    /**
     * shelf layout
     */
    private RelativeLayout shelfView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_library, container, false);

        presenter = new MyLibraryPresenter(this);

        libraryView = (LibraryListView) view.findViewById(R.id.library_view);
        shelfView = (RelativeLayout) view.findViewById(R.id.shelf_view);
        RecyclerView booksList = (RecyclerView) view.findViewById(R.id.books_list);

        ImageView deleteBook = (ImageView) view.findViewById(R.id.delete_sefer);
        // The delete icon serves only as a drop target; dragEvent handles all its visual states
        // and the deletion.
        deleteBook.setOnDragListener((v, event) -> dragEvent(v, event));

        shelfAdapter = new ShelfAdapter(getActivity());
        booksList.setAdapter(shelfAdapter);
        booksList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        displayMode = (ImageView) view.findViewById(R.id.display_mode);
        displayMode.setOnClickListener(v -> displayModeChanged());

        return view;
    }

    /**
     * A drag event in order to delete a book
     * @param dropView View that the item was dropped on
     * @param event drag event
     * @return true if handled
     */
    private boolean dragEvent(View dropView, DragEvent event) {
        // The icon's alpha follows the drag: half visible while a drag is active, fully visible
        // while hovering over it, and hidden once the drag is over.
        final int action = event.getAction();

        switch(action) {

            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true for DRAG_STARTED makes Android keep sending this view the later
                // drag events, including the drop.
                dropView.setAlpha(0.5f);
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                dropView.setAlpha(1.0f);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                dropView.setAlpha(0.5f);
                break;
            // The dragged item's text is parsed as an index into the books list last given to
            // displayDownloadedBooks. For example, the text "2" deletes books.get(2).
            case DragEvent.ACTION_DROP:
                // the clip data holds the index of the dragged book
                CatalogManager.getInstance().deleteBook(getActivity(), books.get(Integer.valueOf(event.getClipData().getItemAt(0).getText().toString())), () -> {
                    // Runs after the deletion finishes: it reloads the books so the shelf and list
                    // drop the removed one, then steps the list view back.
                    presenter.loadContent();
                    libraryView.onBackPressed();

                });
                // falls through: hide the drop target after the drop as well
            case DragEvent.ACTION_DRAG_ENDED:
                dropView.setAlpha(0.0f);
                return true;
            default:
                break;
        }
        // Every action, handled or not, reports true to the drag system.
        return true;
    }

    /**
     * Display mode changed by user
     */
    private void displayModeChanged() {
        if (libraryView.getVisibility() == View.VISIBLE) {
            // Switching to the shelf reloads content first so the shelf adapter gets a fresh list.
            // Switching back to the list does not reload.
            presenter.loadContent();
            libraryView.setVisibility(View.GONE);
            shelfView.setVisibility(View.VISIBLE);
            displayMode.setImageDrawable(getResources().getDrawable(R.drawable.toc_icon));
        } else {
            libraryView.setVisibility(View.VISIBLE);
            shelfView.setVisibility(View.GONE);
            displayMode.setImageDrawable(getResources().getDrawable(R.drawable.home));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.loadContent();
    }

    /**
     * present to parent
     * @return true if handled
     */
    public boolean backPressed() {
        return libraryView.onBackPressed();
    }

    /**
     * Displays all downloaded books
     * @param books books to display
     */
    public void displayDownloadedBooks(List<Book> books) {
        // Kept so a later drop can map the dragged index back to a Book.
        this.books = books;
        shelfAdapter.setBooks(books);
        libraryView.loadContent(LibraryListView.BookMode.LIBRARY);
    }
}
