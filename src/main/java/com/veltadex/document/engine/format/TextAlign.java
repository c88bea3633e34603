/*
 * Names the alignment values used in the textAlign style property; isJustified is a substring
 * test, so all four justify variants count as justified.
 */
package com.veltadex.document.engine.format;

public class TextAlign {

	public static final String JUSTIFIED = "justify";
	public static final String JUSTIFIED_LEFT = "justifyLeft";
	public static final String JUSTIFIED_RIGHT = "justifyRight";
	public static final String JUSTIFIED_ALL = "justifyAll";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER = "center";

	public static boolean isJustified(String textAlign) {
		return textAlign.contains(JUSTIFIED);
	}
}
