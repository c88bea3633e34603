/*
 * Stand-in for com.thoughtbot:expandablerecyclerview, which no registry here serves: a small
 * version written from this app's callers (TOCMinorRowViewHolder).
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a child row, shown under its expanded group.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
