/*
 * Caches the views of one book row for LibraryListAdapter, which fills and wires them on each
 * bind. The view lookups and typeface setup run once per holder, when the row is inflated, so
 * rebinding a recycled row doesn't repeat them.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.util.Fonts;

public class BookViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView bookAuthor;
    AppCompatButton bookDownload;
    TextView bookDesc;
    View downloading;
    ImageView delete;

    public BookViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.book_title);
        title.setTypeface(Fonts.getFont(itemView.getContext(), "KerenBold.ttf"));
        bookAuthor = itemView.findViewById(R.id.book_author);
        bookAuthor.setTypeface(Fonts.getFont(itemView.getContext(), "Keren.ttf"));
        bookDownload = itemView.findViewById(R.id.book_download);
        bookDesc = itemView.findViewById(R.id.book_desc);
        bookDesc.setTypeface(Fonts.getFont(itemView.getContext(), "Keren.ttf"));
        // Progress indicator that the adapter shows in place of the download button while a book's
        // state is downloading.
        downloading = itemView.findViewById(R.id.downloading);
        delete = itemView.findViewById(R.id.remove_book);
    }
}
