/*
 * Shows the downloaded-books screen. The view is inflated and a presenter is built in
 * onCreateView. The presenter is told on each start and stop, and each start reloads the library
 * list in download mode. Back presses from the host go to the list view.
 */
package com.fenvotra.android.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvotra.android.R;
import com.fenvotra.android.presenters.DownloadPresenter;
import com.fenvotra.android.views.LibraryListView;

/**
 * Download fragment
 */
public class DownloadFragment extends Fragment {

    /**
     * download presenter instance
     */
    private DownloadPresenter presenter;
    /**
     * the library view for displaying the books
     */
    private LibraryListView libraryView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here rather than in onStart, so onStart and onStop can count on it once the view
        // is built.
        presenter = new DownloadPresenter(this);

        View view = inflater.inflate(R.layout.activity_downloads, container, false);

        libraryView = (LibraryListView) view.findViewById(R.id.library_view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        presenter.onStart(this);

        libraryView.loadContent(LibraryListView.BookMode.DOWNLOAD);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    /**
     * present for parent
     * @return true if handled
     */
    public boolean backPressed() {
        return libraryView.onBackPressed();
    }
}
