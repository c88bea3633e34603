/*
 * One measured piece of a run: a word, a space group, a newline, a fixed space or an image. It
 * keeps the advance of each character, and their sum becomes its width when it is built.
 */
package com.veltadex.document.engine.core;

import android.graphics.Bitmap;

import com.veltadex.document.engine.Run;

public class TextElement {
	public static final int SPACE = 0;
	public static final int TEXT = 1;
	public static final int NEWLINE = 2;
	public static final int IMAGE = 3;
	public static final int FIXED_SPACE = 4;

	/**
	 * This is the element's offset within the paragraph, while start and end are offsets in the
	 * run's text.
	 */
	final int paragraphIndex;
	final int start;
	final int end;
	final int type;
	final float ascent;
	final float descent;
	final float width;
	final float[] widths;
	final Run run;
	Bitmap bitmap;

	// these can be updated
	float displayWidth;
	float maxWidth;
	/**
	 * Space elements can be squeezed down to this width when a line is tight.
	 */
	float minWidth;
	float baselineOffset;

	public TextElement(int paragraphStartIndex, Run run, int start, int end,
			int type, float[] widths, float ascent, float descent) {
		this.paragraphIndex = paragraphStartIndex;
		this.run = run;
		this.start = start;
		this.end = end;
		this.type = type;
		this.ascent = ascent;
		this.descent = descent;
		this.widths = widths;
		width = calculateWidth(widths);

		// Starts at the full width; layout may shrink it, for example to zero for a line's
		// trailing spaces.
		this.displayWidth = this.width;
	}

	private float calculateWidth(float[] widths) {
		float total = 0;
		for (float f: widths) {
			total += f;
		}

		return total;
	}
}
