/*
 * Breaks a paragraph's runs into measured elements once, then cuts lines from them on demand. Each
 * run becomes either one image element or a series of word, space and line-break elements, each
 * with its paragraph offset and one width per character. createTextLine fills the given width
 * greedily from a requested offset and may stretch spaces to justify. Elements are shared by all
 * lines, so each call rewrites the displayWidth of the elements it takes.
 */
package com.veltadex.document.engine.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.format.TextAlign;

import java.util.ArrayList;
import java.util.List;

public class TextTypesetter {

	/**
	 * UNJUSTIFY leaves spacing alone, JUSTIFY stretches every line except the one reaching the
	 * paragraph end, and JUSTIFY_ALL stretches every line.
	 */
	protected enum Justification {
		JUSTIFY,
		UNJUSTIFY,
		JUSTIFY_ALL
	}

	protected Paragraph paragraph;
	protected List<TextElement> elements;
	protected Justification justification;

	public TextTypesetter(Paragraph paragraph) {
		this.paragraph = paragraph;

		calculateJustification();
		initializeParagraphData();
	}

	private void calculateJustification() {
		String align = paragraph.getFormat().textAlign;
		if (! TextAlign.isJustified(align)) {
			justification = Justification.UNJUSTIFY;
		} else {
			if (align.equals("justifyAll")) {
				justification = Justification.JUSTIFY_ALL;
			} else {
				justification = Justification.JUSTIFY;
			}
		}
	}

	protected void initializeParagraphData() {

		elements = new ArrayList<TextElement>();
		float widths[];
		// Running paragraph index; each element records it at creation, so offsets rise through
		// the list and the binary search below can rely on that.
		int offset = 0;

		for (Run run : paragraph.getInlines()) {
			String text = run.text;
			final int textLength = run.text.length();
			float ascent = run.format.ascent();
			float descent = run.format.descent();

			// The run text is image data; the picture is scaled by the text size, so a 20 by 10
			// image at size 2 becomes 40 by 20, and it hangs below the baseline with ascent 0 and
			// descent equal to its height.
			if (run.tag != null && run.tag.contains("img")) {
				byte[] decodedString = Base64.decode(run.text, Base64.DEFAULT);
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				// Data that is no image keeps its place as a blank one.
				if (decodedByte == null) {
					decodedByte = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				}
				Bitmap scaledDecodedByte = Bitmap.createScaledBitmap(decodedByte, (int) (decodedByte.getWidth() * run.format.getTextSize()),
						(int) (decodedByte.getHeight() * run.format.getTextSize()), false);
				widths = new float[1];
				widths[0] = scaledDecodedByte.getWidth();
				TextElement element = new TextElement(offset, run, 0, textLength, TextElement.IMAGE, widths, 0, scaledDecodedByte.getHeight());
				element.displayWidth = scaledDecodedByte.getWidth();
				element.bitmap = scaledDecodedByte;
				elements.add(element);
				offset += textLength;
			} else {

				int start = 0;
				// -1 matches no class, so the first character always sets type, and the j > 0
				// check keeps an empty element from being emitted before it.
				int type = -1;
				for (int j = 0; j < textLength; j++) {
					char ch = text.charAt(j);

					int newType;
					if (ch == ' ') {
						newType = TextElement.SPACE;
					} else if (ch == '\n') {
						newType = TextElement.NEWLINE;
					} else {
						newType = TextElement.TEXT;
					}

					// A new element starts whenever the character class changes, so "ab  c" yields
					// a word, a space and a word, and each line break is an element of its own.
					if (type != newType || newType == TextElement.NEWLINE) {
						if (j > 0) {
							widths = new float[j - start];
							if (run.format.getTextSize() != 0) {
								run.format.getTextWidths(run.text, start, j, widths);
							}
							TextElement element = new TextElement(offset, run, start, j, type, widths, ascent, descent);
							element.baselineOffset = run.format.baselineOffset;
							elements.add(element);

							offset += j - start;
							start = j;
						}
						type = newType;
					}
				}

				// Flushes the last group; an empty run still adds one zero-length element whose
				// type is -1.
				widths = new float[textLength - start];
				if (run.format.getTextSize() != 0) {
					run.format.getTextWidths(run.text, start, textLength, widths);
				}

				TextElement element = new TextElement(offset, run, start, textLength, type, widths, ascent, descent);
				element.baselineOffset = run.format.baselineOffset;
				elements.add(element);
				offset += textLength - start;
			}
		}
	}

	/**
	 * beginIndex must equal an element's offset, so lines only start on element boundaries; a word
	 * wider than width at the start gives no line and null.
	 */
	public TextLine createTextLine(int beginIndex, float width) {

		int elementIndex = elementIndexAtParagraphIndex(beginIndex);

		if (elementIndex == -1) {
			return null;
		}

		List<TextElement> lineElements = new ArrayList<TextElement>();
		float measuredWidth = 0.0f;
		int length = 0;

		for (; elementIndex < elements.size(); elementIndex++) {

			TextElement element = elements.get(elementIndex);

			// A line break ends the line and counts towards length but is not added to the line,
			// unless the line is blank: then it gives the line its height.
			if (element.type == TextElement.NEWLINE) {
				length += element.end - element.start;
				if (lineElements.isEmpty()) {
					element.displayWidth = 0;
					lineElements.add(element);
				}
				break;

			} else if (measuredWidth + element.width <= width) {
				// Example: width 100 with a 60 word, a 5 space and a 40 word takes totals 60 and
				// 65, then 105 overflows and the line stops before the second word.
				element.displayWidth = element.width;
				lineElements.add(element);
				measuredWidth += element.width;
				length += element.end - element.start;

			} else if (element.type == TextElement.SPACE) {
				// A space that overflows stays on this line with no width, so the next line does
				// not start with it.
				element.displayWidth = 0;
				lineElements.add(element);
				length += element.end - element.start;

			} else {
				break;
			}
		}

		if (lineElements.size() > 0) {
			// A trailing space is dropped from the measured width so that alignment and
			// justification ignore it.
			TextElement lastElement = lineElements.get(lineElements.size() - 1);
			if (lastElement.type == TextElement.SPACE) {
				measuredWidth -= lastElement.displayWidth;
				lastElement.displayWidth = 0;
			}

			if (shouldJustify(beginIndex + length)) {
				justify(lineElements, measuredWidth, width);
				measuredWidth = width;
			}
			return new TextLine(paragraph, lineElements, length, measuredWidth, width);
		}
		return null;
	}

	/**
	 * Exact-match binary search; the second test only passes when index equals the offset, and -1
	 * means the index is not the start of an element.
	 */
	protected int elementIndexAtParagraphIndex(int index) {
		int left = 0;
		int right = elements.size() - 1;
		int center;

		while (left <= right) {
			center = left + (right - left) / 2;
			if (index < elements.get(center).paragraphIndex) {
				right = center - 1;
			} else if (index <= elements.get(center).paragraphIndex) {
				return center;
			} else {
				left = center + 1;
			}
		}
		return -1;
	}

	protected boolean shouldJustify(int endIndex) {
		return (justification == Justification.JUSTIFY_ALL || (justification == Justification.JUSTIFY && (endIndex < paragraph.getLength())));
	}

	/**
	 * Spare width is shared evenly among visible spaces: 100 requested, 80 measured and 4 spaces
	 * add 5 to each; with no spaces nothing changes, though the caller still reports the full
	 * width.
	 */
	protected void justify(List<TextElement> lineElements, float measuredWidth, float requestedWidth) {
		List<TextElement> spaceElements = new ArrayList<TextElement>();

		for (TextElement element : lineElements) {
			if (element.type == TextElement.SPACE && element.displayWidth > 0) {
				spaceElements.add(element);
			}
		}

		if (spaceElements.size() == 0) {
			return;
		}

		float addWidth = (requestedWidth - measuredWidth) / spaceElements.size();

		for (TextElement element : spaceElements) {
			element.displayWidth = element.width + addWidth;
		}
	}
}
