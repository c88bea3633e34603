/*
 * Formats one page at a time. formatPage starts from a break record, and breakRecord then gives
 * where the next page begins.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.display.PageImage;

public interface LayoutManager {
	
	public void setDocument(FlowDocument document);
	
	public BreakRecord breakRecord();
	
	public PageImage formatPage(BreakRecord startBreakRecord, float width, float height);
}
