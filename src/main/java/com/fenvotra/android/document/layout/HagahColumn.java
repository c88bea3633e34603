/*
 * Holds text lines at a fixed x, with the caller setting y before each append. append shifts a
 * line right by its paragraph's textAlign and stores it, and height reports the y of the last
 * line. HagahTemplate uses it for the pirush, setting y per line and undoing lines with
 * removeLast.
 */
package com.fenvotra.android.document.layout;

import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.layout.flow.Column;

import java.util.ArrayList;
import java.util.List;

public class HagahColumn implements Column
{
    private List<TextLine> lines;
    private float x;
    /**
     * Public so the caller can set it before each append; every appended line takes its current
     * value.
     */
    public float y;

    public HagahColumn(float x)
    {
        lines = new ArrayList<TextLine>();

        this.x = x;
    }

    public List<TextLine> getLines()
    {
        return lines;
    }

    public void append(TextLine line)
    {
        line.x = x;

        // Slack between the requested and measured width; only positive slack moves the line.
        float difference = line.getSpecifiedWidth() - line.getWidth();

        if (difference > 0)
        {
            String alignment = line.getParagraph().getFormat().textAlign;

            if (alignment.equals("justify"))
            {
                if (line.getBeginIndex() == 0)
                {
                    line.x += difference;
                }
                else
                {
                    line.x += difference * 0.5;
                }
            }
            else if (alignment.equals("center"))
            {
                line.x += difference * 0.5;
            }
            else if (alignment.equals("right") || alignment.equals("justifyRight"))
            {
                line.x += difference;
            }

        }

        line.y = y;
        lines.add(line);
    }

    /**
     * Height is the y of the last line, not a sum of line heights; 0 when empty.
     */
    public float height()
    {
        if (lines.size() > 0)
            return lines.get(lines.size() - 1).y;
        else
            return 0;
    }

    public TextLine removeLast()
    {
        if (lines.size() > 0)
        {
            return lines.remove(lines.size() - 1);
        }

        return null;
    }

    public TextLine last()
    {
        if (lines.size() == 0)
            return null;
        else
            return lines.get(lines.size() - 1);
    }
}
