/*
 * Side drawer for an open Sefer with three tabs (contents, search, bookmarks) that share one
 * header and one RecyclerView. loadDrawer must run before any button, search or jump is used: it
 * creates the SeferDrawerPresenter that every handler calls and stores the listener that gets
 * jumps and search highlights. The presenter is handed this view, and the public display methods
 * swap the list adapter and header, while setCurrentTab tints the active tab button.
 */
package com.fenvotra.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.MajorTOCItem;
import com.fenvotra.android.adapters.TableOfContentsAdapter;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.presenters.DrawerListener;
import com.fenvotra.android.presenters.SeferDrawerPresenter;
import com.fenvotra.android.presenters.SeferPresenter;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;

import java.util.List;

public class SeferDrawer extends RelativeLayout {

    private LinearLayout navView;
    private ImageButton tocBtn;
    private ImageButton searchBtn;
    private ImageButton bookmarkBtn;
    private TextView header;
    private RecyclerView list;
    private View searching;
    private EditText searchBar;

    private TableOfContentsAdapter tocAdapter;
    private TableOfContentsAdapter searchAdapter;

    private SeferDrawerPresenter presenter;
    private DrawerListener listener;

    public SeferDrawer(Context context) {
        super(context);
        onCreateView();
    }

    public SeferDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView();
    }

    public SeferDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView();
    }

    /**
     * Binds the views and attaches the listeners. presenter stays null until loadDrawer, and the
     * lambdas only read it when they fire.
     */
    public void onCreateView() {
        inflate(getContext(), R.layout.sefer_drawer, this);
        navView = (LinearLayout) findViewById(R.id.nav_view);
        tocBtn = (ImageButton) findViewById(R.id.toc_btn);
        searchBtn = (ImageButton) findViewById(R.id.search_btn);
        bookmarkBtn = (ImageButton) findViewById(R.id.bookmark_btn);
        header = (TextView) findViewById(R.id.header);
        list = (RecyclerView) findViewById(R.id.list);
        searching = findViewById(R.id.searching);
        searchBar = (EditText) findViewById(R.id.search_bar);
        // The listener returns searched's false result, so the keyboard action is not marked as
        // consumed. The search button reads the same field, so both paths submit the same text.
        searchBar.setOnEditorActionListener((view, actionId, event) -> searched(view.getText().toString()
        ));
        tocBtn.setOnClickListener(view -> displayTOC());
        searchBtn.setOnClickListener(view -> searched(searchBar.getText().toString()));
        bookmarkBtn.setOnClickListener(view -> presenter.loadBookMarks());
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Hands the query to the presenter. Returning false lets the editor-action listener leave the
     * keyboard's default handling in place.
     */
    public boolean searched(String text) {
        presenter.searched(text);
        return false;
    }

    /**
     * Keeps the contents adapter in a field so the contents tab can show it again without
     * rebuilding it.
     */
    public void loadTOC(List<MajorTOCItem> toc) {
        tocAdapter = new TableOfContentsAdapter(toc, presenter);
        displayTOC();
    }

    /**
     * Each call creates a new presenter for the given Sefer and asks it to load the contents. The
     * SeferPresenter is stored as the DrawerListener.
     */
    public void loadDrawer(Sefer sefer, SeferPresenter listener) {
        presenter = new SeferDrawerPresenter(this, sefer);
        presenter.loadTOC();
        this.listener = listener;
    }

    /**
     * Forwards the chosen position to the listener stored by loadDrawer, so it requires loadDrawer
     * to have run.
     */
    public void jumpToPointer(TextPointer pointer) {
        listener.jumpToPointer(pointer);
    }

    /**
     * Tells the presenter first, then shows the cached adapter if there is one. Before loadTOC has
     * run, the list keeps whatever adapter it had.
     */
    private void displayTOC() {
        presenter.tocSelected();
        header.setText(getResources().getString(R.string.table_of_contents));
        if (tocAdapter != null) {
            list.setAdapter(tocAdapter);
        }
    }

    /**
     * Hides the searching indicator and puts the count in the header; for example, a list of 12
     * items reads "12 results". Each call makes a new adapter, replacing earlier results.
     */
    public void displaySearchResults(List<MajorTOCItem> results) {
        searchEnded();
        header.setText(results.size() + " results");
        searchAdapter = new TableOfContentsAdapter(results, presenter);
        list.setAdapter(searchAdapter);
    }

    /**
     * Bookmarks get a new adapter on each call, unlike the contents, whose adapter is cached.
     */
    public void displayBookmarks(List<MajorTOCItem> bookmarks) {
        header.setText(getResources().getString(R.string.bookmarks));
        list.setAdapter(new TableOfContentsAdapter(bookmarks, presenter));
    }

    /**
     * Tints one tab button with the accent colour and clears the other two. Any value other than
     * TOC and SEARCH is treated as the bookmark tab. Picking the search tab also shows the
     * searching indicator and hides the keyboard.
     */
    public void setCurrentTab(int tab) {
        if (tab == SeferDrawerPresenter.TOC) {
            Drawable tocImage = tocBtn.getBackground();
            tocImage.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            searchBtn.getBackground().clearColorFilter();
            bookmarkBtn.getBackground().clearColorFilter();
        } else if (tab == SeferDrawerPresenter.SEARCH) {
            Drawable searchImage = searchBtn.getBackground();
            searchImage.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            tocBtn.getBackground().clearColorFilter();
            bookmarkBtn.getBackground().clearColorFilter();
            searchStarted();
        } else {
            Drawable bookmarkImage = bookmarkBtn.getBackground();
            bookmarkImage.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            tocBtn.getBackground().clearColorFilter();
            searchBtn.getBackground().clearColorFilter();
        }
    }

    /**
     * Hides the soft keyboard using the search bar's window token.
     */
    public void searchStarted() {
        searching.setVisibility(View.VISIBLE);
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
    }

    private void searchEnded() {
        this.searching.setVisibility(View.GONE);
    }

    /**
     * Passes the matched ranges on to the listener stored by loadDrawer.
     */
    public void highlightResultsInSefer(List<TextRange> results) {
        listener.displaySearchResults(results);
    }

}
