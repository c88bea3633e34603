/*
 * Shows book covers on a shelf. Tapping a cover opens it in SeferActivity, and a long press starts
 * a drag that carries the cover's position. Each cover comes from a file in the app's files
 * directory when one exists under the URL's file name, otherwise from Picasso's cache and then the
 * network. The position is stored as the image view's tag at bind time and read back by startDrag.
 */
package com.fenvotra.android.adapters;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.activities.SeferActivity;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter<ShelfBookViewHolder> {
    private Context context;
    private List<Book> books = new ArrayList<>();

    public ShelfAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ShelfBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_book_item, parent, false);
        return new ShelfBookViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShelfBookViewHolder holder, final int position) {
        final Book book = books.get(position);
        // CatalogManager supplies the cover URL, and its last path segment also names the local
        // file that loadBookImage checks.
        String coverURL = CatalogManager.getInstance().getBookLibraryURL(book);
        loadBookImage(context, coverURL, holder.shelfBookImage);
        // Refreshed on every bind, so a recycled view's tag always matches the position it now
        // shows.
        holder.shelfBookImage.setTag(position);
        holder.shelfBookImage.setOnLongClickListener(this::startDrag);
        holder.shelfBookImage.setOnClickListener(view -> {
            Intent intent = new Intent(context, SeferActivity.class);
            intent.putExtra("book_id", book.ID);
            context.startActivity(intent);
        });

    }

    private void loadBookImage(final Context context, final String uri, final ImageView shelfBookImage) {
        // Prefer a local copy in the files directory, fall back to the cached or remote image
        File file = new File(context.getFilesDir()  + "/" + uri.substring(uri.lastIndexOf('/') + 1));
        // A URL ending in /42.jpg looks for filesDir/42.jpg. With no slash, lastIndexOf gives -1,
        // so the whole string becomes the file name.
        if(file.exists()) {
            Picasso.get().load(file).into(shelfBookImage);
        }
        else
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

    /**
     * The drag carries the position as plain text, both as the clip label and as its single item,
     * and passes the view itself as local state for the drop handler.
     */
    private boolean startDrag(View v) {
        // Create a new ClipData.
        ClipData.Item item = new ClipData.Item(String.valueOf(v.getTag()));
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);

        // Starts the drag

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            v.startDragAndDrop
                (data,  // the data to be dragged
                        dragShadow,  // the drag shadow builder
                        v,      // the dragged view as local state
                        0          // flags
                );
        else
            v.startDrag
                (data,  // the data to be dragged
                        dragShadow,  // the drag shadow builder
                        v,      // the dragged view as local state
                        0          // flags
                );
        // Returning true consumes the long press, so no click opens the book afterwards.
        // startDragAndDrop is used from API 24 on, and the older startDrag below that.
        return true;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Replaces the list by reference and redraws all covers, which also refreshes every position
     * tag.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }
}
