/*
 * Looks up the views of one store row once, when the row is inflated, for MarketPlaceAdapter to
 * fill on each bind. Unlike the other holders, it sets no typefaces.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;

class MarketPlaceViewHolder extends RecyclerView.ViewHolder {

    TextView bookTitle;
    TextView bookAuthor;
    TextView bookDesc;
    ImageView bookImage;
    Button purchase;
    /**
     * Root row container, whose height MarketPlaceAdapter overrides on tablets.
     */
    LinearLayout rowLayout;
    /**
     * Progress view that replaces the button while a download runs.
     */
    public View downloading;

    public MarketPlaceViewHolder(View itemView) {
        super(itemView);
        bookTitle = itemView.findViewById(R.id.book_title);
        bookAuthor = itemView.findViewById(R.id.book_author);
        bookDesc = itemView.findViewById(R.id.book_desc);
        bookImage = itemView.findViewById(R.id.book_image);
        purchase = itemView.findViewById(R.id.book_purchase);
        rowLayout = itemView.findViewById(R.id.row_layout);
        downloading = itemView.findViewById(R.id.downloading);
    }
}
