/*
 * Stand-in for com.thoughtbot:expandablerecyclerview, which no registry here serves: a small
 * version written from this app's callers (TOCMajorRowViewHolder).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a group row. ExpandableRecyclerViewAdapter gives its itemView the click that expands
 * and collapses the group.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
