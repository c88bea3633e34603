/*
 * Holds one column of text lines, stacking them vertically and later shifting each one sideways
 * for alignment. Each line's y comes from the previous line's y, its paragraph's line height and
 * the spacing between paragraphs. append positions only the new line, while push and pop recompute
 * every y. height reports the last line's y.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.core.TextLine;

import java.util.ArrayList;
import java.util.List;

public class BasicColumn implements Column {
	private List<TextLine> lines;
	private float x;
	
	public BasicColumn(float x) {
		lines = new ArrayList<TextLine>();
		this.x = x;
	}
	
	/**
	 * Runs once all lines are in place: a line with x of 0 takes the column's x, then the slack
	 * between specified and measured width shifts it. With specified 300 and measured 260 the
	 * slack is 40, so centered text moves 20 and right text moves 40. Justified right-to-left text
	 * moves 40 on a paragraph's first line and 20 on later lines.
	 */
	public void layout() {
		for (TextLine line: lines) {
			if (line.x==0) {
				line.x = x;
			}
			float extraAlignmentSpace = line.getSpecifiedWidth() - line.getWidth();
			if (extraAlignmentSpace<=0) {
				continue;
			}
			String textAlign = line.getParagraph().getFormat().textAlign;
			if (textAlign.equals("justify") && line.getParagraph().getFormat().direction == LayoutDirection.RTL) {
				if (line.getBeginIndex()==0) {
					line.x += extraAlignmentSpace;
				} else {
					line.x += (extraAlignmentSpace/2);
				}
			} else if (textAlign.equals("center")) {
				line.x += (extraAlignmentSpace/2);
			} else if (textAlign.equals("right") || textAlign.equals("justifyRight")) {
				line.x += extraAlignmentSpace;
			}
		}
	}
	
	public List<TextLine> getLines() {
		return lines;
	}
	
	public TextLine last() {
		if (lines.size()==0) {
			return null;
		}
		return lines.get(lines.size()-1);
	}
	
	public void append(TextLine line) {
		lines.add(line);
		positionY(lines.size()-1);
	}
	
	public void push(TextLine line) {
		lines.add(0, line);
		calculateY();
	}
	
	public TextLine pop() {
		if (lines.size()>0) {
			TextLine line = lines.remove(0);
			calculateY();
			return line;
		}
		return null;
	}
	
	public TextLine removeLast() {
		if (lines.size()>0) {
			return lines.remove(lines.size()-1);
		}
		return null;
	}
	
	public void clear() {
		lines = new ArrayList<TextLine>();
	}
	
	public float height() {
		if (lines.size()>0) {
			return lines.get(lines.size()-1).y;
		}
		return 0;
	}
	
	/**
	 * Removes the last line only if its paragraph is marked keep-with-next and a next paragraph
	 * exists. Otherwise it returns null and leaves the column unchanged.
	 */
	public TextLine trimKeepWithNext() {
		if (lines.size()==0) {
			return null;
		}
		if (lines.get(lines.size()-1).getParagraph().getFormat().keepWithNext 
			&& lines.get(lines.size()-1).getParagraph().next() != null) {
			return removeLast();
		}
		return null;
	}
	
	/**
	 * Example: previous y 14 and line height 14 give 28. If the paragraph changed, a spaceAfter of
	 * 6 plus a spaceBefore of 4 make it 38. The first line sits at its own line height.
	 */
	private void positionY(int index) {
		TextLine line = lines.get(index);
		if (index>0) {
			TextLine lastLine = lines.get(index-1);
			Paragraph lastBlock = lastLine.getParagraph();
			Paragraph block = line.getParagraph();
			line.y = lastLine.y + block.getFormat().lineHeight;
			if (lastBlock != block) {
				line.y += (lastBlock.getFormat().spaceAfter + block.getFormat().spaceBefore);
			}
		} else {
			line.y = line.getParagraph().getFormat().lineHeight;
		}
	}
	
	@SuppressWarnings("unused")
	private void positionYboxModel(int index) {
		TextLine line = lines.get(index);
		if (index>0) {
			TextLine lastLine = lines.get(index-1);
			Paragraph lastBlock = lastLine.getParagraph();
			Paragraph block = line.getParagraph();
			float blockOffset = calculateOffset(line);
			float lastBlockOffset = calculateOffset(lastLine);
			line.y = lastBlock.getFormat().lineHeight - lastBlockOffset + lastLine.y + blockOffset;
			if (lastBlock != block) {
				line.y += (lastBlock.getFormat().spaceAfter + block.getFormat().spaceBefore);
			}
		} else {
			line.y = calculateOffset(line);
		}
	}
	
	private float calculateOffset(TextLine line) {
		float lineHeight = line.getParagraph().getFormat().lineHeight;
		return lineHeight-((lineHeight - line.getAscent() - line.getDescent())/2);
	}
	
	/**
	 * Recomputes y from the top, which is needed once push or pop changes the first line.
	 */
	private void calculateY() {
		for (int i=0; i<lines.size(); i++) {
			positionY(i);
		}
	}

}
