/*
 * Shared base for page templates that keeps the page size, a per-stream flag saying whether room
 * is left, and the result of the last line attempt. Subclasses call addLine and define overflow.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.core.TextLine;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTemplate implements Template {
	protected FlowDocument document;
	protected float width;
	protected float height;
	protected boolean success;
	protected Map<String, Boolean> space = new HashMap<String, Boolean>();
	
	public AbstractTemplate() {
	}
	
	public boolean spaceRemaining(String streamID) {
		return space.get(streamID);
	}
	
	abstract protected boolean overflow(String streamID);
	
	/**
	 * Sets success to false only when the typesetter yields no line. A line that overflows still
	 * counts as success, but data.index is not advanced, so that text is laid out again from the
	 * same offset.
	 */
	protected void addLine(LayoutData data, Column column, float maxWidth, float leftMargin) {
		TextLine line = data.typesetter.createTextLine(data.index, maxWidth);
		success = (line != null);
		if (!success) {
			return;
		}
		if (leftMargin > 0) {
			line.x = leftMargin;
		}
		column.append(line);
		// a line that does not fit is taken back and the stream is marked as full
		if (overflow(data.streamID)) {
			space.put(data.streamID, false);
			column.removeLast();
		} else {
			data.index += line.getLength();
		}
	}
}
