/*
 * Converts between reader positions and document pointers for a Sefer, and builds headings.
 * getHeading joins the sefer's tokens. A literal token is copied as is, and a tag token is
 * replaced by the text of the nearest preceding paragraph or run with that tag.
 * pointerFromPosition scans the first stream, counting sections, chapters and number runs.
 * positionFromPointer maps a pointer back through the document's per-stream positions or its fixed
 * pages.
 */
package com.fenvotra.android.tools;

import com.fenvotra.android.document.DisplayToken;
import com.fenvotra.android.document.Gematria;
import com.fenvotra.android.document.Position;
import com.fenvotra.android.document.PositionFlowDocument;
import com.fenvotra.android.document.Sefer;
import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;

public class SeferHelper
{
    /**
     * Returns an empty string for a null pointer. For example, a literal token "Chapter " followed
     * by a tag token h2 gives "Chapter " plus the trimmed text of the nearest h2 before the
     * pointer.
     */
    public static String getHeading(Sefer sefer, TextPointer current)
    {
        String heading = "";
        if (current == null)
            return "";
        for (DisplayToken token : sefer.getTokens())
        {
            if (token.literal)
                heading += token.text;
            else
                heading += getPreviousTag(token.text, current);
        }
        return heading;
    }

    /**
     * Unlike getHeading, this needs a non-null pointer. For a stream whose ID starts with pirush,
     * the metadata value under the stream ID plus "Title" is added in parentheses when present.
     */
    public static String getCompleteHeading(Sefer sefer, TextPointer current)
    {
        String heading = getHeading(sefer, current);
        Stream st = current.getStream();
        if (st.getStreamID().indexOf("pirush") == 0)
        {
            String pirushHeading = sefer.getDocument().metadata.get(st.getStreamID() + "Title");
            if (pirushHeading != null)
                heading += " (" + pirushHeading + ")";
        }

        return heading;
    }

    /**
     * Searches backwards. For each paragraph its own tag is checked first, then its runs from the
     * current run index down to 0. The search then moves to the previous paragraph, starting at
     * its last run. The trimmed text of the first match is returned, or an empty string when the
     * start of the document is reached.
     */
    private static String getPreviousTag(String tag, TextPointer current)
    {
        Paragraph pg = current.getParagraph();
        int run = current.getRun();

        while (pg != null)
        {
            if (pg.getTag().equals(tag))
            {
                return SeferStringUtils.trimPunctuation(pg.getText());
            }
            while (run >= 0)
            {
                // With no inlines, run is just counted down to -1 so the search moves to the
                // previous paragraph.
                if (pg.getInlines() == null)
                {
                    run--;
                    continue;
                }
                Run r = pg.getInlines().get(run);
                if (r.tag != null && r.tag.equals(tag))
                {
                    return SeferStringUtils.trimPunctuation(r.text);
                }
                run--;
            }
            pg = pg.previous();
            if (pg != null)
                run = pg.getInlines().size() - 1;
        }
        return "";
    }

    /**
     * Each h1 starts a new section, counted from 1, and resets the chapter count. Each h2
     * paragraph and each h-tagged run adds a chapter. A section or chapter of 0 in the Position
     * matches any value. A number of 0 asks for the heading itself. Returns null when nothing
     * matches.
     */
    public static TextPointer pointerFromPosition(Sefer sefer, Position position)
    {
        Stream stream = sefer.getDocument().getStreamByIndex(0);
        int sectionNum = 0;
        int chapterNum = 0;
        for (Paragraph pg : stream.getBlocks())
        {
            if (pg.getTag().equals("h1"))
            {
                chapterNum = 0;
                sectionNum++;

                if (position.section == sectionNum || position.section == 0)
                {
                    if (position.chapter == 0 && position.number == 0)
                        return pg.start;
                }
            }
            if (pg.getTag().equals("h2"))
            {
                chapterNum++;
                if (position.section == sectionNum || position.section == 0)
                {
                    if (position.chapter == chapterNum && position.number == 0)
                        return pg.start;
                }
            }
            // start is the character offset of the current run within its paragraph, so a match in
            // a run becomes an absolute index in the stream.
            int start = 0;
            for (Run r : pg.getInlines())
            {
                if (r.tag != null && r.tag.equals("h"))
                {
                    chapterNum++;
                    if (position.section == sectionNum || position.section == 0)
                    {
                        if (position.chapter == chapterNum && position.number == 0)
                            return new TextPointer(stream, pg.start.getIndex() + start);
                    }
                }

                // The first number run whose Gematria value equals position.number, within the
                // section and chapter filters, wins. A run whose text gives 0 is checked with
                // isDafNumber instead, and that check ignores the section and chapter filters.
                if (r.tag != null && r.tag.equals("number"))
                {
                    int value = Gematria.getNumber(r.text);
                    if ((position.section == sectionNum || position.section == 0) && (position.chapter == chapterNum || position.chapter == 0))
                    {
                        if (position.number == value)
                        {
                            return new TextPointer(stream, pg.start.getIndex() + start);
                        }
                    }
                    if (value == 0)
                    {
                        if (isDafNumber(r.text, position))
                            return new TextPointer(stream, pg.start.getIndex() + start);
                    }
                }
                start += r.text.length();
            }
        }
        return null;
    }

    /**
     * A PositionFlowDocument looks up the pointer's index in its stream's position map. Any other
     * document is cast to FixedDocument, and the result is built from the page index and the
     * stream's index, with 0 as the first and last arguments.
     */
    public static Position positionFromPointer(Sefer sefer, TextPointer pointer)
    {
        if (sefer.getDocument() instanceof PositionFlowDocument) {
            Stream s = pointer.getStream();
            return ((PositionFlowDocument) sefer.getDocument()).positions.get(s.getStreamID())
                    .positionAt(pointer.getIndex());
        }
        else {
            FixedDocument doc = (FixedDocument) sefer.getDocument();
            Stream selectedStream = pointer.getStream();
            int pageNum = doc.pageIndexAtPointer(pointer);
            int streamNum = doc.indexOfStream(selectedStream);
            return new Position(0, pageNum, streamNum, 0);
        }
    }

    /**
     * The text must split into at least two space-separated parts, and the first must equal
     * position.number. It matches when sub is 0, or when the second part's value equals sub plus
     * 70; for example, sub 1 needs a second part worth 71.
     */
    public static boolean isDafNumber(String text, Position position)
    {
        String[] parts = text.split(" ");
        if (parts.length < 2)
            return false;
        if (Gematria.getNumber(parts[0]) == position.number && position.sub == 0)
            return true;
        if (Gematria.getNumber(parts[0]) == position.number && Gematria.getNumber(parts[1]) == position.sub + 70)
            return true;

        return false;
    }
}
