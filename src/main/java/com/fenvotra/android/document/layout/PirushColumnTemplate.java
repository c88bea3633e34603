/*
 * Page template that lays the body full width at the top and the pirush underneath, after a gap,
 * in a BalancedDoubleColumn of width pirushWidth. Both overflow tests add body height, gap and
 * pirush height, so the two streams share one page height. drawPage places the pirush image below
 * the body by the body height plus the gap, and takes the title from the body's first position.
 * initialize must run per page to reset columns and room.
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

public class PirushColumnTemplate extends AbstractPirushTemplate
{

    private Stream body;
    private Stream pirush;
    private BalancedDoubleColumn pirushColumn;
    private BasicColumn bodyColumn;
    private float columnGap;
    private float pirushGap;
    private float pirushWidth;
    private SeferTitleBarProvider titleProvider;
    private float titleHeight;

    public PirushColumnTemplate(Context context, Sefer sefer)
    {
        document = (FlowDocument)sefer.getDocument();

        body = document.getStreamByName("body");
        pirush = document.getStreamByName("pirush");

        titleProvider = new SeferTitleBarProvider(context, sefer);
        titleHeight = context.getResources().getDisplayMetrics().density * 30;
    }

    @Override
    public void initialize(float width, float height)
    {
        this.width = width;
        this.height = height;

        // E.g. width 1000 and height 1600 give columnGap 30, pirushGap 64 and pirushWidth 485, and
        // the pirush column is built with 515.
        columnGap = this.width * .02f + 10;
        pirushGap = this.height * .04f;

        pirushWidth = (this.width - columnGap)/2;

        bodyColumn = new BasicColumn(0);
        pirushColumn = new BalancedDoubleColumn(this.width - pirushWidth, 0);

        space.put(body.getStreamID(), true);
        space.put(pirush.getStreamID(), true);
    }

    @Override
    public boolean spaceRemaining(String streamID)
    {
        if (streamID == null)
        {
            // Each named stream goes back through this override, which hands it to
            // super.spaceRemaining.
            return spaceRemaining(body.getStreamID()) || spaceRemaining(pirush.getStreamID());
        }
        else
            return super.spaceRemaining(streamID);
    }

    /**
     * Body overflow counts the pirush's fullHeight and pirush overflow its height; both include
     * the body height and gap.
     */
    protected boolean overflow(String streamID)
    {
        if (streamID.equals(body.getStreamID()))
        {
            return bodyColumn.height() +  pirushGap + pirushColumn.fullHeight() >= height;
        }
        else
        {
            return bodyColumn.height() + pirushGap + pirushColumn.height() >= height;
        }
    }



    @Override
    public boolean layoutLine(LayoutData data)
    {
        if (data.streamID.equals(body.getStreamID()))
        {
            // Body lines are always full width here, with no narrowing beside the pirush.
            addLine(data, bodyColumn, width, 0);
        }
        else
        {
            addLine(data, pirushColumn, pirushWidth, 0);
        }
        return success;
    }

    public PageImage drawPage()
    {
        PageImage page = new PageImage();

        if (bodyColumn.getLines().size() > 0)
        {
            bodyColumn.layout();

            StreamImage columnImage = new StreamImage();
            TextLine firstLine = bodyColumn.getLines().get(0);
            columnImage.start= new TextPointer(body, firstLine.getParagraph().start
                    .getIndex()+firstLine.getBeginIndex());
            for (TextLine line : bodyColumn.getLines())
            {
                columnImage.addTextLine(line);
            }

            columnImage.x = document.marginLeft;
            columnImage.y = document.marginTop;

            page.addStreamImage(columnImage);

            // The title follows the body's first position and is drawn only when the body has
            // lines.
            StreamImage titleImage = titleProvider.titleForPointer(columnImage.start, width);
            titleImage.x = document.marginLeft;
            titleImage.y = titleHeight;


            page.addStreamImage(titleImage);
        }

        if (pirushColumn.getLines().size() > 0)
        {

            pirushColumn.layout();

            StreamImage columnImage = new StreamImage();
            TextLine firstLine = pirushColumn.getLines().get(0);
            columnImage.start= new TextPointer(pirush, firstLine.getParagraph().start
                    .getIndex()+firstLine.getBeginIndex());
            for (TextLine line : pirushColumn.getLines())
            {
                columnImage.addTextLine(line);
            }

            columnImage.x = document.marginLeft;
            // The pirush starts below the body plus the gap. E.g. marginTop 20, body height 700
            // and gap 64 give 784.
            columnImage.y = document.marginTop + bodyColumn.height()+pirushGap;

            page.addStreamImage(columnImage);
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
     * Mirrors HagahTemplate: removes the last pirush line, restores room and moves the cursor back
     * to that line's start.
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
