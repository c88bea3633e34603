/*
 * A character position in one stream. It lazily resolves and caches the paragraph holding that
 * index and the run inside it, and can return the run's text before or after the position.
 */
package com.veltadex.document.engine;

public class TextPointer {
    private Stream stream;
    private int index;
    /**
     * -1 marks the run as not yet computed.
     */
    private int run = -1;
    private Paragraph paragraph;

    public TextPointer(Stream stream, int startIndex) {
        if (startIndex < 0 || stream == null)
            throw new IllegalArgumentException();

        index = startIndex;
        this.stream = stream;
    }

    public int getIndex() {
        return index;
    }

    public Stream getStream() {
        return stream;
    }

    public String getRunTag() {
        return getParagraph().getInlines().get(getRun()).tag;
    }

    public Paragraph getParagraph() {
        if (paragraph == null) {
            paragraph = calculateParagraph();
        }

        return paragraph;
    }

    public int getRun() {
        if (run == -1) {
            run = calculateRun();
        }

        return run;
    }

    /**
     * Sums run lengths from the paragraph start until they reach index, caching that run, or the
     * last run if none does. Example: runs "ab","cde" starting at 10 with index 13 pick "cde" with
     * offset 1: FORWARD "de", BACKWARDS "c". An index on a boundary, such as 12, belongs to the
     * earlier run with offset 2.
     */
    public String getTextInRun(LogicalDirection direction) {
        boolean found;
        int currentIndex;

        Paragraph paragraph = getParagraph();
        currentIndex = paragraph.start.index;
        found = false;
        for (int i = 0; i < paragraph.getInlines().size(); i++) {
            currentIndex += paragraph.getInlines().get(i).text.length();
            if (currentIndex >= index) {
                this.run = i;
                found = true;
                break;
            }
        }

        if (!found) {
            this.run = paragraph.getInlines().size() - 1;
        }

        Run r = paragraph.getInlines().get(this.run);
        int startIndex = currentIndex - r.text.length();
        // A pointer past the last run stands at that run's end.
        int offset = Math.min(index - startIndex, r.text.length());
        if (direction == LogicalDirection.FORWARD) {
            return r.text.substring(offset);
        }

        return r.text.substring(0, offset);
    }

    /**
     * Positions at or past the stream's end are invalid.
     */
    public boolean isValid() {
        return index < stream.length();
    }

    /**
     * Takes the paragraph before the first one starting after index, or the last paragraph if none
     * does. An index before the first paragraph's start yields null.
     */
    private Paragraph calculateParagraph() {
        for (Paragraph paragraph : stream.getBlocks()) {
            if (index < paragraph.start.getIndex())
                return paragraph.previous();
        }

        return stream.getBlocks().get(stream.getBlocks().size() - 1);
    }

    /**
     * Uses the same rule as getTextInRun: a boundary index belongs to the run ending there.
     */
    private int calculateRun() {
        Paragraph paragraph = getParagraph();
        int currentIndex = paragraph.start.getIndex();
        for (int i = 0; i < paragraph.getInlines().size(); i++) {
            currentIndex += paragraph.getInlines().get(i).text.length();
            if (currentIndex >= index)
                return i;
        }

        return paragraph.getInlines().size() - 1;
    }
}
