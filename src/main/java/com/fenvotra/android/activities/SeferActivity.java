package com.fenvotra.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenvotra.android.R;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.presenters.SeferPresenter;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.tools.SeferHelper;
import com.fenvotra.android.tools.SourceLocator;
import com.fenvotra.android.views.SeferDrawer;
import com.fenvotra.android.views.SourceDialog;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.display.Decoration;
import com.veltadex.document.engine.display.DisplayOptions;
import com.veltadex.document.engine.display.SinglePageDocumentViewer;

import java.util.Arrays;
import java.util.List;

/**
 * Reading screen of a sefer, started with the book's id under "book_id"
 */
public class SeferActivity extends AppCompatActivity {

    /**
     * colour of search hits on the pages
     */
    private static final int SEARCH_COLOR = 0xFFFFCC80;
    /**
     * decoration colours by Decoration type: highlight, underline, note, bookmark
     */
    private static final int[] DECORATION_COLORS = {0xFFFFF176, 0xFFC62828, 0xFFC5E1A5, 0xFFB3E5FC};

    /**
     * sefer presenter
     */
    private SeferPresenter presenter;
    /**
     * the pages of the sefer
     */
    private SinglePageDocumentViewer viewer;
    /**
     * side drawer: table of contents, search and bookmarks
     */
    private SeferDrawer drawer;
    private DrawerLayout drawerLayout;
    /**
     * title bar with the heading of the page shown
     */
    private TextView title;
    /**
     * actions on the selected text
     */
    private View selectionBar;
    private SourceLocator sourceLocator;
    private Sefer sefer;
    private float zoom = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sefer);

        presenter = new SeferPresenter(this);
        sourceLocator = new SourceLocator(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = (SeferDrawer) findViewById(R.id.sefer_drawer);
        title = (TextView) findViewById(R.id.sefer_title);
        selectionBar = findViewById(R.id.selection_bar);

        viewer = new SinglePageDocumentViewer(this);
        // Two pages side by side in landscape. It must be set before the document.
        viewer.setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        viewer.setRangeTappedListener(this::rangeTapped);
        viewer.setRangeSelectedListener(range -> selectionBar.setVisibility(View.VISIBLE));
        viewer.setDecorationSelectedListener((decoration, range) -> decorationSelected(decoration));
        viewer.setIndexChangedListener(index -> title.setText(SeferHelper.getHeading(sefer, viewer.getCurrentTextPointer())));
        FrameLayout viewerContainer = (FrameLayout) findViewById(R.id.viewer_container);
        viewerContainer.addView(viewer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.toc_button).setOnClickListener(v -> drawerLayout.openDrawer(drawer));
        findViewById(R.id.zoom_in).setOnClickListener(v -> zoomBy(1.25f));
        findViewById(R.id.zoom_out).setOnClickListener(v -> zoomBy(0.8f));
        findViewById(R.id.daf_yomi_button).setOnClickListener(v -> presenter.loadDafYomi());
        findViewById(R.id.back_to_book).setOnClickListener(v -> finish());
        findViewById(R.id.highlight).setOnClickListener(v -> addDecoration(viewer.getSelection(), Decoration.TYPE_HIGHLIGHT, null));
        findViewById(R.id.underline).setOnClickListener(v -> addDecoration(viewer.getSelection(), Decoration.TYPE_UNDERLINE, null));
        findViewById(R.id.bookmark).setOnClickListener(v -> addDecoration(viewer.getSelection(), Decoration.TYPE_BOOKMARK, null));
        findViewById(R.id.note).setOnClickListener(v -> noteTapped());
        findViewById(R.id.cancel_selection).setOnClickListener(v -> endSelection());

        // A posted action runs after the first layout, so the pages are formatted at the viewer's
        // real size.
        viewer.post(() -> presenter.loadSefer(getIntent().getStringExtra(Constants.BOOK_ID)));
    }

    /**
     * The presenter loaded the sefer: the viewer and the drawer get it
     * @param sefer loaded sefer, null when the book or its file is missing
     * @param displayOptions options for the viewer
     */
    public void seferLoaded(Sefer sefer, DisplayOptions displayOptions) {
        if (sefer == null) {
            Toast.makeText(this, R.string.sefer_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.sefer = sefer;
        viewer.setDocument(sefer.getDocument(), displayOptions);
        drawer.loadDrawer(sefer, presenter);

        String bookId = getIntent().getStringExtra(Constants.BOOK_ID);
        if (Arrays.asList(Constants.DAF_YOMI_IDS).contains(bookId)) {
            findViewById(R.id.daf_yomi_button).setVisibility(View.VISIBLE);
        }
        String searchTerm = getIntent().getStringExtra(Constants.KEY_SEARCH_TERM);
        if (searchTerm != null) {
            drawerLayout.openDrawer(drawer);
            drawer.searched(searchTerm);
        }
        String sourcePosition = getIntent().getStringExtra(Constants.SEFER_SOURCE_POSITION);
        if (sourcePosition != null) {
            presenter.loadSourceMode(sourcePosition);
        }
    }

    /**
     * Shows the page of the pointer and closes the drawer
     * @param textPointer position to go to
     */
    public void jumpToPointer(TextPointer textPointer) {
        viewer.goToPageAtPointer(textPointer);
        drawerLayout.closeDrawers();
    }

    /**
     * Highlights the search hits on the pages
     * @param results hits of the search
     */
    public void displaySearchResults(List<TextRange> results) {
        viewer.setHighlightedRanges(results, SEARCH_COLOR);
    }

    /**
     * The reader was opened at a source's position; back returns to the book that cited it
     */
    public void loadSourceMode() {
        findViewById(R.id.back_to_book).setVisibility(View.VISIBLE);
    }

    /**
     * Lists the Daf Yomi tractates; a tap opens one
     * @param books tractates from the catalog, marked downloaded when they are local
     */
    public void loadDafYomi(List<Book> books) {
        String[] titles = new String[books.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = books.get(i).title;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.tractates)
                .setItems(titles, (dialog, which) -> openDafYomiBook(books.get(which)))
                .show();
    }

    /**
     * Opens a tractate, downloading it first if it isn't local
     */
    private void openDafYomiBook(Book book) {
        if (book.getDownloadState() == Book.DownloadState.downloaded) {
            openBook(book);
        } else {
            Toast.makeText(this, R.string.downloading_book, Toast.LENGTH_SHORT).show();
            CatalogManager.getInstance().downloadBook(book, this, () -> openBook(book));
        }
    }

    private void openBook(Book book) {
        Intent intent = new Intent(this, SeferActivity.class);
        intent.putExtra(Constants.BOOK_ID, book.ID);
        startActivity(intent);
        finish();
    }

    /**
     * A tap on a source reference shows the source
     */
    private void rangeTapped(TextRange range) {
        if (SourceLocator.isMM(range.getEnd())) {
            new SourceDialog(this, sourceLocator.getSource(range.getEnd())).show();
        }
    }

    /**
     * A long press on a decoration shows its note and offers to remove it
     */
    private void decorationSelected(Decoration decoration) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.remove_mark)
                .setMessage(decoration.text)
                .setPositiveButton(R.string.remove, (dialog, which) -> viewer.removeDecoration(decoration))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void noteTapped() {
        TextRange range = viewer.getSelection();
        EditText noteText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.note)
                .setView(noteText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> addDecoration(range, Decoration.TYPE_NOTE, noteText.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Adds a decoration over the selection; the viewer saves it in the engine's database
     */
    private void addDecoration(TextRange range, int type, String text) {
        Decoration decoration = new Decoration();
        decoration.range = range;
        decoration.type = type;
        decoration.color = DECORATION_COLORS[type];
        decoration.text = text;
        viewer.addDecoration(decoration);
        endSelection();
    }

    private void endSelection() {
        viewer.endSelection();
        selectionBar.setVisibility(View.GONE);
    }

    /**
     * Zooms flowing text; fixed pages zoom by pinching
     */
    private void zoomBy(float factor) {
        zoom = Math.max(0.5f, Math.min(3f, zoom * factor));
        viewer.setZoom(zoom);
    }
}
