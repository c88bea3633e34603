/*
 * Holds one page's paragraphs, grouped by stream name.
 */
package com.veltadex.document.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Page {

	private Map<String, List<Paragraph>> pageStreams = new HashMap<String, List<Paragraph>>();

	/**
	 * A repeated name appends to the list stored first, so that caller's list grows in place.
	 */
	public void addStream(String name, List<Paragraph> blocks) {
		if (pageStreams.containsKey(name)) {
			List<Paragraph> existingBlocks = pageStreams.get(name);
			existingBlocks.addAll(blocks);
			pageStreams.put(name, existingBlocks);
		} else {
			pageStreams.put(name, blocks);
		}
	}

	public List<Paragraph> getStream(String name) {
		return pageStreams.get(name);
	}

	public Set<String> streamNames(){
		return pageStreams.keySet();
	}
}
