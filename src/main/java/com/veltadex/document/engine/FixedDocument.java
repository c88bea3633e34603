/*
 * A document split into pages, each holding per-stream paragraph lists; it maps text pointers to
 * page indexes and back.
 */
package com.veltadex.document.engine;

import java.util.ArrayList;
import java.util.List;

public class FixedDocument extends Document {

	private List<Page> pages = new ArrayList<Page>();

	public Page getPageStreams(int index) {
		return pages.get(index);
	}

	public void addPageStream(Page stream) {
		pages.add(stream);
	}

	public int pageCount() {
		return pages.size();
	}

	/**
	 * Returns the nearest page, at or before the first page starting past the pointer, that has
	 * paragraphs in the pointer's stream. offset is one plus the run of empty pages just passed.
	 * Example: starts 0, (empty), 100 with pointer 50 gives 2-2=0. A pointer before page 0's start
	 * gives -1.
	 */
	public int pageIndexAtPointer(TextPointer pointer) {
		String streamName = pointer.getStream().getStreamID();

		int offset = 1;
		for (int i = 0; i < pages.size(); i++) {
			List<Paragraph> blocks = pages.get(i).getStream(streamName);
			if (blocks != null && blocks.size() > 0) {
				if (blocks.get(0).start.getIndex() > pointer.getIndex()) {
					return i - offset;
				}
				offset = 1;
			} else {
				offset++;
			}
		}

		return pages.size() - offset;
	}

	/**
	 * Streams are checked in the document's stream order.
	 */
	public TextPointer pointerAtPageIndex(int pageIndex) {
		Page page = getPageStreams(pageIndex);
		for (Stream stream : streams) {
			List<Paragraph> blocks = page.getStream(stream.getStreamID());
			if (blocks != null && blocks.size() > 0) {
				return blocks.get(0).start;
			}
		}

		return null;
	}

	/**
	 * Steps back from pageIndex to the nearest page with paragraphs in that stream; null if none.
	 */
	public TextPointer pointerAtPageIndex(int pageIndex, String streamName) {
		List<Paragraph> blocks = null;
		while (blocks == null && pageIndex >= 0) {
			blocks = getPageStreams(pageIndex).getStream(streamName);
			if (blocks != null && blocks.size() == 0) {
				blocks = null;
			}
			pageIndex--;
		}

		if (blocks != null) {
			return blocks.get(0).start;
		}

		return null;
	}
}
