package com.veltadex.document.engine.display;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Auxiliary class containing rectangle bounds and the appropriate
 * Paint object to decorate a text range
 */
public class DecorationRect {
	/**
	 * Bounds are in page coordinates and are drawn beneath the text.
	 */
	public RectF bounds;
	public Paint paint;
}
