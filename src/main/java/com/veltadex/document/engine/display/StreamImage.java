/*
 * Holds text lines positioned relative to an origin (x, y) and starting at pointer start, and
 * draws each line offset by that origin.
 */
package com.veltadex.document.engine.display;

import android.graphics.Canvas;

import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.TextLine;

import java.util.ArrayList;
import java.util.List;

public class StreamImage {
	public float x, y;
	public TextPointer start;
	private List<TextLine> lines = new ArrayList<>();
	
	public void addTextLine(TextLine line) {
		lines.add(line);
	}
	
	public TextLine getTextLineAt(int index) {
		return lines.get(index);
	}
	
	public List<TextLine> getLines() {
		return lines;
	}
	
	public int numLines() {
		return lines.size();
	}
	
	public void draw(Canvas canvas) {
		for (TextLine line : lines) {
			line.draw(canvas, x, y);
		}
		
	}
	
	/**
	 * Origin y plus the largest line y; line heights are not added, and with no lines the result
	 * is y.
	 */
	public float bottom() {
		float bottom = 0;
		for (TextLine line : lines) {
			if (line.y > bottom) {
				bottom = line.y;
			}
		}
		return y + bottom;
	}
	
	/**
	 * Origin x plus the furthest line right edge, floored at zero offset.
	 */
	public float right() {
		float right = 0;
		for (TextLine line : lines) {
			if (line.x + line.getWidth() > right) {
				right = line.x + line.getWidth();
			}
		}
		return x + right;
	}
}
