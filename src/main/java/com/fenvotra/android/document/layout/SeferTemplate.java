/*
 * Lays out the sefer's first stream as one full-width column per page and draws it under a title
 * bar. The constructor picks the stream, and initialize opens an empty column at x 0 for the given
 * page size. layoutLine feeds lines into that column until overflow reports that it has reached
 * the page height. drawPage then turns the column into a stream image, plus a title image built
 * for the first line shown.
 */
package com.fenvotra.android.document.layout;

import android.content.Context;

import com.fenvotra.android.document.Sefer;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.layout.flow.AbstractTemplate;
import com.veltadex.document.engine.layout.flow.BasicColumn;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.List;

public class SeferTemplate extends AbstractTemplate {

	private Stream stream;
	private BasicColumn column;
	private float titleHeight;
	private SeferTitleBarProvider titleProvider;

	public SeferTemplate(Context context, Sefer sefer) {
		document = (FlowDocument) sefer.getDocument();
		stream = document.getStreamByIndex(0);
		titleProvider = new SeferTitleBarProvider(context, sefer);
		// The title bar sits 30 density-independent pixels down, so at density 2 it is placed at
		// 60 pixels.
		titleHeight = 30 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void initialize(float width, float height) {
		this.width = width;
		this.height = height;
		column = new BasicColumn(0);
		// The stream is marked as having room because the new column is still empty.
		space.put(stream.getStreamID(), true);
	}

	@Override
	protected boolean overflow(String streamID) {
		// The page is full once the stacked lines reach the page height, and the one column serves
		// any streamID.
		return column.height() >= height;
	}

	@Override
	public boolean layoutLine(LayoutData ld) {
		// Lines span the whole page width, and the inherited success field left after placement is
		// returned as the outcome.
		this.addLine(ld, column, width, 0);
		return success;
	}

	@Override
	public PageImage drawPage() {
		// The column is laid out before the empty check, so a page with no lines returns a page
		// image without stream images.
		column.layout();
		PageImage pageImage = new PageImage();
		
		if (column.getLines().size() == 0) {
			return pageImage;
		}

		StreamImage streamImage = new StreamImage();

		// The image starts at the first line shown
		TextLine first = column.getLines().get(0);
		// This is the absolute offset of the first visible character: the paragraph's start plus
		// the line's offset inside it, for example 120 + 35 = 155. The title bar's heading is
		// looked up from this pointer.
		streamImage.start = new TextPointer(stream, first.getParagraph().start.getIndex() + first.getBeginIndex());

		for (TextLine textLine : column.getLines()) {
			streamImage.addTextLine(textLine);
		}

		streamImage.x = document.marginLeft;
		streamImage.y = document.marginTop;
		pageImage.addStreamImage(streamImage);

		// Title
		StreamImage titleImage = titleProvider.titleForPointer(streamImage.start, width);
		titleImage.x = document.marginLeft;
		titleImage.y = titleHeight;
		pageImage.addStreamImage(titleImage);

		return pageImage;
	}

	@Override
	public void completePage(List<LayoutData> postExchange) {

	}
}
