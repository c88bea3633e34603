/*
 * Stand-in for com.thoughtbot:expandablerecyclerview, which no registry here serves: a small
 * version written from this app's callers (MajorTOCItem, TableOfContentsAdapter).
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * A group row with a title and the items shown as its child rows when it is expanded.
 */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Null items count as none.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
