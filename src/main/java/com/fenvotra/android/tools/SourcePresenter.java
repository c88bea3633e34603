/*
 * Builds a single formatted paragraph showing the text a Source points to. The Sefer is loaded by
 * the source's book id, and then the runs of its first stream are scanned. NA and N structures are
 * cut at number runs that SeferHelper.isDafNumber accepts, and other structures at the h heading
 * that matches the chapter. Copied runs go into a new p paragraph, which the document's first
 * formatter formats. Null is returned when no Sefer exists for the id.
 */
package com.fenvotra.android.tools;

import android.content.Context;

import com.fenvotra.android.document.Gematria;
import com.fenvotra.android.document.PositionFlowDocument;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.SeferProvider;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;

/**
 * Class implements building view of a Source
 */
public class SourcePresenter {

    /**
     *
     * A main method of the class. Receives a Source object
     * and builds a formatted paragraph with the text
     * at the source location
     */
    public Paragraph buildSourceView(Source source, Context context) {
        SeferProvider provider = new SeferProvider(context);

        Sefer sefer = provider.getSefer(Integer.toString(source.id));
        if (sefer == null) return null;
        Paragraph paragraph;
        if (source.structure.equals("NA") || source.structure.equals("N")) {
            paragraph = extractNumber(sefer, source);
        } else {
            paragraph = extractParagraph(sefer, source);
        }
        return paragraph;
    }

    /**
     * Build a paragraph located at a particular location
     */
    private Paragraph extractParagraph(Sefer sefer, Source source) {
        Paragraph paragraph = new Paragraph();
        paragraph.setTag("p");

        // The chapter is matched as text, so the number is turned into its Gematria string first.
        String chapterStr = Gematria.getGematria(source.position.chapter);
        boolean copy = false;
        int section = 0;
        for (Paragraph block: sefer.getDocument().getStreamByIndex(0).getBlocks()) {
            // Each h1 block begins a new section, counted from 1, so section numbers line up with
            // position.section.
            if (block.getTag().equals("h1")) {
                section++;
            } else {
                for (Run run: block.getInlines()) {
                    // A section of 0 matches every section, so a matching heading anywhere starts
                    // copying; the heading run itself is included.
                    if ((source.position.section == 0 || source.position.section == section)
                            && "h".equals(run.tag) && run.text.trim().equals(chapterStr)) {
                        paragraph.getInlines().add(run);
                        copy = true;
                    } else if (copy) {
                        // The next h run ends the copy; break only leaves this block, and with
                        // copy false, later blocks are scanned again for a matching heading.
                        if ("h".equals(run.tag)) {
                            copy = false;
                            break;
                        }
                        paragraph.getInlines().add(run);
                    }
                }
            }
        }

        PositionFlowDocument document = (PositionFlowDocument)sefer.getDocument();
        document.formatters.get(0).formatParagraph(paragraph);
        return paragraph;
    }

    /**
     * Extract a group of runs pertaining to a particular daf
     */
    private Paragraph extractNumber(Sefer seferRecord, Source source) {
        Paragraph paragraph = new Paragraph();
        paragraph.setTag("p");

        boolean copy = false;
        for (Paragraph block: seferRecord.getDocument().getStreamByIndex(0).getBlocks()) {
            for (Run run: block.getInlines()) {
                // The matching number run itself is not copied; copying starts with the run after
                // it.
                if (!copy && "number".equals(run.tag) && SeferHelper.isDafNumber(run.text, source.position)) {
                    copy = true;
                    continue;
                }
                if (copy) {
                    // Number runs that isDafNumber still accepts are copied, so the copy stops
                    // only at a number run it rejects.
                    if ("number".equals(run.tag) && !SeferHelper.isDafNumber(run.text, source.position)) {
                        copy = false;
                        break;
                    }
                    paragraph.getInlines().add(run);
                }
            }
        }

        PositionFlowDocument document = (PositionFlowDocument)seferRecord.getDocument();
        document.formatters.get(0).formatParagraph(paragraph);
        return paragraph;
    }
}
