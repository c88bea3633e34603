/*
 * Places the body and pirush streams side by side at the top of the page, with pirush2 across the
 * full width below the taller of the two. Body lines arrive through layoutLine. They are narrow
 * while the body column is no taller than the pirush column, and full width once it is taller.
 * Pirush and pirush2 lines arrive through layoutComplexLine. Overflow is measured per stream
 * against the page height, with pirush2 and the gap stacked underneath. clearBody re-checks body
 * line widths against the final pirush height. drawPage turns each non-empty column into a
 * StreamImage, and the body also gets a title bar. initialize must run before any layout because
 * it creates the columns.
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
 *  Lays out three streams on a page: body and pirush side by side, with the body widening
 *  to full width below the pirush, and pirush2 across the full width underneath them.
 *  */

public class BilingualTemplate extends AbstractTripleTemplate {
    private Stream body;
    private Stream pirush;
    private Stream pirush2;

    private float pirushGap;
    private float pirushWidth;
    private float bodyNarrow;
    private float columnGap;

    private BasicColumn bodyColumn;
    private BasicColumn pirushColumn;
    private BasicColumn pirush2Column;

    private SeferTitleBarProvider titleProvider;
    private float titleHeight;

    public BilingualTemplate(Context context, Sefer sefer) {
        // The three streams are looked up by fixed names. The title bar offset is 30 scaled by
        // screen density, so a density of 2 gives 60.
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

        // Example with width 1000 and height 1600: columnGap = 10 + 20 = 30, pirushGap = 40, and
        // bodyNarrow = pirushWidth = (1000 - 30) / 2 = 485.
        columnGap = 10.0f + width * 0.02f;
        pirushGap = height * 0.025f;
        bodyNarrow = (width - columnGap) * 0.5f;
        pirushWidth = (width - columnGap) * 0.5f;

        bodyColumn = new BasicColumn(0);
        // The pirush column offset is width - pirushWidth, which is 515 in the example, leaving
        // columnGap between it and the narrow body.
        pirushColumn = new BasicColumn(width - pirushWidth);
        pirush2Column = new BasicColumn(0);

        // All three streams start the page with space available.
        space.put(body.getStreamID(), true);
        space.put(pirush.getStreamID(), true);
        space.put(pirush2.getStreamID(), true);
    }

    @Override
    public boolean spaceRemaining(String streamID) {
        // A null stream ID asks whether any of the three streams can still take lines.
        if (streamID == null)
            return super.spaceRemaining(body.getStreamID()) || super.spaceRemaining(pirush.getStreamID()) || super.spaceRemaining(pirush2.getStreamID());
        return super.spaceRemaining(streamID);
    }

    @Override
    protected boolean overflow(String streamID) {
        // Body and pirush are each tested with pirush2 and the gap stacked below them. pirush2
        // uses the taller top column. Example: body 900, pirush 700, gap 40, pirush2 600 gives 900
        // + 40 + 600 = 1540, which is under 1600, so no overflow.
        if (streamID.equals(body.getStreamID()))
            return (bodyColumn.height() + pirushGap + pirush2Column.height() >= height);
        else if (streamID.equals(pirush.getStreamID()))
            return (pirushColumn.height() + pirushGap + pirush2Column.height() >= height);
        else
            return (Math.max(bodyColumn.height(), pirushColumn.height()) + pirushGap + pirush2Column.height() >= height);
    }

    @Override
    public boolean layoutLine(LayoutData bodyData) {
        // The test is strict, so when both heights are equal (including both zero at page start)
        // the body line is laid out narrow.
        if (bodyColumn.height() > pirushColumn.height())
            addLine(bodyData, bodyColumn, width, 0.0f);
        else
            addLine(bodyData, bodyColumn, bodyNarrow, 0.0f);
        // Returns the inherited success field as it stands after addLine.
        return success;
    }

    @Override
    public boolean layoutComplexLine(LayoutData data, boolean otherColumnActive) {
        // Any stream other than pirush goes to pirush2 at full width. otherColumnActive is
        // not used here.
        if (data.streamID.equals(pirush.getStreamID()))
            addLine(data, pirushColumn, pirushWidth, 0.0f);
        else {
            // Every stream other than pirush, which is pirush2 here, is laid out at full page
            // width.
            addLine(data, pirush2Column, width, 0.0f);
        }
        return success;
    }

    @Override
    public PageImage drawPage() {
        PageImage image = new PageImage();

        if (bodyColumn.getLines().size() > 0) {
            // Now layout
            bodyColumn.layout();
            StreamImage streamImage = new StreamImage();
            TextLine column1Line = bodyColumn.getLines().get(0);
            // The start pointer is the paragraph's start index plus the first line's begin offset
            // within it. The title bar is looked up from this pointer.
            streamImage.start = new TextPointer(body, column1Line.getParagraph().start.getIndex() + column1Line.getBeginIndex());
            for (TextLine line : bodyColumn.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft;
            streamImage.y = document.marginTop;
            image.addStreamImage(streamImage);

            // Add the header
            StreamImage headerImage = titleProvider.titleForPointer(streamImage.start, width);
            headerImage.x = document.marginLeft;
            // The header's y is the fixed titleHeight, not the top margin.
            headerImage.y = titleHeight;
            image.addStreamImage(headerImage);

        }
        if (pirushColumn.getLines().size() > 0) {
            // Now layout
            pirushColumn.layout();
            StreamImage streamImage = new StreamImage();
            TextLine textLine = pirushColumn.getLines().get(0);
            streamImage.start = new TextPointer(pirush, textLine.getParagraph().start.getIndex() + textLine.getBeginIndex());
            for (TextLine line : pirushColumn.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft;
            streamImage.y = document.marginTop;
            image.addStreamImage(streamImage);
            // There is no header on the pirush stream
        }
        if (pirush2Column.getLines().size() > 0) {
            // Now layout
            pirush2Column.layout();
            StreamImage streamImage = new StreamImage();
            TextLine textLine = pirush2Column.getLines().get(0);
            streamImage.start = new TextPointer(pirush2, textLine.getParagraph().start.getIndex() + textLine.getBeginIndex());
            for (TextLine line : pirush2Column.getLines()) {
                streamImage.addTextLine(line);
            }
            // Apply page margins
            streamImage.x = document.marginLeft;
            // pirush2 is drawn below whichever top column is taller, plus pirushGap, which matches
            // how overflow measured it.
            streamImage.y = document.marginTop + Math.max(bodyColumn.height(), pirushColumn.height()) + pirushGap;
            image.addStreamImage(streamImage);
            // There is no header on the pirush2 stream
        }

        return image;
    }

    @Override
    public boolean fixedPirush() { return true; }

    @Override
    public void clearBody(LayoutData bodyData) {
        for (int i = 0; i < bodyColumn.getLines().size(); i++) {
            TextLine line = bodyColumn.getLines().get(i);
            float width;

            // If the line's y minus its line height lies below the bottom of the pirush column,
            // the line should be full width. Otherwise it should be narrow.
            if ((line.y - line.getParagraph().getFormat().lineHeight) > pirushColumn.height()) {
                width = this.width;
            } else {
                width = bodyNarrow;
            }

            // If the line spanned the width specified, keep it. Otherwise, reset index at beginning of line.
            if (width != line.getSpecifiedWidth()) {
                bodyData.paragraph = body.getBlocks().indexOf(line.getParagraph());
                bodyData.index = line.getBeginIndex();
                bodyColumn.getLines().subList(i, bodyColumn.getLines().size()).clear();
                break;
            }
        }
        // Space is reopened for the body so the dropped lines can be laid out again.
        space.put(body.getStreamID(), true);
    }

    @Override
    public void completePage(List<LayoutData> splitData) {}
}
