/*
 * Runs the book search screen. An edit field sends the typed term to the presenter through its
 * editor action. A collapsible options panel covers prefixes, suffixes, word order and distance
 * between words, and each change goes to the presenter. A result list uses an adapter that also
 * holds the presenter. The presenter drives the screen back through searchStarted, displayResults,
 * searchEnded and navigateToBook; the last opens the reading activity with the book ID and search
 * term.
 */
package com.fenvotra.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.SearchResultAdapter;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Match;
import com.fenvotra.android.presenters.SearchPresenter;

import java.util.List;

import me.angrybyte.numberpicker.view.ActualNumberPicker;

/**
 * Searching a Sefer fragment
 */
public class SearchFragment extends Fragment {

    /**
     * settings for the search
     */
    private ImageButton searchSettings;
    /**
     * edit text of search term
     */
    private EditText searchView;
    /**
     * search layout in xml
     */
    private View searchLayout;
    /**
     * amount text of results
     */
    private TextView seforimCount;
    /**
     * recyclerview for results
     */
    private RecyclerView searchResults;
    /**
     * loading bar
     */
    private View searching;

    /**
     * search presenter
     */
    private SearchPresenter presenter;
    /**
     * results adapter for rv
     */
    private SearchResultAdapter resultsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        presenter = new SearchPresenter(this);

        seforimCount = (TextView) view.findViewById(R.id.result_amount);
        searchResults = (RecyclerView) view.findViewById(R.id.search_results);
        searchLayout = view.findViewById(R.id.advanced_search_layout);
        searchSettings = (ImageButton) view.findViewById(R.id.search_settings);
        searchView = (EditText) view.findViewById(R.id.search_layout);
        searching = view.findViewById(R.id.searching);

        CheckBox prefixes = (CheckBox) view.findViewById(R.id.prefixes_checkbox);
        CheckBox suffixes = (CheckBox) view.findViewById(R.id.suffixes_checkbox);
        final CheckBox anyOrder = (CheckBox) view.findViewById(R.id.any_order_checkbox);
        ActualNumberPicker disBetweenWords = (ActualNumberPicker) view.findViewById(R.id.dis_between_words_picker);

        prefixes.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.setPrefix(isChecked));
        suffixes.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.setSuffix(isChecked));
        // The box means any order is allowed, so the presenter gets the opposite value: checked
        // gives setOrder(false) and unchecked gives setOrder(true).
        anyOrder.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.setOrder(!isChecked));

        // Only the new value reaches the presenter; the old value is dropped.
        disBetweenWords.setListener((oldValue, actualValue) -> presenter.setDistance(actualValue));


        // The listener reports the presenter's return value, which decides whether the editor
        // action counts as consumed. The term is read from the field at the moment of the action.
        searchView.setOnEditorActionListener((v, actionId, event) -> presenter.searched(v.getText().toString()));

        searchSettings.setOnClickListener(v -> settingsSelected());

        searchResults.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the presenter rather than the fragment, so it can reach the presenter
        // directly.
        resultsAdapter = new SearchResultAdapter(presenter);
        searchResults.setAdapter(resultsAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * display the settings on top of the screen, and back
     */
    private void settingsSelected() {
        // Toggles the options panel and swaps the button icon: the settings icon while the panel
        // is hidden, the cancel icon while it is shown.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchSettings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings));

        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchSettings.setImageDrawable(getResources().getDrawable(R.drawable.ic_cancel));
        }
    }

    /**
     * displays the results in the bottom rv
     * @param results matches to display
     */
    public void displayResults(List<Match> results) {
        // The count is the number of matches in the list; for example, three matches show "3
        // Seforim".
        seforimCount.setText(results.size() + " Seforim");
        resultsAdapter.setMatches(results);
    }

    /**
     * display start of search loading bar
     */
    public void searchStarted() {
        searching.setVisibility(View.VISIBLE);
        // Hides the soft keyboard tied to the search field's window once a search begins. Flag 0
        // sets no extra hide conditions.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * display end of search loading bar
     */
    public void searchEnded() {
        // Only hides the loading bar; displayResults sets the results separately.
        searching.setVisibility(View.GONE);
    }

    /**
     * presenter instructs to open the SeferActivity (actual reading)
     * @param book book to read
     * @param searchTerm search term to show in the book
     */
    public void navigateToBook(Book book, String searchTerm) {
        Intent seferIntent = new Intent(getActivity(), SeferActivity.class);
        // Both extras go to the reading activity: the term under "key_search_term" and the book's
        // ID under "book_id".
        seferIntent.putExtra("key_search_term", searchTerm);
        seferIntent.putExtra("book_id", book.ID);
        getActivity().startActivity(seferIntent);
    }
}
