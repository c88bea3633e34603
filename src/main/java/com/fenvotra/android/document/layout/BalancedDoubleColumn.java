package com.fenvotra.android.document.layout;

import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.layout.flow.BasicColumn;
import com.veltadex.document.engine.layout.flow.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A Column made of two BasicColumns. Lines are appended to the second column, and
 * before each append lines are moved into the first column so that the second
 * column is never taller than the first.
 */

public class BalancedDoubleColumn implements Column {

    private BasicColumn column1;
    private BasicColumn column2;

    public BalancedDoubleColumn(float offset1, float offset2) {
        column1 = new BasicColumn(offset1);
        column2 = new BasicColumn(offset2);
    }

    public void append(TextLine line) {

        // Balance the columns before adding to the second column
        pushBack();
        column2.append(line);
    }

    /**
     * Only the second column gives up a line here. Lines already moved into the first column are
     * not removed by this call.
     */
    public TextLine removeLast() {
        return column2.removeLast();
    }

    /**
     * When the second column is empty, this falls back to the last line of the first column.
     */
    public TextLine last() {
        TextLine lastLine = column2.last();
        if (lastLine != null)
            return lastLine;
        return column1.last();
    }

    /**
     * This is only the second column's height. An append can leave it one line taller than the
     * first; fullHeight gives the taller of the two.
     */
    public float height() {
        return column2.height();
    }

    // Returns the height of the taller column.
    public float fullHeight() {
        return Math.max(column2.height(), column1.height());
    }

    public void pushBack() {
        // While the second column is taller than the first, move lines
        // from the second column into the first.
        while((column2.height() > column1.height())){
            TextLine line = column2.pop();
            column1.append(line);
        }
    }

    public void layout() {
        column1.layout();
        column2.layout();
    }

    /**
     * The first column's lines come first, so reading order runs down the first column and then
     * the second.
     */
    public List<TextLine> getLines() {
        List<TextLine> allLines = new ArrayList<TextLine>();
        allLines.addAll(column1.getLines());
        allLines.addAll(column2.getLines());
        return allLines;
    }
}
