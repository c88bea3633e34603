/*
 * Represents one laid-out line of a paragraph as a list of TextElement pieces from TextTypesetter.
 * It walks those pieces the same way to draw them, to map a touch point to a TextPointer and to
 * map a paragraph index to a rectangle. Each walk starts at x, or at x + width for right-to-left
 * paragraphs, and moves by each element's displayWidth. The line's vertical band runs from y +
 * getAscent() to y + getDescent(), both computed lazily from the elements and then cached.
 */
package com.veltadex.document.engine.core;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.TextPointer;

import java.util.List;

public class TextLine {

	/**
	 * The line origin is not set by the constructor; y acts as the baseline, since text is drawn
	 * at y and the hit box spans ascent above it and descent below it.
	 */
	public float x;
	public float y;

	private Paragraph paragraph;
	private List<TextElement> elements;

	private int length;
	private float width;
	private float specifiedWidth;
	private boolean rtl;

	/**
	 * The values 1.0 and -1.0 mark a value not yet computed; the getters replace them with the
	 * smallest element ascent below 1.0 and the largest element descent above -1.0.
	 */
	private float ascent = 1.0f;
	private float descent = -1.0f;

	public TextLine(Paragraph paragraph, List<TextElement> elements, int length, float width, float specifiedWidth) {
		this.paragraph = paragraph;
		this.elements = elements;
		this.length = length;
		this.width = width;
		this.specifiedWidth = specifiedWidth;

		this.rtl = paragraph.getFormat().direction == LayoutDirection.RTL;
	}

	public void draw(Canvas canvas, float offsetX, float offsetY) {

		float drawY = y + offsetY;
		float drawX = x + offsetX;

		if (rtl) {
			drawX += width;
		}

		for (TextElement element : elements) {
			if (element.type == TextElement.IMAGE) {
				canvas.drawBitmap(element.bitmap, rtl ? drawX - element.displayWidth : drawX, drawY, element.run.format);
			} else if (element.type == TextElement.TEXT) {
				canvas.drawText(element.run.text, element.start, element.end, drawX, drawY + element.baselineOffset, element.run.format);
			}
			// Advancing by displayWidth rather than width lets spaces stretched by justification,
			// or zeroed by line breaking, move the next element.
			if (rtl) {
				drawX -= element.displayWidth;
			} else {
				drawX += element.displayWidth;
			}
		}
	}

	public float getAscent() {
		if (ascent == 1.0f) {
			for (TextElement element : elements) {
				if (element.ascent < ascent) {
					ascent = element.ascent;
				}
			}
		}
		return ascent;
	}

	public float getDescent() {
		if (descent == -1.0f) {
			for (TextElement element : elements) {
				if (element.descent > descent) {
					descent = element.descent;
				}
			}
		}
		return descent;
	}

	public Paragraph getParagraph() {
		return paragraph;
	}

	public int getBeginIndex() {
		return elements.get(0).paragraphIndex;
	}

	public int getLength() {
		return length;
	}

	public float getWidth() {
		return width;
	}
	public float getSpecifiedWidth() {
		return specifiedWidth;
	}

	/**
	 * Comparisons are strict, so a point exactly on an element edge or on the line's top or bottom
	 * hits nothing, and a miss returns null.
	 */
	public TextPointer pointerFromPoint(PointF point) {

		float elementX;

		if (rtl) {
			elementX = x + width;
		} else {
			elementX = x;
		}

		for (TextElement element : elements) {

			if (rtl) {
				if (y + getAscent() < point.y && y + getDescent() > point.y && elementX > point.x && elementX - element.displayWidth < point.x) {
					return pointerForElement(element, elementX - point.x);
				}
				elementX -= element.displayWidth;
			} else {
				if (y + getAscent() < point.y && y + getDescent() > point.y && elementX < point.x && elementX + element.displayWidth > point.x) {
					return pointerForElement(element, point.x - elementX);
				}
				elementX += element.displayWidth;
			}
		}
		return null;
	}

	/**
	 * Example: widths 5, 6, 7 and x = 8 give sums 5 then 11, so the pointer lands on the second
	 * character; an x past all widths lands after the last character.
	 */
	private TextPointer pointerForElement(TextElement element, float x) {
		float soFar = 0.0f;

		for (int i = 0; i < element.widths.length; i++) {

			soFar += element.widths[i];

			if (soFar > x) {
				return new TextPointer(paragraph.start.getStream(), paragraph.start.getIndex() + element.paragraphIndex + i);
			}
		}
		return new TextPointer(paragraph.start.getStream(), paragraph.start.getIndex() + element.paragraphIndex + element.end - element.start);
	}

	/**
	 * Example: an element at paragraph index 10 with widths 4, 5, 6 and index 12 sums 9 before the
	 * character, giving 9 to 15 from the start edge; an index on no element gives an empty rect at
	 * the line's end.
	 */
	public RectF indexBounds(int index) {

		float startX;

		if (rtl) {
			startX = x + width;
		} else {
			startX = x;
		}

		for (TextElement element : elements) {

			if (element.paragraphIndex <= index && element.paragraphIndex + (element.end - element.start) > index) {

				index -= element.paragraphIndex;

				float length = 0;
				// Width of the characters before the index within this element
				for (int i = 0; i < index; i++) {
					length += element.widths[i];
				}
				float leftEdge;
				float rightEdge;
				if (rtl) {
					leftEdge = startX - length - element.widths[index];
					rightEdge = startX - length;
				} else {
					leftEdge = startX + length;
					rightEdge = startX + length + element.widths[index];
				}
				return new RectF(leftEdge, y + getAscent(), rightEdge, y + getDescent());
			}
			if (rtl) {
				startX -= element.displayWidth;
			} else {
				startX += element.displayWidth;
			}
		}
		return new RectF(startX, y + getAscent(), startX, y + getDescent());
	}
}
