/*
 * Binds Book rows in one of two modes chosen at construction. In DOWNLOAD mode each row shows a
 * button that opens a downloaded book or starts a download through CatalogManager, and the row
 * moves from downloading to downloaded through two rebinds. In the other mode the whole row opens
 * the book, a long press reveals a delete button, and deleting removes the book from the list the
 * adapter shares with its caller. Opening always starts SeferActivity with the book's ID.
 */
package com.fenvotra.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.activities.SeferActivity;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.views.LibraryListView;

import java.util.List;

public class LibraryListAdapter extends RecyclerView.Adapter<BookViewHolder> {
    private Context context;
    private List<Book> books;
    private LibraryListView.BookMode mode;

    public LibraryListAdapter(List<Book> books, LibraryListView.BookMode mode, Context context) {
        this.books = books;
        this.mode = mode;
        this.context = context;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_row, parent, false);
        return new BookViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, final int position) {
        final Book book = books.get(position);
        holder.title.setText(book.title);
        // An author of "-" is shown as an empty string.
        holder.bookAuthor.setText(book.getAuthor().equals("-") ? "" : book.getAuthor());
        holder.bookDesc.setText(book.description);
        // Clears the delete button and any listeners left from an earlier bind, since holders are
        // recycled across positions and modes.
        holder.delete.setVisibility(View.GONE);
        holder.delete.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(null);

        if(mode == LibraryListView.BookMode.DOWNLOAD) {
            holder.bookDownload.setText(book.getDownloadState() == Book.DownloadState.downloaded ? "OPEN" : "DOWNLOAD");
            holder.bookDownload.setSupportBackgroundTintList(
                    ColorStateList.valueOf(context.getResources()
                            .getColor(book.getDownloadState() == Book.DownloadState.downloaded ? R.color.grey_etch : R.color.white)));
            holder.bookDownload.setVisibility(book.getDownloadState() == Book.DownloadState.downloading ? View.INVISIBLE : View.VISIBLE);
            holder.downloading.setVisibility(book.getDownloadState() == Book.DownloadState.downloading ? View.VISIBLE : View.INVISIBLE);
            holder.bookDownload.setOnClickListener(v -> {
                if (book.getDownloadState() == Book.DownloadState.downloaded) {
                    openSefer(book);
                    return;
                }
                // Marking the item downloading and rebinding it hides the button and shows the
                // progress view before the download starts. The completion callback then sets
                // downloaded and rebinds again, which shows OPEN.
                books.get(position).setDownloadState(Book.DownloadState.downloading);
                notifyItemChanged(position);
                CatalogManager.getInstance().downloadBook(book, context, () -> {
                    book.setDownloadState(Book.DownloadState.downloaded);
                    notifyItemChanged(position);
                });
            });
        } else {
            holder.bookDownload.setVisibility(View.GONE);
            holder.downloading.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> openSefer(book));
            // Returning true from displayDelete consumes the long press, so no ordinary click
            // follows it.
            holder.itemView.setOnLongClickListener(v -> displayDelete(holder));
            holder.delete.setOnClickListener(v->
                    CatalogManager.getInstance().deleteBook(context, book, () -> {
                        // Removes the book from the same list object the caller passed in or set,
                        // then redraws every row.
                        books.remove(book);
                        notifyDataSetChanged();
                    }));
        }

    }

    private void openSefer(Book book) {
        Intent intent = new Intent(context, SeferActivity.class);
        intent.putExtra("book_id", book.ID);
        context.startActivity(intent);
    }

    private boolean displayDelete(BookViewHolder holder) {
        holder.delete.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Stores the given list by reference, so later deletions change the caller's list directly.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public List<Book> getBooks() {
        return books;
    }
}
