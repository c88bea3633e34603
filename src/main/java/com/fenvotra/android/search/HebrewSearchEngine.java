/*
 * Searches one Sefer and turns the matches into numbered table-of-contents entries. search builds
 * an index of the whole document on first use and keeps it for later queries. formatResults takes
 * the TextRange list that search returns and, for each match, builds a heading and a snippet. The
 * snippet is a short lead-in, the match in a fixed color and a longer trailing context, all with
 * newlines removed and nikkud stripped.
 */
package com.fenvotra.android.search;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.fenvotra.android.document.Position;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.TOCEntry;
import com.fenvotra.android.tools.SeferHelper;
import com.fenvotra.android.tools.SeferStringUtils;
import com.veltadex.document.engine.LogicalDirection;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.search.HebrewTokenizer;
import com.veltadex.document.engine.search.Indexer;
import com.veltadex.document.engine.search.QueryParser;
import com.veltadex.document.engine.search.SearchQuery;
import com.veltadex.document.engine.search.Searcher;
import com.veltadex.document.engine.search.StreamIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HebrewSearchEngine {

    private final Sefer sefer;
    /**
     * Built once on the first search and reused by every later search on this engine.
     */
    private Map<Stream, StreamIndex> docIndex;

    public HebrewSearchEngine(Sefer sefer) {
        this.sefer = sefer;
    }

    public List<TextRange> search(SearchQuery searchQuery) {
        if (docIndex == null) {
            Indexer indexer = new Indexer(new HebrewTokenizer());
            // The filter is chosen at index time: LTR documents get lowercasing, and a css
            // metadata value containing "SBL" replaces that with nikkud stripping because it is
            // assigned second.
            if (sefer.getDocument().direction == LayoutDirection.LTR) {
                indexer.tokenFilter = new LowercaseTokenFilter();
            }
            String css = sefer.getDocument().metadata.get("css");
            if (css != null && css.contains("SBL")) {
                indexer.tokenFilter = new NikkudTokenFilter();
            }
            docIndex = indexer.indexDocument(sefer.getDocument());
        }
        QueryParser queryParser = new QueryParser(new HebrewTokenizer());
        Searcher searcher = new Searcher(queryParser, docIndex);

        return searcher.search(searchQuery);
    }


    public List<TOCEntry> formatResults(List<TextRange> searchResults) {
        final List<TOCEntry> entries = new ArrayList<>();

        for (TextRange result : searchResults) {
            TOCEntry tocEntry = new TOCEntry();
            tocEntry.index = result.getStart();
            tocEntry.title = SeferHelper.getCompleteHeading(sefer, result.getStart());

            String startSnippet = getStartSnippet(result.getStart());
            String resultText = cleanSnippet(result.text());

            String endSnippet = getEndSnippet(result.getEnd());

            String resultAsString = startSnippet + resultText + endSnippet;

            SpannableString spannableString = new SpannableString(resultAsString);
            // The span covers exactly the match: for a 7-character lead-in and a 5-character match
            // it runs from index 7 to 12. Both lengths are measured after cleaning, so they fit
            // the string the span is placed on.
            spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#7c0805")),
                startSnippet.length(),
                startSnippet.length() + resultText.length()
                ,0
            );
            tocEntry.setText(spannableString);
            entries.add(tocEntry);
        }

        sortAndNumber(entries);

        return entries;
    }

    /**
     * Entries are sorted by Position only when the document has more than one stream, and
     * otherwise keep search order. Numbering then prefixes each title with "1. ", "2. " and so on.
     */
    private void sortAndNumber(List<TOCEntry> entries) {
        if (sefer.getDocument().streamCount() > 1)
            Collections.sort(entries, (o1, o2) -> {
                Position pos1 = SeferHelper.positionFromPointer(sefer, o1.index);
                Position pos2 = SeferHelper.positionFromPointer(sefer, o2.index);
                return pos1.compareTo(pos2);
            });

        int i = 1;
        for (TOCEntry entry : entries) {
            entry.title = i + ". " + entry.title;
            i++;
        }
    }

    /**
     * Collects at least 70 characters when the paragraph allows it, then cuts back to a word
     * boundary.
     */
    private String getEndSnippet(TextPointer end) {
        String endSnippet = end.getTextInRun(LogicalDirection.FORWARD);
        if (endSnippet.length() < 70) {
            Paragraph paragraph = end.getParagraph();
            int runIndex = end.getRun();
            for (int i = runIndex + 1; i < paragraph.getInlines().size(); i++) {
                // The length is checked before each append, so the last added run can push the
                // text past 70 characters. Runs tagged "ref" or "number" are skipped.
                if (endSnippet.length() < 70) {
                    Run run = paragraph.getInlines().get(i);
                    if ("ref".equals(run.tag) || "number".equals(run.tag)) continue;
                    endSnippet = endSnippet + run.text;
                }
            }
        }
        int endLength = 70;
        int textLength = endSnippet.length();
        if (endLength >= textLength) {
            endLength = textLength;
        }
        String endSnippetSubstring = endSnippet.substring(0, endLength);
        int index = endSnippetSubstring.lastIndexOf(" ");
        // Only text that was cut is trimmed to its last space. For example, 100 characters whose
        // first 70 have their last space at index 63 become 63 characters plus "...". Text of 70
        // characters or fewer is kept whole.
        if (endLength < textLength && index > -1) {
            endSnippetSubstring = endSnippetSubstring.substring(0, index);
        }
        endSnippetSubstring = endSnippetSubstring + "...";

        return cleanSnippet(endSnippetSubstring);
    }

    private String cleanSnippet(String snippet) {
        String resultText = snippet.replaceAll("\n", "");
        return SeferStringUtils.stripNikkud(resultText);
    }

    /**
     * Keeps about the last 20 characters before the match. With 35 characters, lengthDiff is 15
     * and the last 20 remain; if their first space is at index 4, the partial word before it is
     * dropped and 15 characters remain. With no space, indexOf gives -1 and all 20 are kept.
     */
    private String getStartSnippet(TextPointer start) {
        String startSnippet = start.getTextInRun(LogicalDirection.BACKWARDS);
        int startLength = 20;
        int lengthDiff = startSnippet.length() - startLength;
        if (lengthDiff < 0)
            lengthDiff = 0;

        String startSnippetSubstring = startSnippet.substring(lengthDiff);
        if (lengthDiff > 0) {
            int index = startSnippetSubstring.indexOf(" ");
            startSnippetSubstring = startSnippetSubstring.substring(index + 1);
        }
        startSnippetSubstring = "..." + startSnippetSubstring;
        return cleanSnippet(startSnippetSubstring);
    }
}
