package com.fenvotra.android.document.layout;

import android.content.Context;

import com.fenvotra.android.document.Sefer;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.layout.flow.BasicColumn;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.List;

/**
 * Stacks the body stream in a full-width column at the top of the page and the pirush stream in a
 * full-width column beneath it, separated by a gap of 4% of the page height. layoutLine routes
 * each line to the column for its stream, but overflow weighs both columns together, so lines of
 * either stream use up one shared page height. drawPage places the pirush image directly below the
 * body's measured height. rollbackPirush lets a caller take back the last pirush line and resume
 * from it.
 */
public class SimplePirushTemplate extends AbstractPirushTemplate {

	private BasicColumn bodyColumn;
	private BasicColumn pirushColumn;
	private Stream body, pirush;

	private float pirushGap;
	private float titleHeight;
	private SeferTitleBarProvider titleProvider;

	public SimplePirushTemplate(Context context, Sefer sefer) {
		document = (FlowDocument) sefer.getDocument();
		body = document.getStreamByName("body");
		pirush = document.getStreamByName("pirush");
		titleProvider = new SeferTitleBarProvider(context, sefer);
		titleHeight = 30 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void initialize(float width, float height) {

		this.width = width;
		this.height = height;

		// The gap scales with the page: a 1000-pixel page leaves 40 pixels between body and
		// pirush.
		pirushGap = height * 0.04f;
		bodyColumn = new BasicColumn(0);
		pirushColumn = new BasicColumn(0);

		space.put(body.getStreamID(), true);
		space.put(pirush.getStreamID(), true);
	}

	// Is there room for another line?
	@Override
	public boolean spaceRemaining(String streamID) {
		if (streamID == null) {
			// A null streamID asks about the page as a whole, which has room while either stream
			// does.
			return spaceRemaining(body.getStreamID())
					|| spaceRemaining(pirush.getStreamID());

		} else {
			return super.spaceRemaining(streamID);
		}
	}

	// Is there enough vertical room in the currently open column?
	@Override
	protected boolean overflow(String streamID) {
		// This ignores streamID. With height 1000 and a gap of 40, a 600 body plus a 360 pirush
		// totals exactly 1000 and counts as full.
		float contentHeight = bodyColumn.height() + pirushGap
				+ pirushColumn.height();
		return contentHeight >= height;
	}

	@Override
	public boolean layoutLine(LayoutData ld) {

		if (ld.streamID.equals(body.getStreamID())) {
			addLine(ld, bodyColumn, width, 0);

		} else {
			// Any stream other than the body goes to the pirush column.
			addLine(ld, pirushColumn, width, 0);
		}
		return success;
	}

	@Override
	public PageImage drawPage() {

		PageImage pageImage = new PageImage();

		if (bodyColumn.getLines().size() > 0) {
			bodyColumn.layout();
			StreamImage bodyImage = new StreamImage();

			// The image starts at the first line shown
			TextLine first = bodyColumn.getLines().get(0);
			bodyImage.start = new TextPointer(body, first.getParagraph().start.getIndex() + first.getBeginIndex());

			for (TextLine textLine : bodyColumn.getLines()) {
				bodyImage.addTextLine(textLine);
			}

			bodyImage.x = document.marginLeft;
			bodyImage.y = document.marginTop;
			pageImage.addStreamImage(bodyImage);
			
			// Title
			StreamImage titleImage = titleProvider.titleForPointer(bodyImage.start, width);
			titleImage.x = document.marginLeft;
			titleImage.y = titleHeight;
			pageImage.addStreamImage(titleImage);
		}

		if (pirushColumn.getLines().size() > 0) {
			pirushColumn.layout();
			StreamImage pirushImage = new StreamImage();

			// The image starts at the first line shown
			TextLine first = pirushColumn.getLines().get(0);
			pirushImage.start = new TextPointer(pirush, first.getParagraph().start.getIndex() + first.getBeginIndex());

			for (TextLine textLine : pirushColumn.getLines()) {
				pirushImage.addTextLine(textLine);
			}

			pirushImage.x = document.marginLeft;
			// The pirush starts under the body lines plus the gap, so it moves with how much body
			// text the page received.
			pirushImage.y = document.marginTop + bodyColumn.height() + pirushGap;
			pageImage.addStreamImage(pirushImage);
		}

		return pageImage;
	}

	@Override
	public void completePage(List<LayoutData> postExchange) {

	}

	@Override
	public boolean pirushFill() {
		return false;
	}

	@Override
	public boolean fixedPirush() {
		return true;
	}

	// Takes back the last pirush line and resumes layout from its start
	@Override
	public void rollbackPirush(LayoutData ld) {
		// Expects at least one pirush line on the page, and that line's text will be laid out
		// again.
		TextLine deleted = pirushColumn.removeLast();

		// The pirush has room again
		space.put(pirush.getStreamID(), true);

		// Set the resume index
		ld.paragraph = pirush.getBlocks().indexOf(deleted.getParagraph());
		ld.index = deleted.getBeginIndex();
	}
}
