/*
 * Lays out one page of three streams: body text beside a pirush column at the top, and pirush2 in
 * a balanced double column beneath them. initialize sizes the columns and marks every stream as
 * having room, and the layout calls then add lines one at a time. overflow stacks column heights
 * against the page height to decide when a stream is full. clearBody trims body lines whose width
 * no longer suits the pirush beside them, and drawPage turns each non-empty column into a stream
 * image with a start pointer.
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

public class TargumTemplate extends AbstractTripleTemplate {
    
    private Stream body;
    
    private Stream pirush;
    
    private Stream pirush2;
    
    private SeferTitleBarProvider titleProvider;
    
    private float bodyNarrow;
    
    private float pirushWidth;
    
    private float titleHeight;
    
    private BasicColumn bodyColumn;
    
    private BasicColumn pirushColumn;
    
    private BalancedDoubleColumn pirush2Column;
    
    private float columnWidth;
    
    private float pirushGap;
    
    public TargumTemplate (Context context, Sefer sefer) {
        // The three streams are looked up by the fixed names body, pirush and pirush2; titleHeight
        // is 30 scaled by screen density, so a density of 2 gives 60.
        document = (FlowDocument) sefer.getDocument ();
        body = document.getStreamByName ("body");
        pirush = document.getStreamByName ("pirush");
        pirush2 = document.getStreamByName ("pirush2");
        titleProvider = new SeferTitleBarProvider (context, sefer);
        titleHeight = context.getResources ().getDisplayMetrics ().density * 30f;
    }

    @Override
    public void initialize (float width, float height) {
        this.width = width;
        this.height = height;
        pirushGap = height * 0.025f;
        // With width 1000 this gives 1000 - (20 + 10) = 970, so bodyNarrow is 582, pirushWidth is
        // 388 and columnWidth is 485.
        float innerWidth = width - ((width * 0.02f) + 10f);
        bodyNarrow = innerWidth * 0.6f;
        pirushWidth = innerWidth * 0.4f;
        columnWidth = innerWidth * 0.5f;
        bodyColumn = new BasicColumn (width - bodyNarrow);
        pirushColumn = new BasicColumn (0f);
        pirush2Column = new BalancedDoubleColumn (width - columnWidth, 0f);
        // Each page starts with every stream marked as having room; spaceRemaining in the parent
        // reads these entries.
        space.put (body.getStreamID (), true);
        space.put (pirush.getStreamID (), true);
        space.put (pirush2.getStreamID (), true);
    }
    
    // a null stream ID asks whether any of the three streams still has room
    @Override
    public boolean spaceRemaining (String streamID) {
        if (streamID == null) {
            return super.spaceRemaining (body.getStreamID ()) || super.spaceRemaining (pirush.getStreamID ())
                    || super.spaceRemaining (pirush2.getStreamID ());
        }
        return super.spaceRemaining (streamID);
    }
    
    @Override
    protected boolean overflow (String streamID) {
        // For height 800 the gap is 20, so a 500-high body over a 280-high pirush2 gives 800 >=
        // 800, which is overflow.
        if (streamID.equals (body.getStreamID ()))
            return (bodyColumn.height () + pirushGap + pirush2Column.height ()) >= height;
        if (streamID.equals (pirush.getStreamID ()))
            return (pirushColumn.height () + pirushGap + pirush2Column.height ()) >= height;
        // Any other stream ID is treated as pirush2, which sits under the taller of the two upper
        // columns, matching where drawPage places it.
        return (Math.max (bodyColumn.height (), pirushColumn.height ()) + pirushGap + pirush2Column
                .height ()) >= height;
    }

    /**
     * Once the body column is taller than the pirush column, body lines take the full width;
     * otherwise they take the narrow width beside the pirush. The inherited success flag is
     * returned.
     */
    @Override
    public boolean layoutLine (LayoutData locationData) {
        // TODO: This should be layoutBodyLine or something, since it is the method which has
        // to decide when to use either width
        if (bodyColumn.height () > pirushColumn.height ())
            addLine (locationData, bodyColumn, width, 0.1f);
        else
            addLine (locationData, bodyColumn, bodyNarrow, 0f);
        return success;
    }

    @Override
    public boolean layoutComplexLine (LayoutData layoutData, boolean otherColumnActive) {
        // Pirush lines go into the upper column at pirushWidth, and lines of any other stream go
        // into the double column at columnWidth.
        if (layoutData.streamID.equals (pirush.getStreamID ()))
            addLine (layoutData, pirushColumn, pirushWidth, 0f);
        else
            addLine (layoutData, pirush2Column, columnWidth, 0f);
        return success;
    }

    @Override
    public PageImage drawPage () {
        PageImage image = new PageImage ();
        if (bodyColumn.getLines ().size () > 0) {
            bodyColumn.layout ();
            StreamImage bodyStream = new StreamImage ();
            TextLine firstTextLine = bodyColumn.getLines ().get (0);
            // The start offset is the paragraph's start index plus the first line's begin index,
            // so the pointer marks where this page's body text begins.
            int pos = firstTextLine.getParagraph ().start.getIndex () + firstTextLine.getBeginIndex ();
            bodyStream.start = new TextPointer (body, pos);
            for (TextLine tl : bodyColumn.getLines ())
                bodyStream.addTextLine (tl);
            bodyStream.x = document.marginLeft;
            bodyStream.y = document.marginTop;
            image.addStreamImage (bodyStream);
            
            // The title bar is built from the body's start pointer and is drawn only when the page
            // has body lines.
            StreamImage title = titleProvider.titleForPointer (bodyStream.start, width);
            title.x = document.marginLeft;
            title.y = titleHeight;
            image.addStreamImage (title);
        }
        if (pirushColumn.getLines ().size () > 0) {
            pirushColumn.layout ();
            StreamImage pirushStream = new StreamImage ();
            TextLine firstTextLine = pirushColumn.getLines ().get (0);
            int pos = firstTextLine.getParagraph ().start.getIndex () + firstTextLine.getBeginIndex ();
            pirushStream.start = new TextPointer (pirush, pos);
            for (TextLine tl : pirushColumn.getLines ())
                pirushStream.addTextLine (tl);
            pirushStream.x = document.marginLeft;
            pirushStream.y = document.marginTop;
            image.addStreamImage (pirushStream);
        }
        if (pirush2Column.getLines ().size () > 0) {
            pirush2Column.layout ();
            StreamImage pirush2Stream = new StreamImage ();
            TextLine firstTextLine = pirush2Column.getLines ().get (0);
            int pos = firstTextLine.getParagraph ().start.getIndex () + firstTextLine.getBeginIndex ();
            pirush2Stream.start = new TextPointer (pirush2, pos);
            for (TextLine tl : pirush2Column.getLines ())
                pirush2Stream.addTextLine (tl);
            pirush2Stream.x = document.marginLeft;
            // This y uses the same taller-column-plus-gap sum that overflow checks against the
            // page height.
            pirush2Stream.y = document.marginTop + Math.max (bodyColumn.height (), pirushColumn
                    .height ()) + pirushGap;
            image.addStreamImage (pirush2Stream);
        }
        return image;
    }
    
    @Override
    public void clearBody (LayoutData locationData) {
        // find the first body line whose width no longer matches its position beside the pirush column
        for (int i = 0; i < bodyColumn.getLines ().size (); i ++) {
            TextLine line = bodyColumn.getLines ().get (i);
            // A line counts as below the pirush when its top (y minus line height) is past the
            // pirush column's height. For example, pirush height 300, line height 20 and y 330
            // give 310 > 300, so the line should be full width.
            float currentWidth = (line.y - line.getParagraph ().getFormat ().lineHeight) > pirushColumn.height () ? width
                    : bodyNarrow;
            if (currentWidth != (line.getSpecifiedWidth ())) {
                // The layout data is pointed back at the first mismatched line's paragraph and
                // offset, so body layout resumes from there after the trailing lines are dropped.
                locationData.paragraph = body.getBlocks ().indexOf (line.getParagraph ());
                locationData.index = line.getBeginIndex ();
                // remove all the lines from this one forward
                bodyColumn.getLines ().subList (i, bodyColumn.getLines ().size ()).clear ();
                break;
            }
        }
        // Body is marked as having room again even when no line was removed.
        space.put (body.getStreamID (), true);
    }

    @Override
    public void completePage (List<LayoutData> locationDataList) {
    }

    /**
     * Returning true makes the layout manager skip clearPirush and the pirush typesetter rebuild
     * after each body pass.
     */
    @Override
    public boolean fixedPirush () {
        return true;
    }

}
