/*
 * Binds TOCEntry data into a two-level expandable list built on ExpandableRecyclerViewAdapter and
 * reports taps to a TOCListener. Groups with no children act as leaf entries: they are clickable
 * and report their flat position through majorChosen. Child rows report their group's index and
 * their own index through minorChosen.
 */
package com.fenvotra.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvotra.android.R;
import com.fenvotra.android.document.TOCEntry;
import com.fenvotra.android.interfaces.TOCListener;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class TableOfContentsAdapter extends ExpandableRecyclerViewAdapter<TOCMajorRowViewHolder, TOCMinorRowViewHolder> {

    private TOCListener listener;

    public TableOfContentsAdapter(List<? extends ExpandableGroup> groups, TOCListener listener) {
        super(groups);
        this.listener = listener;
    }

    @Override
    public TOCMajorRowViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Group 0 decides the layout for every group row: if it has children, all groups use the
        // major layout, and otherwise all use the minor layout. Holders are only created when
        // there are rows, so group 0 exists.
        int layoutID = getGroups().get(0).getItemCount() != 0 ? R.layout.toc_major_row : R.layout.toc_minor_row;
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
        return new TOCMajorRowViewHolder(row);
    }

    @Override
    public TOCMinorRowViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_minor_row, parent, false);
        return new TOCMinorRowViewHolder(row);
    }

    @Override
    public void onBindGroupViewHolder(TOCMajorRowViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.title.setText(group.getTitle());
        if (group.getItemCount() == 0) {
            holder.itemView.setOnClickListener(v -> listener.majorChosen(flatPosition));
            // A childless group is cast to MajorTOCItem, so any such group must be of that type
            // for its snippet to bind.
            if (holder.snippet != null)
                holder.snippet.setText(((MajorTOCItem) group).entry.getSnippet());
        }
    }

    @Override
    public void onBindChildViewHolder(TOCMinorRowViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        TOCEntry entry = (TOCEntry) group.getItems().get(childIndex);
        holder.title.setText(entry.title);
        holder.snippet.setText(entry.getSnippet());
        // indexOf finds where the group sits in the list; for example, the third group gives 2.
        holder.itemView.setOnClickListener(
                v -> listener.minorChosen(getGroups().indexOf(group), childIndex));
    }
}
