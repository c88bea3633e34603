package com.veltadex.document.engine.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Extends {@link TextTypesetter} to support more advanced layout features, such
 * as images, word-wrapping, justification and so on.
 * </p>
 *
 * @see TextTypesetter
 */
public class AdvancedTextTypesetter extends TextTypesetter {

	/**
	 * <p>
	 * Instantiate a new advanced typesetter instance for the given
	 * paragraph.
	 * 
	 * @param paragraph
	 *            The paragraph to compute layout for.
	 */
	public AdvancedTextTypesetter(Paragraph paragraph) {
		super(paragraph);
	}

	/**
	 * <p>
	 * Measure text and set up the paragraph internal structure for
	 * processing.  First traverses all inline {@link Run}s and breaks
	 * each into logical elements.  In the case of text, this involves
	 * measuring each word, space and newline.  In the case of images,
	 * this involves decoding to an image bitmap and stores the bitmap
	 * along with the required dimensions.
	 */
	@Override
	protected void initializeParagraphData() {
		// Splits each run into maximal spans of one character type. pCount is the paragraph offset
		// of each span's first character.
		elements = new ArrayList<TextElement>();
		int pCount = 0;
		int elementType = TextElement.SPACE;
		int textInlineLength = 0;
		Run inline;
		for (int i = 0; i < paragraph.getInlines().size(); i++) {
			inline = paragraph.getInlines().get(i);
			String line = inline.text;
			textInlineLength = inline.text.length();

			float ascent = inline.format.ascent();
			float descent = inline.format.descent();
			if (textInlineLength != 0) {
				// Runs whose tag contains "img" carry Base64 image data instead of text.
				if (inline.tag == null || inline.tag.contains("img") == false) {
					int startIndex = 0;
					// -1 matches no type, so the first character never extends an earlier span. At
					// j == 0 nothing is emitted.
					elementType = -1;
					for (int j = 0; j < textInlineLength; j++) {
						char c = line.charAt(j);
						int newType;
						if (c == ' ' || c == 0x0092) {
							newType = TextElement.SPACE;
						} else if (c == '\n' || c == 0x3EE) {
							newType = TextElement.NEWLINE;
						} else if (c >= 0x0468 && c <= 0x0471) {
							newType = TextElement.FIXED_SPACE;
						} else {
							newType = TextElement.TEXT;
						}

						// Same-type characters extend the span. Each NEWLINE is its own element,
						// and 0x200B always starts a new element, so a line can break there.
						if (elementType == newType
								&& newType != TextElement.NEWLINE && c != 0x200B) {
							continue;
						}

						// we've reached a new element
						if (j > 0) {
							float[] widths = new float[j - startIndex];
							calculateAdvances(inline, startIndex, j,
									elementType, widths);
							TextElement element = new TextElement(pCount,
									inline, startIndex, j, elementType, widths,
									ascent, descent);
							// minWidth is how far a space span may shrink. E.g. minSpaceWidth 0.2
							// × size 20 × scale 1 × 2 spaces = 8. Spaces not set here keep
							// minWidth 0.
							if (elementType == TextElement.SPACE
									&& inline.format.spaceWidth > 0) {
								element.minWidth = inline.format.minSpaceWidth
										* inline.format.getTextSize()
										* inline.format.getTextScaleX()
										* widths.length;
							}

							if (inline.format.baselineOffset != 0) {
								element.baselineOffset = inline.format.baselineOffset;
							}

							elements.add(element);
							pCount += j - startIndex;
							startIndex = j;
						}

						elementType = newType;
					}

					// The loop only flushes on a type change, so the run's last span is emitted
					// here.
					float[] widths = new float[textInlineLength - startIndex];
					calculateAdvances(inline, startIndex, textInlineLength,
							elementType, widths);
					TextElement element = new TextElement(pCount, inline,
							startIndex, textInlineLength, elementType, widths,
							ascent, descent);
					if (elementType == TextElement.SPACE
							&& inline.format.spaceWidth > 0) {
						element.minWidth = inline.format.minSpaceWidth
								* inline.format.getTextSize()
								* inline.format.getTextScaleX()
								* widths.length;
					}

					if (inline.format.baselineOffset != 0) {
						element.baselineOffset = inline.format.baselineOffset;
					}

					elements.add(element);
					pCount += textInlineLength - startIndex;
				} else {
					// Image size is the decoded size multiplied by the text size and truncated to
					// int. Data that does not decode gives a null bitmap, and the scaling call
					// then fails.
					byte[] decodedByteArray = Base64
							.decode(inline.text, Base64.DEFAULT);
					Bitmap img = BitmapFactory.decodeByteArray(
							decodedByteArray, 0, decodedByteArray.length);
					Bitmap img2 = Bitmap.createScaledBitmap(img,
							(int) (img.getWidth() * inline.format.getTextSize()),
							(int) (img.getHeight() * inline.format.getTextSize()),
							false);

					// One element spans the whole encoded text, so paragraph offsets count Base64
					// characters. The height goes in as descent, with ascent 0.
					TextElement element = new TextElement(pCount, inline, 0,
							textInlineLength, TextElement.IMAGE,
							new float[]{img2.getWidth()}, 0, img2.getHeight());

					element.displayWidth = img2.getWidth();
					element.bitmap = img2;
					elements.add(element);
					pCount += textInlineLength;
				}
			}
		}
	}

	/**
	 * <p>
	 * Calculates widths for the slice of the provided {@link Run} between
	 * the start and end indexes.
	 * 
	 * @param inline
	 *            The run to calculate widths for.
	 * @param startIndex
	 *            Inclusive index of start character.
	 * @param endIndex
	 *            Exclusive index of end character.
	 * @param elementType
	 *            The {@link TextElement} type.
	 * @param widths
	 *            An array with enough to accomodate {@code endIndex - startIndex}
	 *            elements, filled with character widths for from the start index
	 *            to the end index.
	 */
	private void calculateAdvances(Run inline, int startIndex, int endIndex,
			int elementType, float[] widths) {
		// With text size 0 the array stays all zeros, so the span measures 0 wide.
		if (inline.format.getTextSize() != 0) {
			if (elementType == TextElement.FIXED_SPACE) {
				fixedWidths(inline.text, startIndex, endIndex,
						inline.format.getTextSize() * inline.format.getTextScaleX(),
						widths);
			} else if (elementType == TextElement.SPACE
					&& inline.format.spaceWidth > 0) {
				Arrays.fill(widths,
						inline.format.spaceWidth * inline.format.getTextSize()
								* inline.format.getTextScaleX());
			} else {
				inline.format.getTextWidths(inline.text, startIndex, endIndex,
						widths);
			}
		}
	}

	/**
	 * <p>
	 * Create a line from the elements starting at the given paragraph
	 * offset that is no wider than the given width.  Spaces may be
	 * squeezed to make an element fit, and an element that does not fit
	 * is dropped together with the trailing word before it.
	 *
	 * @param paragraphOffset The paragraph offset which may be {@code > 0} if only a
	 * suffix of the paragraph is being laid out.
	 *
	 * @param width The available display width.
	 *
	 * @return The created line or {@code null} if no elements could be added that fit
	 * in the available space.
	 */
	@Override
	public TextLine createTextLine(int paragraphOffset, float width) {
		// -1 means no element at that offset, so no line is made.
		int startingIndex = elementIndexAtParagraphIndex(paragraphOffset);
		if (startingIndex == -1) {
			return null;
		}

		TextLine line = null;
		List<TextElement> lineElements = new ArrayList<>();
		float lineWidth = 0;
		int lineLength = 0;
		for (int i = startingIndex; i < elements.size(); i++) {
			TextElement nextElement = elements.get(i);
			// A newline always ends the line and is kept even if it overflows.
			if (nextElement.type == TextElement.NEWLINE) {
				lineElements.add(nextElement);
				lineWidth += nextElement.width;
				lineLength += nextElement.end - nextElement.start;
				break;
			} else if (nextElement.width + lineWidth <= width
					|| nextElement.type == TextElement.SPACE || shouldSqueeze(
					nextElement, lineElements, lineWidth, width)) {
				lineElements.add(nextElement);
				lineWidth += nextElement.width;
				lineLength += nextElement.end - nextElement.start;
			} else {
				// remove trailing words until the next trailing space
				for (int j = lineElements.size() - 1; j >= 0; j--) {
					if (lineElements.get(j).type != TextElement.SPACE) {
						TextElement element = lineElements.remove(j);
						lineWidth -= element.width;
						lineLength -= element.end - element.start;
					} else {
						break;
					}
				}
				break;
			}
		}

		if (lineElements.size() > 0) {

			// discount trailing space
			for (int i = lineElements.size() - 1; i >= 0; i--) {
				TextElement lineElement = lineElements.get(i);
				if (lineElement.type == TextElement.SPACE
						|| lineElement.type == TextElement.NEWLINE) {
					lineWidth -= lineElement.width;
					lineElement.displayWidth = 0;
				} else {
					break;
				}
			}

			// paragraphOffset + lineLength is where this line ends in the paragraph; it tells the
			// last line apart.
			if (shouldJustify(paragraphOffset + lineLength, width, lineWidth)) {
				justify(lineElements, lineWidth, width);
				lineWidth = width;
			}

			line = new TextLine(paragraph, lineElements, lineLength,
					lineWidth, width);
		}

		return line;
	}

	/**
	 * <p>
	 * Determines if the line should be justified. Always returns
	 * {@code true} for {@link Justification#JUSTIFY_ALL} and {@code false}
	 * for {@link Justification#UNJUSTIFY}.
	 *
	 * Otherwise, justification takes place on all but a paragraph's
	 * last line. The last line is justified only when its remaining space
	 * (halved for "justify" alignment) is within the justification limit.
	 *
	 * @return {@code true} if the line should be justified, {@code false} otherwise
	 *
	 */
	protected boolean shouldJustify(int endIndex, float maxWidth, float lineWidth) {
		if (justification == Justification.JUSTIFY_ALL) {
			return true;
		}

		if (justification == Justification.UNJUSTIFY) {
			return false;
		}

		// Any line ending before the paragraph's end is not the last, so it is justified.
		if (endIndex < paragraph.getLength()) {
			return true;
		}

		float remainingSpace = maxWidth - lineWidth;

		// E.g. maxWidth 300, lineWidth 260: with "justify", 20 is compared with the limit,
		// otherwise 40. textAlign must not be null.
		return this.paragraph.getFormat().textAlign.equals("justify")
				? remainingSpace / 2f <= this.paragraph.getFormat().justificationLimit : remainingSpace <= this.paragraph.getFormat().justificationLimit;
	}

	/*
	 * Checks if the element should be squeezed to fit in this line.
	 */
	private boolean shouldSqueeze(TextElement element,
			List<TextElement> elements, float currentWidth, float maxWidth) {
		// The width if every space so far shrank to its minWidth. E.g. 100 + 30 with two spaces
		// 10→4 gives 118.
		float width = currentWidth + element.width;
		for (TextElement c : elements) {
			if (c.type == TextElement.SPACE) {
				width -= c.width - c.minWidth;
			}
		}

		return width <= maxWidth;
	}

	/*
	 * Gives fixed width for special character specified in widths parameter.
	 */
	private void fixedWidths(String text, int start, int end, float fixedWidth,
			float[] widths) {
		// count fills widths from 0 while i runs from start.
		int count = 0;
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);
			if (c == 0x0468) // 1/6
			{
				widths[count] = 0.1667f * fixedWidth;
			} else if (c == 0x0469) // 1/3
			{
				widths[count] = 0.3333f * fixedWidth;
			} else if (c == 0x046a) // 1/2
			{
				widths[count] = 0.5f * fixedWidth;
			} else if (c == 0x046b) // 1 , em space
			{
				widths[count] = fixedWidth;
			} else if (c == 0x046d) // 1/24
			{
				widths[count] = 0.0416f * fixedWidth;
			} else if (c == 0x046e) // 1/96
			{
				widths[count] = 0.0104167f * fixedWidth;
			} else if (c == 0x046f) // -1/24
			{
				// Negative widths pull the following text back.
				widths[count] = 0f - 0.0416f * fixedWidth;
			} else if (c == 0x0470) // -1/96
			{
				widths[count] = 0f - 0.0104167f * fixedWidth;
			} else if (c == 0x0471) // -1/6
			{
				widths[count] = 0f - 0.1667f * fixedWidth;
			}
			count++;
		}
	}

}
