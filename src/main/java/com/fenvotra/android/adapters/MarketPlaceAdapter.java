/*
 * Shows store books with a cover image, text and one button that either opens a downloaded book or
 * downloads it through CatalogManager. The screen width is read once from the Activity's display
 * at construction and later sizes the rows on tablets. Covers load through Picasso from a URL
 * built from the book ID, trying the cache first and the network only if that fails. The book list
 * starts empty until setBooks supplies one.
 */
package com.fenvotra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.activities.SeferActivity;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.views.LibraryListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MarketPlaceAdapter extends RecyclerView.Adapter<MarketPlaceViewHolder> {
    private int deviceType;
    private final int width;
    private Context context;
    private List<Book> books = new ArrayList<>();

    public MarketPlaceAdapter(Context context, int deviceType) {
        this.context = context;
        this.deviceType = deviceType;
        // The context is cast to Activity to reach the window manager, so a context that isn't an
        // Activity throws ClassCastException here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
    }

    @Override
    public MarketPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.market_place_row, parent, false);
        return new MarketPlaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MarketPlaceViewHolder holder, final int position) {
        final Book book = books.get(position);
        holder.bookTitle.setText(book.title);
        holder.bookAuthor.setText(book.getAuthor());
        holder.bookDesc.setText(book.description);
        if (deviceType == LibraryListView.TABLET) {
            ViewGroup.LayoutParams layoutParams = holder.rowLayout.getLayoutParams();
            // Integer division runs before the 1.5 factor. For a width of 1080, 1080 / 5 = 216 and
            // 216 * 1.5 = 324 pixels, and a width of 1082 gives the same 324.
            layoutParams.height = (int) (width / 5 * 1.5);
            holder.rowLayout.setLayoutParams(layoutParams);
        }
        holder.purchase.setText(book.getDownloadState() == Book.DownloadState.downloaded ? "OPEN" : "DOWNLOAD");
        // Sets the tint to null for books not yet downloaded, so a recycled row doesn't keep the
        // grey tint of an earlier downloaded book.
        if (book.getDownloadState() == Book.DownloadState.downloaded)
            holder.purchase.setBackgroundTintList(
                    ColorStateList.valueOf(context.getResources().getColor(R.color.grey_etch)));
        else
            holder.purchase.setBackgroundTintList(null);
        holder.purchase.setVisibility(book.getDownloadState() == Book.DownloadState.downloading ? View.INVISIBLE : View.VISIBLE);
        holder.downloading.setVisibility(book.getDownloadState() == Book.DownloadState.downloading ? View.VISIBLE : View.INVISIBLE);

        loadBookImage("http://media.bookstore.example/store/images/" + books.get(position).ID + ".jpg", holder.bookImage);

        holder.purchase.setOnClickListener(v -> {
            if (book.getDownloadState() == Book.DownloadState.downloaded) {
                openSefer(book);
                return;
            }
            // Sets downloading and rebinds, so the button hides and the progress view shows. The
            // completion callback sets downloaded and rebinds to show OPEN.
            books.get(position).setDownloadState(Book.DownloadState.downloading);
            notifyItemChanged(position);
            CatalogManager.getInstance().downloadBook(book, context, () -> {
                book.setDownloadState(Book.DownloadState.downloaded);
                notifyItemChanged(position);
            });
        });
    }

    private void loadBookImage(final String uri, final ImageView shelfBookImage) {
        // NetworkPolicy.OFFLINE limits the first attempt to Picasso's cache. Only when that fails
        // does the second request fetch normally, falling back to the system error icon.
        Picasso.get().load(uri)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(shelfBookImage, new Callback() {
                    @Override
                    public void onSuccess() { }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(uri)
                                .error(android.R.drawable.stat_notify_error)
                                .into(shelfBookImage);
                    }
                });
    }

    private void openSefer(Book book) {
        Intent intent = new Intent(context, SeferActivity.class);
        intent.putExtra("book_id", book.ID);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }
}
