/*
 * Holds the single cover image of a shelf item, looked up once at inflation for ShelfAdapter to
 * load and wire on each bind.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;

public class ShelfBookViewHolder extends RecyclerView.ViewHolder {
    ImageView shelfBookImage;

    public ShelfBookViewHolder(View itemView) {
        super(itemView);
        shelfBookImage = itemView.findViewById(R.id.shelf_book_image);
    }
}
