/*
 * Lays out the document's first stream in two columns per page through a DoubleColumn. Overflow
 * compares the second column's height with the page height, so the first column fills without ever
 * counting as overflow. When drawing a page that ends more than 30 above the bottom, the columns
 * are balanced before alignment.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;

import java.util.List;

public class ColumnTemplate extends AbstractTemplate {
	private DoubleColumn columns;
	private Stream stream;
	private float columnWidth;
	
	public ColumnTemplate(FlowDocument document) {
		this.document = document;
		stream = document.getStreamByIndex(0);
	}
	
	public void initialize(float width, float height) {
		this.width = width;
		this.height = height;
		// two columns separated by a gutter of 2% of the width plus 10
		columnWidth = (width-(0.02f*width+10))/2;
		// The first column gets x width minus columnWidth and the second gets x 0. For a width of
		// 500 the gutter is 20, columnWidth is 240 and the first column sits at 260.
		columns = new DoubleColumn(width-(columnWidth), 0, height);
		space.put(stream.getStreamID(), true);
	}
	
	protected boolean overflow(String streamID) {
		return columns.height()>=height;
	}
	
	public boolean layoutLine(LayoutData data) {
		addLine(data, columns, columnWidth, 0f);
		return success;
	}
	
	public void completePage(List<LayoutData> layoutData) {
	}
	
	public PageImage drawPage() {
		if (columns.height()<(height-30)) {
			columns.balance();
		}
		columns.layout();
		PageImage image = new PageImage();
		if (columns.getLines().size()==0) {
			return image;
		}
		StreamImage si = new StreamImage();
		TextLine first = columns.getLines().get(0);
		si.start = new TextPointer(stream, first.getParagraph().start.getIndex()+first.getBeginIndex());
		for (TextLine line : columns.getLines()) {
			si.addTextLine(line);
		}
		si.x = document.marginLeft;
		si.y = document.marginTop;
		image.addStreamImage(si);
		return image;
	}

}
