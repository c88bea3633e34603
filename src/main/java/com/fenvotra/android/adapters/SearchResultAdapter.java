/*
 * Lists search matches with their title and hit count, and reports row clicks to the listener
 * given at construction, passing the clicked view and its bound position. The match list starts
 * empty, and setMatches replaces it whole and redraws every row.
 */
package com.fenvotra.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.interfaces.RecyclerViewClickListener;
import com.fenvotra.android.model.Match;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {
    private RecyclerViewClickListener listener;
    private List<Match> matches = new ArrayList<>();

    public SearchResultAdapter(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_row, parent, false);
        return new SearchResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position) {
        holder.title.setText(matches.get(position).title);
        // Appending "" hands setText a string, so the count is never read as a resource ID, as a
        // bare int would be.
        holder.hitCount.setText(matches.get(position).hits + "");
        holder.itemView.setOnClickListener(l->listener.recyclerViewListClicked(l, position));
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    public void setMatches(List<Match> matches) {
        this.matches = matches;
        notifyDataSetChanged();
    }
}
