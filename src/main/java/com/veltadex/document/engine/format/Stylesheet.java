/*
 * Maps tags to Style objects; getStyle returns null for an unknown tag, addStyle replaces an
 * existing entry, and getStylenames returns the live key set.
 */
package com.veltadex.document.engine.format;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Stylesheet {

	private Map<String, Style> styleSheet;

	public Stylesheet() {
		styleSheet = new HashMap<String, Style>();
	}

	public Style getStyle(String tag) {
		return styleSheet.get(tag);
	}

	public void addStyle(String tag, Style style) {
		styleSheet.put(tag, style);
	}

	public Set<String> getStylenames() {
		return styleSheet.keySet();
	}

}
