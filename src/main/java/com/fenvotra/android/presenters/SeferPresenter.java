/*
 * Connects a SeferActivity to a loaded Sefer. loadSefer fetches the sefer by file name and hands
 * it to the activity with default DisplayOptions. The other methods turn pointers, search results,
 * encoded positions and catalog data into calls back on that activity. loadSefer must run before
 * loadSourceMode, which resolves its position against the stored sefer.
 */
package com.fenvotra.android.presenters;

import com.fenvotra.android.activities.SeferActivity;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.document.Position;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.SeferProvider;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.tools.SeferHelper;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.display.DisplayOptions;

import java.util.ArrayList;
import java.util.List;

public class SeferPresenter implements DrawerListener {

    private SeferActivity seferActivity;
    private Sefer sefer;

    public SeferPresenter(SeferActivity seferActivity) {
        this.seferActivity = seferActivity;
    }

    /**
     * Replaces the stored sefer on each call, and later calls such as loadSourceMode use whichever
     * was loaded last.
     */
    public void loadSefer(String fileName) {
        sefer = new SeferProvider(seferActivity).getSefer(fileName);

        DisplayOptions displayOptions = new DisplayOptions();
        seferActivity.seferLoaded(sefer, displayOptions);
    }

    @Override
    public void jumpToPointer(TextPointer textPointer) {
        seferActivity.jumpToPointer(textPointer);
    }

    @Override
    public void displaySearchResults(List<TextRange> results) {
        seferActivity.displaySearchResults(results);
    }

    /**
     * Expects five dot-separated integers, for example "1.2.3.4.0": the first four build the
     * Position and the last becomes its sub field. Fewer parts throw
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public void loadSourceMode(String output) {
        seferActivity.loadSourceMode();

        String[] posAsStringArray = output.split("\\.");
        Position position = new Position(
                Integer.parseInt(posAsStringArray[0]),
                Integer.parseInt(posAsStringArray[1]),
                Integer.parseInt(posAsStringArray[2]),
                Integer.parseInt(posAsStringArray[3]));

        position.sub = Integer.parseInt(posAsStringArray[4]);
        TextPointer textPointer = SeferHelper.pointerFromPosition(sefer, position);
        // No jump happens when the position cannot be resolved in the current sefer.
        if (textPointer != null)
            seferActivity.jumpToPointer(textPointer);
    }

    /**
     * Books whose ID is in Constants.DAF_YOMI_IDS are gathered in catalog order, and each is
     * marked downloaded when the local database list contains it, as judged by Book's equals.
     */
    public void loadDafYomi() {
        BookDataSource bookDataSource = new BookDataSource(seferActivity);
        List<Book> allBooks = bookDataSource.getAllBooks();
        List<Book> dafYomiBooks = new ArrayList<>();
        CatalogManager.getInstance().loadCatalog(library -> {
            for (Book book : library.books) {
                for (String dafYomiId : Constants.DAF_YOMI_IDS) {
                    if (book.ID.equals(dafYomiId)) {
                        if (allBooks.contains(book)) {
                            book.setDownloadState(Book.DownloadState.downloaded);
                        }
                        dafYomiBooks.add(book);
                    }
                }
            }
            seferActivity.loadDafYomi(dafYomiBooks);
        });
    }
}
