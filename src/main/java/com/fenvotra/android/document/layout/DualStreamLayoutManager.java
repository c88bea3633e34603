/*
 * Lays out one page from two text streams, "body" and "pirush", keeping them roughly in step by
 * comparing their positions in a shared position table. formatPage restores each stream's
 * paragraph and offset from a two-entry BreakRecord and has the template reset its page. It then
 * alternates lines between the streams until the template reports no room, and asks the template
 * to draw the page. breakRecord then reports where each stream stopped, so the next formatPage
 * call continues from there. setDocument must run first, because it fills in the streams, position
 * tables and template.
 */
package com.fenvotra.android.document.layout;

import com.fenvotra.android.document.Position;
import com.fenvotra.android.document.PositionFlowDocument;
import com.fenvotra.android.document.PositionTable;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.layout.flow.AbstractLayoutManager;
import com.veltadex.document.engine.layout.flow.Break;
import com.veltadex.document.engine.layout.flow.BreakRecord;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.Map;

public class DualStreamLayoutManager extends AbstractLayoutManager
{
    /**
     * Each LayoutData is one stream's cursor: paragraph index, offset inside that paragraph, and
     * the typesetter for that paragraph. A null typesetter is read as the stream being finished.
     */
    private LayoutData bodyData;
    private LayoutData pirushData;

    private Stream body;
    private Stream pirush;

    /**
     * Position tables keyed by stream ID. They turn an absolute stream index into a Position, so
     * body and pirush progress can be compared.
     */
    private Map<String, PositionTable> positions;

    private AbstractPirushTemplate template;
    private BreakRecord currentRecord;

    public DualStreamLayoutManager()
    {
        bodyData = new LayoutData();
        pirushData = new LayoutData();
    }

    /**
     * The document must be a PositionFlowDocument whose template is an AbstractPirushTemplate and
     * which has streams named "body" and "pirush"; otherwise the casts or lookups fail.
     */
    public void setDocument(FlowDocument doc)
    {
        super.setDocument(doc);

        body = doc.getStreamByName("body");
        bodyData.streamID = body.getStreamID();

        pirush = doc.getStreamByName("pirush");
        pirushData.streamID = pirush.getStreamID();

        positions = ((PositionFlowDocument)doc).positions;

        template = (AbstractPirushTemplate)doc.getTemplate();
    }

    /**
     * breaks must hold the body break at index 0 and the pirush break at index 1, the order
     * breakRecord writes them in.
     */
    public PageImage formatPage(BreakRecord breaks, float width, float height)
    {
        currentRecord = breaks;

        initializeLocations();
        template.initialize(width, height);
        layoutPage(true);

        if (!(pirushFinished()) && !(bodyFinished()))
            completePage();

        return template.drawPage();
    }

    private void initializeLocations()
    {
        Break b;
        b = currentRecord.getBreaks().get(0);
        bodyData.paragraph = b.paragraph;
        bodyData.typesetter = typesetterForParagraphIndex(body, b.paragraph);
        bodyData.index = b.index;

        b = currentRecord.getBreaks().get(1);
        pirushData.paragraph = b.paragraph;
        pirushData.typesetter = typesetterForParagraphIndex(pirush, b.paragraph);
        pirushData.index = b.index;
    }

    /**
     * Moves the cursor to offset 0 of the next paragraph. If no typesetter comes back for that
     * index, the stream counts as finished from then on.
     */
    private void nextBodyBlock()
    {
        bodyData.paragraph++;
        bodyData.typesetter = typesetterForParagraphIndex(body, bodyData.paragraph);
        bodyData.index = 0;
    }

    private void nextPirushBlock()
    {
        pirushData.paragraph++;
        pirushData.typesetter = typesetterForParagraphIndex(pirush, pirushData.paragraph);
        pirushData.index = 0;
    }

    /**
     * Each pass lays at most one body line, then as many pirush lines as shouldLayoutPirush
     * allows. Only the first pass uses the stricter ordering test in shouldLayoutBodyFirst.
     */
    private void layoutPage(boolean decideOrder)
    {
        while (template.spaceRemaining(null))
        {
            if (decideOrder ? shouldLayoutBodyFirst() : shouldLayoutBody())
            {
                // A false result from layoutLine moves the body cursor to the start of the next
                // paragraph instead of counting a line.
                if (!template.layoutLine(bodyData))
                    nextBodyBlock();

                // Templates that don't keep the pirush position clear it after each body line. The
                // clear may move the pirush back to an earlier paragraph, so the typesetter is
                // rebuilt for that paragraph.
                if (!template.fixedPirush())
                {
                    template.clearPirush(pirushData);
                    pirushData.typesetter = typesetterForParagraphIndex(pirush, pirushData.paragraph);
                }
            }

            // After the first pass the body no longer waits for the pirush; shouldLayoutBody
            // checks only room and end of stream.
            decideOrder = false;

            //
            //               Pirush
            //
            while (shouldLayoutPirush())
            {
                boolean lineAdded = template.layoutLine(pirushData);

                // The pirush got ahead of the body while the body still has room: undo the last pirush line
                if (currentPosition(bodyData).compareTo(currentPosition(pirushData)) < 0
                        && !bodyFinished() && template.spaceRemaining(body.getStreamID()))
                {
                    // rollbackPirush rewrites the paragraph and offset to the removed line's
                    // start, so the typesetter must follow. The break hands the next turn to the
                    // body. E.g. body at position 10 with room left, pirush line reaching 12: that
                    // line is undone.
                    template.rollbackPirush(pirushData);
                    pirushData.typesetter = typesetterForParagraphIndex(pirush, pirushData.paragraph);
                    break;
                }

                // The pirush paragraph produced no line, so its cursor moves on to the next
                // paragraph.
                if (!lineAdded)
                    nextPirushBlock();
            }

            // The page ends when both streams are done; when one stream is out of room and the
            // other is done; or when the body is out of room and the template does not fill the
            // rest with pirush.
            if ((pirushFinished() && bodyFinished())
                    ||(!template.spaceRemaining(body.getStreamID()) && pirushFinished())
                    ||(!template.spaceRemaining(pirush.getStreamID()) && bodyFinished())
                    ||(!template.spaceRemaining(body.getStreamID()) && !template.pirushFill()))
                break;
        }

    }

    /**
     * The body goes first when it has room and text left, and either it is not ahead of the
     * pirush, the pirush is done, or the pirush has no room. E.g. body at 5 and pirush at 8 gives
     * body first; body at 9 gives pirush first.
     */
    private boolean shouldLayoutBodyFirst()
    {
        return //spaceRemaining
                template.spaceRemaining(body.getStreamID())
                //position
                &&!bodyFinished() && ((currentPosition(bodyData).compareTo(currentPosition(pirushData)) <= 0 || pirushFinished())
                ||!template.spaceRemaining(pirush.getStreamID()));
    }

    private boolean shouldLayoutBody()
    {
        return template.spaceRemaining(body.getStreamID()) && !bodyFinished();
    }

    /**
     * The pirush continues while it has room and text, and it is not ahead of the body or the body
     * is done. It also continues when the template fills pirush after the body runs out of room.
     */
    private boolean shouldLayoutPirush()
    {
        return //spaceRemaining
                 template.spaceRemaining(pirush.getStreamID())
                //position
                &&!pirushFinished() && ((currentPosition(bodyData).compareTo(currentPosition(pirushData)) >= 0 || bodyFinished())
                || template.pirushFill()&&!template.spaceRemaining(body.getStreamID()));

    }


    private boolean bodyFinished()
    {
        return bodyData.typesetter == null;
    }

    private boolean pirushFinished()
    {
        return pirushData.typesetter == null;
    }

    /**
     * A finished stream maps to the position at its length. Otherwise the paragraph-relative
     * offset becomes absolute: paragraph start 120 plus offset 7 gives positionAt(127).
     */
    private Position currentPosition(LayoutData location)
    {
        PositionTable table = positions.get(location.streamID);

        if (location.typesetter==null)
        {
            Stream stream = document.getStreamByName(location.streamID);
            return table.positionAt(stream.length());
        }

        //
        // convert relative stream index into absolute
        //
        Stream stream = document.getStreamByName(location.streamID);
        Paragraph p = stream.getBlocks().get(location.paragraph);
        int index = p.start.getIndex() + location.index;

        return table.positionAt(index);
    }

    private void completePage()
    {
    }

    /**
     * Returns null once both streams are finished, meaning no further page. Otherwise it writes
     * the body break and then the pirush break, matching the order initializeLocations reads.
     */
    public BreakRecord breakRecord()
    {
        if (bodyData.typesetter == null && pirushData.typesetter == null)
            return null;

        BreakRecord record = new BreakRecord();
        record.getBreaks().add(new Break(bodyData.paragraph, bodyData.index));
        record.getBreaks().add(new Break(pirushData.paragraph, pirushData.index));

        return record;
    }

}
