/*
 * Holds CSS-like property names mapped to raw string values, left unparsed for readers such as
 * DocumentFormatter to convert. The constants are the property names those readers look up, and an
 * absent property yields null, which they treat as unset.
 */
package com.veltadex.document.engine.format;

import java.util.HashMap;
import java.util.Map;

public class Style {

	public static final String FONT_FAMILY = "fontFamily";
	public static final String FONT_WEIGHT = "fontWeight";
	public static final String FONT_POSTURE = "fontPosture";
	public static final String FONT_SIZE = "fontSize";
	public static final String LETTER_SPACING = "letterSpacing";
	public static final String COLOR = "color";
	public static final String DIRECTION = "direction";
	public static final String FONT_WIDTH = "fontWidth";
	public static final String SPACE_WIDTH = "spaceWidth";
	public static final String MIN_SPACE_WIDTH = "minSpaceWidth";
	public static final String MAX_SPACE_WIDTH = "maxSpaceWidth";
	public static final String JUSTIFICATION_LIMIT = "justificationLimit";
	public static final String COLUMN_TOP_MARGIN = "columnTopMargin";
	public static final String TEXT_ALIGN = "textAlign";
	public static final String KEEP_WITH_NEXT = "keepWithNext";
	public static final String SPACE_BEFORE = "paragraphSpaceBefore";
	public static final String SPACE_AFTER = "paragraphSpaceAfter";
	public static final String LINE_HEIGHT = "lineHeight";
	public static final String BASELINE_SHIFT = "baselineShift";

	private Map<String, String> styles;

	public Style() {
		styles = new HashMap<String, String>();
	}

	/**
	 * Copies the entries into a new map, so later rule changes to either style leave the other
	 * unchanged.
	 */
	public Style(Style copyStyle) {
		styles = new HashMap<String, String>();

		for (String prop : copyStyle.styles.keySet()) {
			styles.put(prop, copyStyle.styles.get(prop));
		}
	}

	public void addRule(String property, String value) {
		styles.put(property, value);
	}

	/**
	 * Merges another style into this one: its properties overwrite same-named ones here, and all
	 * others are kept.
	 */
	public void applyStyle(Style otherStyle) {
		for (String prop : otherStyle.styles.keySet()) {
			styles.put(prop, otherStyle.styles.get(prop));
		}
	}

	public void removeRule(String property) {
		styles.remove(property);
	}

	public String get(String property) {
		return styles.get(property);
	}

	/**
	 * Rules come out in HashMap order, which is not stable; class "p" with color "red" gives "p",
	 * "{", a tab then "color:red;", and "}", one per line.
	 */
	public String exportToCSS(String className) {
		StringBuilder builder = new StringBuilder(className).append("\n{\n");

		for (String key : styles.keySet()) {
			builder.append("\t").append(key).append(":").append(styles.get(key)).append(";\n");
		}

		builder.append("}");
		return builder.toString();
	}
}
