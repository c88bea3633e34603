/*
 * Lays the body across the full page width at the top, with pirush and pirush2 below it in two
 * columns. Either pirush column widens to full width when it has pulled ahead of the other or the
 * other is empty. Each stream overflows when the body height, pirushGap and that stream's pirush
 * column reach the page height. The body overflow checks both pirush columns. clearPirush rewinds
 * both pirush LayoutData to the first line on the page and empties their columns so they can be
 * laid out again. drawPage places both pirush images at the same y below the body. initialize must
 * run first because it creates the columns.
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
import com.veltadex.document.engine.layout.flow.BasicColumn;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.List;

/**
 * Lays out the body across the full width of the page, with the two pirush streams
 * in side-by-side columns below it.
 */

public class DualPirushTemplate extends AbstractTripleTemplate {

    private Stream body;
    private Stream pirush;
    private Stream pirush2;

    private float pirushWidth;
    private float pirushGap;
    private float columnGap;

    private BasicColumn bodyColumn;
    private BasicColumn pirushColumn;
    private BasicColumn pirush2Column;

    private SeferTitleBarProvider titleProvider;
    private float titleHeight;

    public DualPirushTemplate(Context context, Sefer sefer) {
        document = (FlowDocument) sefer.getDocument();

        body = document.getStreamByName("body");
        pirush = document.getStreamByName("pirush");
        pirush2 = document.getStreamByName("pirush2");
        titleProvider = new SeferTitleBarProvider(context, sefer);
        titleHeight = 30 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(float pageWidth, float pageHeight) {

        width = pageWidth;
        height = pageHeight;

        columnGap = 10.0f + width * 0.02f;
        // Example with width 1000 and height 1600: columnGap = 30, pirushGap = 64, pirushWidth =
        // 485, and the pirush column offset is 515.
        pirushGap = height * 0.04f;

        pirushWidth = (width - columnGap) * 0.5f;

        bodyColumn = new BasicColumn(0);
        pirushColumn = new BasicColumn(width - pirushWidth);
        pirush2Column = new BasicColumn(0);

        space.put(body.getStreamID(), true);
        space.put(pirush.getStreamID(), true);
        space.put(pirush2.getStreamID(), true);
    }

    @Override
    public boolean spaceRemaining(String streamID) {
        if (streamID == null)
            return super.spaceRemaining(body.getStreamID()) || super.spaceRemaining(pirush.getStreamID()) || super.spaceRemaining(pirush2.getStreamID());
        return super.spaceRemaining(streamID);
    }

    // The body overflows when, together with either pirush column below it, it reaches the page height.
    @Override
    protected boolean overflow(String streamID) {
        if (streamID.equals(body.getStreamID())) {
            // The body must leave room for whichever pirush column is taller beneath it.
            return (bodyColumn.height() + pirushGap + pirushColumn.height() >= height) ||
                    (bodyColumn.height() + pirushGap + pirush2Column.height() >= height);
        }
        else if (streamID.equals(pirush.getStreamID()))
            return (pirushColumn.height() + pirushGap + bodyColumn.height() >= height);
        else
            return (pirush2Column.height() + pirushGap + bodyColumn.height() >= height);
    }

    // Lines of body text always go in a body column.
    @Override
    public boolean layoutLine(LayoutData data) {
        // Returns the inherited success field after the body line is added.
        addLine(data, bodyColumn, width, 0.0f);
        return success;
    }

    @Override
    public boolean layoutComplexLine(LayoutData data, boolean otherColumnActive) {
        if (data.streamID.equals(pirush.getStreamID())) {
            // Use the full width once this column extends past the other one by a column gap, or the other one is empty.
            if (!otherColumnActive && (pirushColumn.height() >= pirush2Column.height() + columnGap || pirush2Column.height() == 0)) {
                addLine(data, pirushColumn, width, 0.1f);
            }
            else {
                addLine(data, pirushColumn, pirushWidth, 0.0f);
            }
        } else {
            // The mirror test for pirush2 compares it against the pirush column.
            if (!otherColumnActive && (pirush2Column.height() >= pirushColumn.height() + columnGap || pirushColumn.height() == 0)) {
                addLine(data, pirush2Column, width, 0.0f);
            }
            else {
                addLine(data, pirush2Column, pirushWidth, 0.0f);
            }
        }
        return success;
    }

    @Override
    public PageImage drawPage() {
        PageImage image = new PageImage();

        // Layout the body stream and add its lines
        if (bodyColumn.getLines().size() > 0) {
            bodyColumn.layout();

            StreamImage streamImage = new StreamImage();
            TextLine column1Line = bodyColumn.getLines().get(0);
            streamImage.start = new TextPointer(body, column1Line.getParagraph().start.getIndex() + column1Line.getBeginIndex());
            for (TextLine line : bodyColumn.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft;
            streamImage.y = document.marginTop;
            image.addStreamImage(streamImage);

            // Add a header
            StreamImage headerImage = titleProvider.titleForPointer(streamImage.start, width);
            headerImage.x = document.marginLeft;
            headerImage.y = titleHeight;
            image.addStreamImage(headerImage);

        }

        // Layout the first pirush stream if lines go in its column
        if (pirushColumn.getLines().size() > 0) {
            pirushColumn.layout();
            StreamImage streamImage = new StreamImage();
            TextLine textLine = pirushColumn.getLines().get(0);
            streamImage.start = new TextPointer(pirush, textLine.getParagraph().start.getIndex() + textLine.getBeginIndex());
            for (TextLine line : pirushColumn.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft  ;
            // The y of both pirush images is the body height plus pirushGap, so they must share
            // one top edge. The horizontal split comes from the column offsets set in initialize.
            streamImage.y = document.marginTop + bodyColumn.height() + pirushGap;
            image.addStreamImage(streamImage);
            // There is no header on the pirush stream
        }

        // Do the same for the second pirush stream
        if (pirush2Column.getLines().size() > 0) {
            pirush2Column.layout();
            StreamImage streamImage = new StreamImage();
            TextLine textLine = pirush2Column.getLines().get(0);
            streamImage.start = new TextPointer(pirush2, textLine.getParagraph().start.getIndex() + textLine.getBeginIndex());
            for (TextLine line : pirush2Column.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft;
            // Uses the same y as the pirush image, which keeps the two columns level.
            streamImage.y = document.marginTop + bodyColumn.height() + pirushGap;
            image.addStreamImage(streamImage);
            // There is no header on the pirush stream
        }

        return image;
    }

    @Override
    public void clearPirush(LayoutData pirushData, LayoutData pirush2Data) {
        // Remove any pirush lines and reset their LayoutData to the beginning of the line
        if (pirushColumn.getLines().size() > 0) {
            // The first line on the page gives the resume point, and its paragraph index is found
            // by searching the stream's blocks. An empty column leaves its LayoutData unchanged.
            TextLine line = pirushColumn.getLines().get(0);
            pirushData.paragraph = pirush.getBlocks().indexOf(line.getParagraph());
            pirushData.index = line.getBeginIndex();
        }
        if (pirush2Column.getLines().size() > 0)  {
            TextLine line = pirush2Column.getLines().get(0);
            pirush2Data.paragraph = pirush2.getBlocks().indexOf(line.getParagraph());
            pirush2Data.index = line.getBeginIndex();
        }
        // The columns are cleared only after their first lines have been read. Clearing earlier
        // would lose the resume point.
        pirushColumn.clear();
        pirush2Column.clear();

        // Both pirush streams are marked as having space so they can be laid out again under the
        // settled body.
        space.put(pirush.getStreamID(), true);
        space.put(pirush2.getStreamID(), true);
    }

    @Override
    public boolean fixedBody() { return true; }

    @Override
    public void completePage(List<LayoutData> splitData) {}
}
