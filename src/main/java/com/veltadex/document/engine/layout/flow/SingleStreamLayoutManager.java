/*
 * Drives page formatting for the document's first stream through the document's template.
 * setDocument must run first. formatPage then resumes at the first break of the given record and
 * feeds lines to the template. It moves to the next paragraph whenever the current one runs out,
 * and stops when the page is full or no paragraph is left.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.display.PageImage;

public class SingleStreamLayoutManager extends AbstractLayoutManager {
	private BreakRecord currentRecord;
	private LayoutData data;
	private Stream stream;
	private Template template;
	
	public SingleStreamLayoutManager() {
		data = new LayoutData();
	}
	
	@Override
	public void setDocument(FlowDocument document) {
		super.setDocument(document);
		stream = document.getStreamByIndex(0);
		data.streamID = stream.getStreamID();
		template = document.getTemplate();
	}
	
	
	public PageImage formatPage(BreakRecord startRecord, float width, float height) {
		currentRecord = startRecord;
		
		initializeLocations();
		template.initialize(width, height);
		
		while (template.spaceRemaining(data.streamID)) {
			if (template.layoutLine(data)) {
				continue;
			}
			nextBlock();
			if (data.typesetter == null) {
				break;
			}
		}
		
		return template.drawPage();
	}
	
	
	private void initializeLocations() {
		Break b = currentRecord.getBreaks().get(0);
		data.paragraph = b.paragraph;
		data.typesetter = typesetterForParagraphIndex(stream, b.paragraph);
		data.index = b.index;
	}
	
	private void nextBlock() {
		data.paragraph++;
		data.typesetter = typesetterForParagraphIndex(stream, data.paragraph);
		data.index = 0;
	}
	
	/**
	 * Returns null once the stream is used up. Otherwise it returns the cursor where the last page
	 * stopped, for the caller to pass to the next formatPage.
	 */
	public BreakRecord breakRecord() {
		if (data.typesetter == null) {
			return null;
		}
		BreakRecord record = new BreakRecord();
		Break b = new Break(data.paragraph, data.index);
		record.getBreaks().add(b);
		return record;
		
	}
	

}
