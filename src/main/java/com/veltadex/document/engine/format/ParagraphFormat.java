/*
 * Holds the resolved layout settings for one paragraph tag, filled in by DocumentFormatter and
 * shared by its paragraphs; it defaults to right-to-left, right-aligned.
 */
package com.veltadex.document.engine.format;

import com.veltadex.document.engine.core.LayoutDirection;

public class ParagraphFormat {

	public TextPaint defaultRun;
	public FontDefinition defaultFont;
	public LayoutDirection direction = LayoutDirection.RTL;
	public String textAlign = "right";
	public boolean keepWithNext;
	public float columnTopMargin;
	public float justificationLimit;
	public float lineHeight;
	//margins
	public float spaceBefore;
	public float spaceAfter;
}
