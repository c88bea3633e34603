/*
 * Singleton that fetches the book catalog and single book texts through PSService, keeps the
 * catalog in memory, and stores downloaded texts as private app files before adding the book
 * through BookDataSource. A download runs from downloadBook's network callback to saveBook.
 * saveBook writes the file on the calling thread and then submits the database insert on Async.
 * Only a true insert result marks the book downloaded and calls the listener. A failed request or
 * an unsuccessful response does nothing, so listeners are not called in those cases.
 */
package com.fenvotra.android.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.github.pellavex.futuroid.Async;
import com.github.pellavex.futuroid.Future;
import com.github.pellavex.futuroid.FutureCallback;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.interfaces.BookDownloadedListener;
import com.fenvotra.android.interfaces.CatalogLoadedListener;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Library;
import com.fenvotra.android.network.PSService;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogManager
{
    /**
     * Books whose numeric ID is strictly greater than this get the store/ segment in
     * getBookLibraryURL: 5001 gets it, 5000 does not.
     */
    public static final int STORE_MIN_ID = 5000;
    /**
     * Set by the first successful loadCatalog response and null until then; getBook and getCatalog
     * read it.
     */
    private Library library;
    private static final CatalogManager ourInstance = new CatalogManager();

    public static CatalogManager getInstance()
    {
        return ourInstance;
    }

    private CatalogManager()
    {
    }

    /**
     * On a successful, non-empty response the whole body is read as a string and passed to
     * saveBook, then the cover is prefetched. The listener fires later, and only if the save
     * succeeds.
     */
    public void downloadBook(final Book book, final Context ctx, final BookDownloadedListener listener)
    {
        PSService.getService().getBook(book.ID).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                if (response.isSuccessful() && response.body() != null)
                {
                    try
                    {
                        // string() reads the full body and can throw IOException; if it does,
                        // neither the save nor the cover fetch happens.
                        saveBook(ctx, book, response.body().string(), listener);
                        downloadImage(book);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {

            }
        });
    }

    /**
     * Picasso's fetch() loads the cover into its cache without showing it, so later loads of the
     * same URL can be served from the cache.
     */
    private void downloadImage(Book book)
    {
        String imagePath = getBookLibraryURL(book);
        Picasso.get().load(imagePath).fetch();
    }

    /**
     * A false result or a failure leaves the download state unchanged and does not call the
     * listener.
     */
    private void saveBook(Context ctx, Book book, String body, BookDownloadedListener listener)
    {
        Future<Boolean> saveFuture = saveBookToDBAsync(ctx, book, body);

        saveFuture.addCallback(new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    book.setDownloadState(Book.DownloadState.downloaded);
                    listener.bookDownloaded();
                }
            }
            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * The text file is written before anything is submitted. A failed write still returns a
     * Future, completed with false, so saveBook handles both outcomes through the same callback.
     */
    private Future<Boolean> saveBookToDBAsync(Context ctx, Book book, String body) {
        if (saveBookTextToFile(ctx, book, body)) {
            return Async.submit(() -> new BookDataSource(ctx).addBook(book));
        }
        else {
            return Async.submit(() -> false);
        }
    }

    /**
     * The ID must parse as an int, or parseInt throws NumberFormatException. For example, ID 6000
     * gives .../store/covers/6000.jpg and ID 12 gives .../covers/12.jpg.
     */
    public String getBookLibraryURL(Book book)
    {
        return "http://media.bookcovers.example/"
                + (Integer.parseInt(book.ID) > STORE_MIN_ID ? "store/" : "")
                + "covers/" + book.ID + ".jpg";
    }

    /**
     * The listener may be null only while the catalog is not cached yet, because the cached branch
     * calls it directly.
     */
    public void loadCatalog(final CatalogLoadedListener loadedListener)
    {
        if(library == null)
        {
            PSService.getService().getCatalog().enqueue(new Callback<Library>()
            {
                @Override
                public void onResponse(Call<Library> call, Response<Library> response)
                {
                    if(response.isSuccessful() && response.body()!= null)
                    {
                        library = response.body();
                        if(loadedListener!= null)
                            loadedListener.catalogLoaded(library);
                    }
                }

                @Override
                public void onFailure(Call<Library> call, Throwable t)
                {

                }
            });
        }
        else
        {
            loadedListener.catalogLoaded(library);
        }
    }

    /**
     * Does a linear search by ID and returns null when nothing matches. library must already be
     * loaded through loadCatalog.
     */
    public Book getBook(String id)
    {
        for (Book book :  library.books)
            if(book.ID.equals(id))
                return book;

        return null;
    }

    public Library getCatalog()
    {
        return library;
    }


    /**
     * MODE_PRIVATE without append replaces any earlier file of the same name. try-with-resources
     * closes the writer, which flushes it. Any IOException is logged and returns false.
     */
    private boolean saveBookTextToFile(Context context, Book book, String body) {
        String filename = getSeferTextFilePath(book);
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                    context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(body);
            return true;
        }
        catch (IOException e) {
            Log.e("Writing Exception", "File write failed: " + e.toString());
            return false;
        }
    }

    /**
     * Closing the writer also closes the stream the caller passed in, so that stream cannot be
     * used after a successful return.
     */
    private boolean saveBookTextToFile(Context context, FileOutputStream bookFileOutStream, String body) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(bookFileOutStream);
            outputStreamWriter.write(body);
            outputStreamWriter.close();
            return true;
        }
        catch (IOException e) {
            Log.e("Writing Exception", "File write failed: " + e.toString());
            return false;
        }
    }

    /**
     * Gives a bare file name, for example sefer_42.txt for ID 42, which openFileOutput puts in the
     * app's private files directory.
     */
    public String getSeferTextFilePath(Book book) {
        return "sefer_" + book.getID() + ".txt";
    }

    /**
     * The context must be able to show a dialog. The book is removed from BookDataSource, and the
     * listener called, only when DELETE is pressed.
     */
    public void deleteBook(final Context ctx, final Book book, final BookDeletedListener listener) {
        AlertDialog deleteConfirmationDialog = new AlertDialog.Builder(ctx).create();
        deleteConfirmationDialog.setTitle("Delete " + book.title + "?");
        deleteConfirmationDialog.setMessage("Are you sure you would like to delete " +
                book.title + "?");
        deleteConfirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        deleteConfirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "DELETE",
                (dialogInterface, i) -> {
                    new BookDataSource(ctx).deleteBook(book);
                    listener.bookDeleted();
                });
        deleteConfirmationDialog.show();
    }

    public interface BookDeletedListener {
        void bookDeleted();
    }
}
