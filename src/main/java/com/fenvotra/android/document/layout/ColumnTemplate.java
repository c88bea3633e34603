/*
 * Lays out the document's first stream in a DoubleColumn of two equal columns with a title bar.
 * Overflow is the DoubleColumn's height reaching the page height. completePage rolls trailing
 * keep-with-next lines back into the split point. drawPage balances short pages before laying out
 * and drawing. initialize must run before layout because it creates the DoubleColumn.
 */
package com.fenvotra.android.document.layout;

import android.content.Context;

import com.fenvotra.android.document.Sefer;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.layout.flow.AbstractTemplate;
import com.veltadex.document.engine.layout.flow.DoubleColumn;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.List;

/**
 * A template for double-column page layout
 *
 */
public class ColumnTemplate extends AbstractTemplate {

    private Stream stream;

    private float columnGap;
    private float columnWidth;

    private DoubleColumn doubleColumn;

    private SeferTitleBarProvider titleProvider;
    private float titleHeight;

    public ColumnTemplate(Context context, Sefer sefer) {
        document = (FlowDocument) sefer.getDocument();
        // Only the stream at index 0 is laid out.
        stream = document.getStreamByIndex(0);
        titleProvider = new SeferTitleBarProvider(context, sefer);
        titleHeight = 30 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected boolean overflow(String streamID) {
        return doubleColumn.height() >= height;
    }

    @Override
    public boolean spaceRemaining(String streamID) {
        // A null ID is answered for the single stream.
        if (streamID == null)
            return spaceRemaining(stream.getStreamID());
        else
            return super.spaceRemaining(streamID);
    }

    @Override
    public void initialize(float pageWidth, float pageHeight) {
        width = pageWidth;
        height = pageHeight;

        columnGap = 10.0f + width * 0.02f;
        // Example with width 1000: columnGap = 30 and columnWidth = 485. The first DoubleColumn
        // argument is 1000 - 485 = 515.
        columnWidth = (width - columnGap) / 2.0f;
        doubleColumn = new DoubleColumn(width -  columnWidth, 0.0f, height);
        
        space.put(stream.getStreamID(), true);
    }

    @Override
    public boolean layoutLine(LayoutData bodyData) {
        addLine(bodyData, doubleColumn, columnWidth, 0.0f);
        return success;
    }

    @Override
    public void completePage(List<LayoutData> splitData) {
        // Roll back "keep with next" lines
        TextLine line = doubleColumn.trimKeepWithNext();
        LayoutData lineData = splitData.get(0);
        while (line != null) {
            lineData.paragraph = stream.getBlocks().indexOf(line.getParagraph());
            lineData.index = line.getBeginIndex();
            line = doubleColumn.trimKeepWithNext();
        }
    }

    @Override
    public PageImage drawPage() {

        // If the column height is short enough, adjust the first column length to balance the columns
        if (doubleColumn.height() < height - 30) doubleColumn.balance();

        // Now layout
        doubleColumn.layout();

        PageImage image = new PageImage();

        // An empty page returns with no stream image and no title bar.
        if (doubleColumn.getLines().size() == 0) return image; // Return empty PageImage

        StreamImage streamImage = new StreamImage();
        TextLine column1Line = doubleColumn.getLines().get(0);
        streamImage.start = new TextPointer(stream, column1Line.getParagraph().start.getIndex() + column1Line.getBeginIndex());

        for (TextLine line : doubleColumn.getLines()) {
            streamImage.addTextLine(line);
        }

        // Apply page margins
        streamImage.x = document.marginLeft;
        streamImage.y = document.marginTop;
        image.addStreamImage(streamImage);

        StreamImage headerImage = titleProvider.titleForPointer(streamImage.start, width);
        // Apply page margins
        headerImage.x = document.marginLeft;
        headerImage.y = titleHeight;
        image.addStreamImage(headerImage);

        return image;
    }
}
