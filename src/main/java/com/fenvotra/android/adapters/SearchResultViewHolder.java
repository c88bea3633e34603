/*
 * Holds the title and hit-count views of one search result row. The bold typeface goes on the
 * title and the regular one on the count, once, when the row is inflated.
 */
package com.fenvotra.android.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.util.Fonts;

class SearchResultViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    TextView hitCount;

    public SearchResultViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        title.setTypeface(Fonts.getFont(itemView.getContext(), "KerenBold.ttf"));
        hitCount = itemView.findViewById(R.id.hits);
        hitCount.setTypeface(Fonts.getFont(itemView.getContext(), "Keren.ttf"));
    }
}
