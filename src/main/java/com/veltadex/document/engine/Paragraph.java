/*
 * A block of formatted runs inside a stream, with a start pointer, tag, format and attributes. It
 * derives its length and text from its runs and finds its neighbours through the block list of its
 * start pointer's stream.
 */
package com.veltadex.document.engine;

import android.graphics.Color;

import com.veltadex.document.engine.format.ParagraphFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Paragraph {

	public Map<String, String> attributes = new HashMap<>();
	public TextPointer start;
	private String tag;
	private List<Run> inlines = new ArrayList<Run>();
	private ParagraphFormat format;
	private int length = 0;
	private String text = "";
	private int index = -1;

	public List<Run> getInlines() {
		return inlines;
	}
	
	public String getTag(){
		return tag;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}

	/**
	 * Summed on first use and cached while nonzero, so later run changes are not reflected.
	 */
	public int getLength() {
		if (length == 0) {
			for (Run run : inlines) {
				length += run.text.length();
			}
		}

		return length;
	}

	/**
	 * Built once and cached unless empty, like getLength.
	 */
	public String getText() {
		if (text.length() == 0) {
			StringBuilder sb = new StringBuilder();
			for (Run run : inlines) {
				sb.append(run.text);
			}

			text = sb.toString();
		}

		return text;
	}

	/**
	 * Keeps runs coloured exactly black and replaces each other character with a space, so offsets
	 * match getText.
	 */
	public String getVisibleText() {
		StringBuilder sb = new StringBuilder();
		for (Run run : inlines) {
			if (run.format.getColor() == Color.BLACK) {
				sb.append(run.text);
			} else {
				for (int i = 0; i < run.text.length(); i++) {
					sb.append(' ');
				}
			}
		}

		return sb.toString();
	}

	public ParagraphFormat getFormat() {
		return format;
	}

	public void setFormat(ParagraphFormat format) {
		this.format = format;
	}

	/**
	 * The paragraph's position in the stream is looked up once and cached; next and previous
	 * return null at the list's ends.
	 */
	public Paragraph next() {
		if (index == -1) {
			index = start.getStream().getBlocks().indexOf(this);
		}
		if (start.getStream().getBlocks().size() > index + 1) {
			return start.getStream().getBlocks().get(index + 1);
		}

		return null;
	}

	public Paragraph previous() {
		if (index == -1) {
			index = start.getStream().getBlocks().indexOf(this);
		}

		if (index > 0) {
			return start.getStream().getBlocks().get(index - 1);
		}

		return null;
	}
}
