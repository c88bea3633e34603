/*
 * A named, ordered list of paragraphs; length and text slices are derived from each paragraph's
 * start index and text.
 */
package com.veltadex.document.engine;

import java.util.ArrayList;
import java.util.List;

public class Stream {
	private String streamID;
	private List<Paragraph> blocks = new ArrayList<Paragraph>();

	public String getStreamID() {
		return streamID;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public List<Paragraph> getBlocks(){
		return blocks;
	}
	
	public int length() {
		if (blocks.size() == 0) {
			return 0;
		}

		Paragraph lastParagraph = blocks.get(blocks.size() - 1);
		return lastParagraph.start.getIndex() + lastParagraph.getLength();
	}

	/**
	 * Collects text from start until the count reaches end - 1, adding one space after each
	 * paragraph and one for each empty paragraph. Example: "abc" at 0 and "de" at 3, text(1,5)
	 * gives "bc" (count 3), then a space, then "de".
	 */
	public String text(int start, int end) {
		if (start < 0) {
			start = 0;
		}

		int firstIndex = paragraphIndexAt(start);
		String s = "";

		int textSelectionLength = start;

		for (int i = firstIndex; i < blocks.size() && textSelectionLength < end - 1; i++) {
			Paragraph paragraph = blocks.get(i);
			if (paragraph.getLength() == 0) {
				if (textSelectionLength < end - 1) {
					s += " ";
				}
				continue;
			}

			int ps = 0;
			if (start - (paragraph.start.getIndex()) >= 0) {
				ps = start - (paragraph.start.getIndex());
			}

			int len = Math.min(end - paragraph.start.getIndex(),
					paragraph.getLength());
			len -= ps;
			s += paragraph.getText().substring(ps, ps + len);
			textSelectionLength += len;

			if (textSelectionLength < end - 1) {
				s += " ";
			}
		}

		return s;
	}

	/**
	 * Returns the last paragraph starting at or before index; it returns 0 for an index before the
	 * second paragraph and -1 for an empty stream.
	 */
	private int paragraphIndexAt(int index) {
		for (int i = 1; i < blocks.size(); i++) {
			if (index < blocks.get(i).start.getIndex()) {
				return i - 1;
			}
		}

		return blocks.size() - 1;
	}
}
