/*
 * Page template with the body laid full width from the top and the pirush in a column 40% of the
 * page wide. Each pirush line sits below whichever column's last line is lower. Body lines laid
 * while the body is above the pirush's last line get the narrower width gufNarrow. initialize must
 * run for every page, since it makes fresh columns and marks both streams as having room.
 * fixedPirush and pirushFill steer DualStreamLayoutManager's loop, and drawPage turns the two
 * columns and a title into a PageImage.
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

public class HagahTemplate extends AbstractPirushTemplate
{
    private Stream body;
    private Stream pirush;
    private HagahColumn pirushColumn;
    private BasicColumn bodyColumn;
    private float pirushWidth;
    private SeferTitleBarProvider titleProvider;
    private float titleHeight;
    private float gufNarrow;


    public HagahTemplate(Context context, Sefer sefer)
    {
        document = (FlowDocument)sefer.getDocument();

        titleProvider = new SeferTitleBarProvider(context, sefer);

        body = document.getStreamByIndex(0);
        pirush = document.getStreamByIndex(1);

        // 30 density-independent pixels scaled by the screen density, e.g. 90 at density 3.
        titleHeight = context.getResources().getDisplayMetrics().density * 30;
    }

    @Override
    public void initialize(float width, float height)
    {
        this.width = width;
        this.height = height;

        bodyColumn = new BasicColumn(0);
        pirushColumn = new HagahColumn(0);

        // E.g. width 1000 gives pirushWidth 400 and gufNarrow 1000 - 418 = 582.
        pirushWidth = this.width * .40f;
        gufNarrow = this.width - (pirushWidth + 18);


        // Both streams start each page with room; rollbackPirush sets the pirush entry back to
        // true the same way.
        space.put(body.getStreamID(), true);
        space.put(pirush.getStreamID(), true);
    }

    /**
     * A null stream ID asks whether either stream still has room, as DualStreamLayoutManager's
     * page loop does.
     */
    public boolean spaceRemaining(String streamID)
    {
        if (streamID == null)
        {
            return super.spaceRemaining(body.getStreamID())
                    || super.spaceRemaining(pirush.getStreamID());
        }
        else
            return super.spaceRemaining(streamID);
    }

    /**
     * Each column is checked on its own against the page height, using its last line's y.
     */
    protected boolean overflow(String streamID)
    {
        if (streamID.equals(body.getStreamID()))
        {
            return bodyColumn.height() >= height;
        }
        else
        {
            return pirushColumn.height() >= height;
        }
    }

    public boolean layoutLine(LayoutData data)
    {
        if (data.streamID.equals(body.getStreamID()))
        {
            // Narrowing applies only once the pirush has gone past 12 and sits lower than the
            // body. E.g. body at 200 and pirush at 260 gives width 582 on a 1000-wide page, with
            // width - gufNarrow as the last argument.
            if (bodyColumn.height() < pirushColumn.height() && pirushColumn.height() > 12)
                addLine(data, bodyColumn, gufNarrow, width-gufNarrow);
            else
                addLine(data, bodyColumn, width, 0);
        }
        else
        {

            // A pirush line goes one line height below the pirush's last line, or below the body's
            // last line plus 12 when the body is further down, so it never lands beside body lines
            // already laid out full width. E.g. body height 300 and line height 20 give y = 332.
            pirushColumn.y = Math.max(pirushColumn.height()
                        + pirush.getBlocks().get(data.paragraph).getFormat().lineHeight,
                    bodyColumn.height() + pirush.getBlocks().get(data
                            .paragraph).getFormat().lineHeight + 12);

            addLine(data, pirushColumn, pirushWidth, 0);
        }

        return success;
    }


    public PageImage drawPage()
    {
        PageImage page = new PageImage();

        // Only the body column gets a layout call; pirush lines already have x and y from
        // HagahColumn.append.
        if (bodyColumn.getLines().size() > 0)
        {
            bodyColumn.layout();

            StreamImage columnImage = new StreamImage();
            TextLine firstLine = bodyColumn.getLines().get(0);
            // The paragraph start plus the line's begin offset gives the absolute index of the
            // first text shown.
            columnImage.start= new TextPointer(body, firstLine.getParagraph().start
                    .getIndex()+firstLine.getBeginIndex());
            for (TextLine line : bodyColumn.getLines())
            {
                columnImage.addTextLine(line);
            }

            columnImage.x = document.marginLeft;
            columnImage.y = document.marginTop;

            page.addStreamImage(columnImage);
        }

        if (pirushColumn.getLines().size() > 0)
        {
            StreamImage columnImage = new StreamImage();
            TextLine firstLine = pirushColumn.getLines().get(0);
            columnImage.start= new TextPointer(pirush, firstLine.getParagraph().start
                    .getIndex()+firstLine.getBeginIndex());
            for (TextLine line : pirushColumn.getLines())
            {
                columnImage.addTextLine(line);
            }

            columnImage.x = document.marginLeft;
            columnImage.y = document.marginTop;

            page.addStreamImage(columnImage);


            // The title is added only when pirush lines exist, and is built from the pirush's
            // first position.
            StreamImage titleImage = titleProvider.titleForPointer(columnImage.start, width);
            titleImage.x = document.marginLeft;
            titleImage.y = titleHeight;

            page.addStreamImage(titleImage);
        }

        return page;
    }

    public boolean fixedPirush()
    {
        return true;
    }

    public boolean pirushFill()
    {
        return false;
    }

    /**
     * Called right after a pirush line was laid. It drops that line, restores pirush room and
     * points the cursor at the removed line's paragraph and start offset.
     */
    public void rollbackPirush(LayoutData data)
    {
        TextLine last = pirushColumn.removeLast();

        space.put(pirush.getStreamID(), true);

        data.paragraph = pirush.getBlocks().indexOf(last.getParagraph());
        data.index = last.getBeginIndex();
    }

    public void completePage(List<LayoutData> pirushData)
    {
    }
}
