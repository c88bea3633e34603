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
 * Lays the body out as a middle band with the pirush wrapped around it in two columns. Column 1 is
 * filled first, then column 2. Pirush lines level with the body are narrowed; lines above or below
 * it take the full half width.
 */
public class PirushWrapTemplate extends AbstractPirushTemplate {

	private float columnGap;
	private float bodyWidth;
	private float pirushNarrow;
	private float pirushWide;
	private boolean firstColumn;
	private float topLines;

	private Stream body, pirush;
	private BasicColumn bodyColumn;
	private BasicColumn pirushColumn1;
	private BasicColumn pirushColumn2;

	private SeferTitleBarProvider titleBarProvider;
	private float titleHeight;

	
	public PirushWrapTemplate(Context context, Sefer sefer) {
		document = (FlowDocument) sefer.getDocument();

		// Sizes are given in dp and scaled by screen density. For example, density 2 gives a 40 px
		// gap and 80 px of top lines.
		columnGap = 20 * context.getResources().getDisplayMetrics().density;
		topLines = 40 * context.getResources().getDisplayMetrics().density;

		body = document.getStreamByName("body");
		pirush = document.getStreamByName("pirush");		
		titleBarProvider = new SeferTitleBarProvider(context, sefer);
		titleHeight = 30 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void initialize(float width, float height) {
		this.width = width;
		this.height = height;

		// Compute column widths
		// |--col1--|--gap--|--col2--|
		bodyWidth = (width - 2*columnGap) / 2;
		// For example, width 1000 and gap 40 give bodyWidth 460, pirushNarrow 230 and pirushWide
		// 480.
		pirushNarrow = bodyWidth / 2;
		pirushWide = (width - columnGap) / 2;

		// Create columns and define the left edge of the pirush column
		bodyColumn = new BasicColumn(pirushNarrow + columnGap);
		pirushColumn1 = new BasicColumn(width - pirushWide);
		pirushColumn2 = new BasicColumn(0);
		// Each page starts filling pirush column 1.
		firstColumn = true;

		// Initialize the table indicating which streams have free space
		space.put(body.getStreamID(), true);
		space.put(pirush.getStreamID(), true);
	}

	// Is there room for another line? A null streamID asks whether any
	// pirush room is left on the page.
	@Override
	public boolean spaceRemaining(String streamID) {
		if (streamID == null) {
			return spaceRemaining(pirush.getStreamID());
		} else {
			return super.spaceRemaining(streamID);
		}
	}
	
	// Is there enough vertical room in the currently open column to put another line?
	@Override
	protected boolean overflow(String streamID) {
		// The body is measured against the height left after the top lines and the gap, the same
		// offset drawPage uses for its y.
		if (streamID.equals(body.getStreamID())) {
			// The body starts below the top lines and the gap
			return bodyColumn.height() + columnGap + topLines >= height;
			
		} else {
			// Only column 2 is tested here. A full column 1 is handled inside layoutLine by moving
			// on to column 2.
			return pirushColumn2.height() >= height;
		}
	}

	// Add a line of text to the current column (determined by streamID)
	@Override
	public boolean layoutLine(LayoutData ld) {

		// Where to place the line of text
		TextLine textLine;

		if (ld.streamID.equals(body.getStreamID())) {
			// ---- Body text -----
			addLine(ld, bodyColumn, bodyWidth, 0);

		} else {
			// ---- Commentary -----			
			// First get a line of the appropriate width.
			float lineWidth;
			if (firstColumn) {
				// Outside the band beside the body the pirush takes its full width
				if (pirushColumn1.height() < topLines || pirushColumn1.height() > (bodyColumn.height() + topLines + columnGap)) {
					lineWidth = pirushWide; // (full width)

				} else {
					// Beside the body the pirush is narrowed
					lineWidth = pirushNarrow;
				}

			} else {
				// Same band test as for column 1, applied to column 2's height.
				if (pirushColumn2.height() < topLines || pirushColumn2.height() > (bodyColumn.height() + topLines + columnGap)) {
					lineWidth = pirushWide; // (full width)
	
				} else {
					// Beside the body the pirush is narrowed
					lineWidth = pirushNarrow;
				}
			}

			// Get a line of the width determined above; null if none fits
			textLine = ld.typesetter.createTextLine(ld.index, lineWidth);
			// success is also the value returned for body lines set by addLine.
			success = textLine != null;
			if (!success) {
				return false;
			}

			if (firstColumn) {
				// Align it to the right side of the page
				textLine.x = width - lineWidth;
				pirushColumn1.append(textLine);
				
				if (pirushColumn1.height() >= height) {
					// Column 1 is full: move on to column 2 and retry at full width
					pirushColumn1.removeLast();
					firstColumn = false;
					lineWidth = pirushWide;
					textLine = ld.typesetter.createTextLine(ld.index, lineWidth);
					success = textLine != null;

				} else {
					ld.index += textLine.getLength();
				}
			}

			// Also reached in the same call right after column 1 fills, so the retried line goes
			// into column 2.
			if (!firstColumn) {
				pirushColumn2.append(textLine);
				// If it's too big then take it away
				if (pirushColumn2.height() >= height) {
					// Remove the pirush line...
					pirushColumn2.removeLast();
					// ld.index stays put, so this text begins the pirush on the next page.
					space.put(pirush.getStreamID(), false);
					
				} else {
					ld.index += textLine.getLength();
				}
			}
		}
		
		return success;
	}

	// Make an image for the layed-out page
	@Override
	public PageImage drawPage() {
		PageImage pageImage = new PageImage();

		if (bodyColumn.getLines().size() > 0) {
			// Body text
			bodyColumn.layout();
			StreamImage bodyImage = new StreamImage();
			// The image starts at the first line shown
			TextLine first = bodyColumn.getLines().get(0);
			// Absolute offset in the stream: a paragraph starting at 120 with the line beginning
			// at 15 gives 135.
			bodyImage.start = new TextPointer(body, first.getParagraph().start.getIndex() + first.getBeginIndex());
			for (TextLine textLine : bodyColumn.getLines()) {
				bodyImage.addTextLine(textLine);
			}
			bodyImage.x = document.marginLeft;
			// Matches the offset subtracted in overflow.
			bodyImage.y = document.marginTop + topLines + columnGap;
			pageImage.addStreamImage(bodyImage);
			
			// Title
			StreamImage titleImage = titleBarProvider.titleForPointer(bodyImage.start, width);
			titleImage.x = document.marginLeft;
			// The title y is fixed and not shifted by marginTop.
			titleImage.y = titleHeight;
			pageImage.addStreamImage(titleImage);
		}

		if (pirushColumn1.getLines().size() > 0) {
			// Pirush text
			pirushColumn1.layout();
			StreamImage pirushImage = new StreamImage();
			// The image starts at the first line shown
			TextLine first = pirushColumn1.getLines().get(0);
			pirushImage.start = new TextPointer(pirush, first.getParagraph().start.getIndex() + first.getBeginIndex());
			for (TextLine textLine : pirushColumn1.getLines()) {
				pirushImage.addTextLine(textLine);
			}
			// Column 2 goes into the same image as column 1, which supplies the start pointer.
			// Column 2 lines are drawn only when column 1 has lines.
			pirushColumn2.layout();
			for (TextLine textLine : pirushColumn2.getLines()) {
				pirushImage.addTextLine(textLine);
			}
			pirushImage.x = document.marginLeft;
			pirushImage.y = document.marginTop;
			pageImage.addStreamImage(pirushImage);
		}

		return pageImage;
	}

	@Override
	public void completePage(List<LayoutData> postExchange) {
		
	}

	@Override
	public boolean pirushFill() {
		return true;
	}

	// Drops the pirush lines from the first one whose width no longer matches
	// its position, and resumes layout from there
	@Override
	public void clearPirush(LayoutData ld) {

		// Check all lines
		boolean found = false;
		// Checks each line's specified width against the width its y now calls for. Everything
		// from the first mismatch on is laid out again.
		for (int i = 0; i < pirushColumn1.getLines().size(); i++) {
			TextLine check = pirushColumn1.getLines().get(i);
			
			float expectedWidth;
			if (check.y < topLines || check.y > (bodyColumn.height() + topLines + columnGap)) {
				expectedWidth = pirushWide;
			} else {
				expectedWidth = pirushNarrow;
			}
			
			if (expectedWidth != check.getSpecifiedWidth()) {
				// Resume at that line: its paragraph index in the pirush stream and its offset
				// within that paragraph.
				ld.paragraph = pirush.getBlocks().indexOf(check.getParagraph());
				ld.index = check.getBeginIndex();
				// Remove the rest of the lines
				pirushColumn1.getLines().subList(i, pirushColumn1.getLines().size()).clear();
				found = true;
				break;
			}
		}
		
		// Column 2 is checked only if every column 1 line still fits its position.
		if (!found) {
			for (int i = 0; i < pirushColumn2.getLines().size(); i++) {
				TextLine check = pirushColumn2.getLines().get(i);
				
				float expectedWidth;
				if (check.y < topLines || check.y > (bodyColumn.height() + topLines + columnGap)) {
					expectedWidth = pirushWide;
				} else {
					expectedWidth = pirushNarrow;
				}
				
				if (expectedWidth != check.getSpecifiedWidth()) {
					ld.paragraph = pirush.getBlocks().indexOf(check.getParagraph());
					ld.index = check.getBeginIndex();
					// Remove the rest of the lines
					pirushColumn2.getLines().subList(i, pirushColumn2.getLines().size()).clear();
					// firstColumn is unchanged, so layout resumes in column 2.
					break;
				}
			}

		} else {
			// Column 2 text follows the dropped column 1 lines, so all of it goes and layout
			// restarts in column 1.
			firstColumn = true;
			pirushColumn2.clear();
		}

		// The pirush has room again
		space.put(pirush.getStreamID(), true);
	}
}
