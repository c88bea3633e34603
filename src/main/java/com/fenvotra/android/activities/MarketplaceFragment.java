/*
 * Lists books for sale in a vertical RecyclerView fed by an adapter. The presenter, created with
 * the view, is told on start and stop and sends book lists back through setBooks. Picking a book
 * ends in navigateToOpenBook, which starts the reading activity with the book's ID as an extra.
 */
package com.fenvotra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.MarketPlaceAdapter;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.presenters.MarketPlacePresenter;
import com.fenvotra.android.views.LibraryListView;

import java.util.List;

/**
 * Marketplace, a place to buy eBooks
 */
public class MarketplaceFragment extends Fragment {

    /**
     * presenter for marketplace
     */
    private MarketPlacePresenter presenter;
    /**
     * adapter for the recyclerview
     */
    private MarketPlaceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_market, container, false);
        presenter = new MarketPlacePresenter(this);

        RecyclerView booksList = (RecyclerView) view.findViewById(R.id.market_list);
        booksList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The isTablet boolean resource picks the TABLET or PHONE layout constant from
        // LibraryListView, so the same adapter serves both screen sizes.
        adapter = new MarketPlaceAdapter(getActivity(), getResources().getBoolean(R.bool.isTablet) ? LibraryListView.TABLET : LibraryListView.PHONE);
        booksList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.started(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stopped();
    }

    /**
     * Displays all available books
     * @param books books to display
     */
    public void setBooks(List<Book> books) {
        // Replaces the adapter's contents with the given list.
        adapter.setBooks(books);
    }

    /**
     * Opens the reading screen (SeferActivity)
     * @param book book to open
     */
    public void navigateToOpenBook(final Book book) {
        Intent seferIntent = new Intent(getActivity(), SeferActivity.class);
        // Only the ID goes into the intent, under the key "book_id", not the Book object itself.
        seferIntent.putExtra("book_id", book.ID);
        getActivity().startActivity(seferIntent);
    }
}
