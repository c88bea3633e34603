/*
 * Lays out the document's first stream in one full-width column per page. initialize must run
 * before each page, because it makes a fresh column and marks the stream as having room. drawPage
 * aligns the lines and wraps them in one stream image at the document's top and left margins.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;

import java.util.List;

public class SimpleTemplate extends AbstractTemplate {
	private BasicColumn column;
	private Stream stream;
	
	public SimpleTemplate(FlowDocument document) {
		this.document = document;
		stream = document.getStreamByIndex(0);
	}
	
	public void initialize(float width, float height) {
		this.width = width;
		this.height = height;
		column = new BasicColumn(0);
		space.put(stream.getStreamID(), true);
	}
	
	protected boolean overflow(String streamID) {
		return column.height()>=height;
	}
	
	public boolean layoutLine(LayoutData data) {
		addLine(data, column, width, 0f);
		return success;
	}
	
	public void completePage(List<LayoutData> layoutData) {
	}
	
	public PageImage drawPage() {
		column.layout();
		PageImage image = new PageImage();
		if (column.getLines().size()==0) {
			return image;
		}
		StreamImage si = new StreamImage();
		TextLine first = column.getLines().get(0);
		// The start is the first line's absolute offset in the stream: its paragraph's start plus
		// the line's begin index.
		si.start = new TextPointer(stream, first.getParagraph().start.getIndex()+first.getBeginIndex());
		for (TextLine line : column.getLines()) {
			si.addTextLine(line);
		}
		si.x = document.marginLeft;
		si.y = document.marginTop;
		image.addStreamImage(si);
		return image;
	}

}
