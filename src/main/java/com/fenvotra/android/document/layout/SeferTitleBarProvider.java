package com.fenvotra.android.document.layout;

import android.content.Context;

import com.fenvotra.android.document.PositionFlowDocument;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.tools.SeferHelper;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.core.TextTypesetter;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.format.DocumentFormatter;

/**
 * Builds the title-bar image for a page: a centred heading looked up from the page's start
 * pointer, with side titles taken from the document's title at either end. The constructor splits
 * the title once into right and left parts according to the title style. Each titleForPointer call
 * then typesets fresh one-line paragraphs through the document's first formatter and sets them on
 * a shared line.
 */
class SeferTitleBarProvider {

	private String title, titleStyle, leftTitle, rightTitle;
	private Stream titleStream;
	private Sefer sefer;
	private DocumentFormatter documentFormatter;
	
	SeferTitleBarProvider(Context context, Sefer s) {
		// The metadata must hold titleStyle, since splitTitle and titleForPointer call equals on
		// it.
		titleStyle = s.getDocument().metadata.get("titleStyle");
		title = s.getDocument().metadata.get("title");
		documentFormatter = ((PositionFlowDocument) s.getDocument()).formatters.get(0);
		splitTitle();
		sefer = s;
		titleStream = new Stream();
		titleStream.setStreamID("title");
	}

	// Make an image for the title bar of the page: the heading in the middle
	// and the side titles at each end
	StreamImage titleForPointer(TextPointer start, float width) {
		String title = titleStringForPointer(start);
		
		StreamImage streamImage = new StreamImage();
		// The title image always starts at offset 0 of its own stream, the one created in the
		// constructor.
		streamImage.start = new TextPointer(titleStream, 0);
		TextLine pageHeader = createTextLine(title, width, "tsub");

		// If there's anything there at all
		if (pageHeader == null) {
			return streamImage;
		}
		
		// Center the title and set it at the fixed location
		pageHeader.x = (width - pageHeader.getWidth()) / 2;
		// The heading and both side titles share this y, the heading paragraph's line height, so
		// they sit on one line.
		float top = pageHeader.getParagraph().getFormat().lineHeight;
		pageHeader.y = top;
		
		// The side titles; nothing is drawn unless both fit
		TextLine rightXref = createTextLine(rightTitle, width);
		TextLine leftXref = createTextLine(leftTitle, width);
		if (rightXref == null || leftXref == null) {
			return streamImage;
		}

		// Center each side title in the space beside the heading
		float pageHeaderLeft = pageHeader.x;
		float pageHeaderRight = pageHeader.x + pageHeader.getWidth();
		if (titleStyle.equals("Condensed")) {
			rightXref.x = (width - rightXref.getWidth()) / 2;
		} else {
			// Centres the right title in the space to the right of the heading. With width 300 and
			// a 100-wide heading at x 100 ending at 200, a 40-wide title gets (300 - 200 - 40) / 2
			// + 200 = 230. Condensed instead centres it across the full width.
			rightXref.x = (width - pageHeaderRight - rightXref.getWidth()) / 2 + pageHeaderRight;
		}
		// Centres the left title between x 0 and the heading's left edge.
		leftXref.x = (pageHeaderLeft - leftXref.getWidth()) / 2;
		leftXref.y = top;
		rightXref.y = top;
		streamImage.addTextLine(rightXref);
		streamImage.addTextLine(leftXref);
		streamImage.addTextLine(pageHeader);

		return streamImage;
	}

	private TextLine createTextLine(String text, float width) {
		return createTextLine(text, width, null);
	}

	private TextLine createTextLine(String text, float width, String tag) {
		Paragraph paragraph = new Paragraph();
		Run run = new Run(text);
		paragraph.setTag("title");
		run.tag = tag;
		paragraph.getInlines().add(run);
		// The paragraph is tagged title, and the run tag is tsub for the heading or null for side
		// titles, before the formatter runs.
		documentFormatter.formatParagraph(paragraph);
		TextTypesetter typesetter = new TextTypesetter(paragraph);
		// Only the first line at the given width is returned, so any text that does not fit is
		// dropped. A null result makes titleForPointer return early.
		return typesetter.createTextLine(0, width);
	}
	
	private void splitTitle() {
		if (titleStyle.equals("None") || titleStyle.equals("Integrated")) {
			// No side titles
			rightTitle = "";
			leftTitle = "";
			
		} else if (titleStyle.equals("Condensed")) {
			rightTitle = title;
			leftTitle = "";
			
		} else {
			// Split the title's words between the two side titles
			String[] words = title.split(" ");
			if (words.length == 1) {
				rightTitle = title;
				leftTitle = "";
			} else if (words.length == 2) {
				rightTitle = words[0];
				leftTitle = words[1];
			} else if (words.length == 3) {
				// The middle word appears on both sides, so in effect this compares the first and
				// last words. For "ab cde f", 2 + 3 = 5 is at least 3 + 1 = 4, giving right "ab"
				// and left "cde f".
				if ((words[0].length() + words[1].length()) >= (words[1].length() + words[2].length())) {
					rightTitle = words[0];
					leftTitle = words[1] + " " + words[2];
				} else {
					rightTitle = words[0] + " " + words[1];
					leftTitle = words[2];
				}				
			} else {
				rightTitle = words[0] + " " + words[1];
				// With four or more words, the first two go right and the rest go left, skipping
				// one separator. For "a b c d", right is "a b" and substring(4) gives "c d".
				leftTitle = title.substring(rightTitle.length() + 1);
			}
		}
	}

	private String titleStringForPointer(TextPointer start) {
		if (titleStyle.equals("Integrated")) {
			// Integrated has no side titles, so the book title is joined to the heading instead.
			return title + " " + SeferHelper.getHeading(sefer, start);
		} else {
			return SeferHelper.getHeading(sefer, start);				
		}
	}
}
