/*
 * Splits a page's lines between two BasicColumns. Lines go to the first column until it reaches
 * maxHeight, then to the second for the rest of the page. The reported height is the second
 * column's, so it stays 0 while the first column fills. getLines builds the combined list once and
 * returns that same list afterwards.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.core.TextLine;

import java.util.ArrayList;
import java.util.List;

public class DoubleColumn implements Column {
	private BasicColumn column1;
	private BasicColumn column2;
	private float maxHeight;
	private float x2;
	private boolean firstColumn;
	private List<TextLine> allLines;
	
	public DoubleColumn(float x1, float x2, float maxHeight) {
		this.x2 = x2;
		column1 = new BasicColumn(x1);
		column2 = new BasicColumn(x2);
		this.maxHeight = maxHeight;
		firstColumn = true;
	}
	
	/**
	 * Once firstColumn turns false it is never reset, so every later line goes straight to the
	 * second column. Lines pulled back by trimKeepWithNext are each put in front, which keeps
	 * their original order.
	 */
	public void append(TextLine line) {
		if (firstColumn) {
			column1.append(line);
			if (column1.height() < maxHeight) {
				return;
			}
			// first column is full: move the line, and any lines kept with it, to the second column
			column1.removeLast();
			line.x = x2;
			column2.append(line);
			TextLine keepWithNext = column1.trimKeepWithNext();
			while (keepWithNext != null) {
				column2.push(keepWithNext);
				keepWithNext = column1.trimKeepWithNext();
			}
			firstColumn = false;
		} else {
			column2.append(line);
		}
	}
	
	public TextLine removeLast() {
		if (column2.last() != null) {
			return column2.removeLast();
		} else {
			return column1.removeLast();
		}
	}
	
	public TextLine last() {
		if (column2.last() != null) {
			return column2.last();
		} else {
			return column1.last();
		}
	}
	
	public float height() {
		return column2.height();
	}
	
	public void layout() {
		column1.layout();
		column2.layout();
	}
	
	public List<TextLine> getLines() {
		if (allLines == null) {
			allLines = new ArrayList<TextLine>();
			allLines.addAll(column1.getLines());
			allLines.addAll(column2.getLines());
		}
		return allLines;
	}
	
	public TextLine trimKeepWithNext() {
		return column2.trimKeepWithNext();
	}
	
	// moves lines from the end of the first column to the second until both are about equally tall
	public void balance() {
		// Each moved line goes to the top of the second column. If the first column empties, its
		// height drops to 0 and the loop ends. If the second column ends up taller, its top line
		// returns to the first column.
		while (column1.height() > column2.height()) {
			TextLine line = column1.removeLast();
			if (line != null) {
				column2.push(line);
			}
		}
		if (column2.height() > column1.height()) {
			TextLine line = column2.pop();
			column1.append(line);
		}
	}
	
	

}
