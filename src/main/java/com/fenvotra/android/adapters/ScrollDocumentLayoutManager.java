/*
 * Turns a Paragraph into a ParagraphImage at the origin by breaking it into lines no wider than
 * the width given at construction.
 */
package com.fenvotra.android.adapters;

import com.fenvotra.android.document.ParagraphImage;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.core.TextTypesetter;
import com.veltadex.document.engine.layout.flow.BasicColumn;

public class ScrollDocumentLayoutManager {

    private float columnWidth;
    public ScrollDocumentLayoutManager(float columnSpace) {
        columnWidth = columnSpace;
    }

    public ParagraphImage imageForParagraph(Paragraph paragraph) {
        BasicColumn column = new BasicColumn(0);
        TextTypesetter typesetter = new TextTypesetter(paragraph);

        // Each createTextLine call starts at the offset just after the previous line: lines of
        // length 40 and 35 put the third line at offset 75. A null return ends the loop.
        TextLine tm = typesetter.createTextLine(0, columnWidth);
        int start = 0;
        while(tm != null) {

            column.append(tm);
            start += tm.getLength();

            tm = typesetter.createTextLine(start, columnWidth);
        }
        // Lays out the column before its lines are read back into the image.
        column.layout();
        ParagraphImage pim = new ParagraphImage();
        for(TextLine line : column.getLines()) {
            pim.addTextLine(line);
        }
        pim.x = 0;
        pim.y = 0;
        return pim;
    }

}
