/*
 * A Paint with extra word-spacing and baseline-offset fields; the copy constructor copies both the
 * Paint state and these fields, so derived paints inherit them.
 */
package com.veltadex.document.engine.format;

import android.graphics.Paint;

public class TextPaint extends Paint {

	public float spaceWidth;
	public float minSpaceWidth;
	public float maxSpaceWidth;
	public float baselineOffset;

	public TextPaint(TextPaint copy) {
		super(copy);
		this.spaceWidth = copy.spaceWidth;
		this.minSpaceWidth = copy.minSpaceWidth;
		this.maxSpaceWidth = copy.maxSpaceWidth;
		this.baselineOffset = copy.baselineOffset;
	}

	public TextPaint(int flags) {
		super(flags);
	}
}
