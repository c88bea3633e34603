/*
 * Wraps a TOCEntry as an expandable group titled by the entry, with its sub-entries as children.
 */
package com.fenvotra.android.adapters;

import com.fenvotra.android.document.TOCEntry;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public class MajorTOCItem extends ExpandableGroup<TOCEntry> {
    public TOCEntry entry;
    public MajorTOCItem(TOCEntry entry) {
        super(entry.title, entry.entries);
        this.entry = entry;
    }
}
