/*
 * Mutable record tying a text range to an annotation kind (one of the TYPE_ constants), a color,
 * text and an ID.
 */
package com.veltadex.document.engine.display;

import com.veltadex.document.engine.TextRange;

public class Decoration {
	public static final int TYPE_HIGHLIGHT = 0;
	public static final int TYPE_UNDERLINE = 1;
	public static final int TYPE_NOTE = 2;
	public static final int TYPE_BOOKMARK = 3;
	
	public TextRange range;
	public int type;
	public int color;
	public String text;
	public int ID;
}
