/*
 * A pair of pointers into one stream; text and containment checks go through the start pointer's
 * stream.
 */
package com.veltadex.document.engine;

public class TextRange {
	private TextPointer start;
	private TextPointer end;

	public TextRange(TextPointer start, TextPointer end) {
		// Streams are compared by reference.
		if (start.getStream() != end.getStream()) {
			throw new IllegalArgumentException();
		}

		this.start = start;
		this.end = end;
	}

	public TextPointer getStart() {
		return start;
	}

	public TextPointer getEnd() {
		return end;
	}
	
	public String text(){
		return start.getStream().text(start.getIndex(), end.getIndex());
	}
	
	/**
	 * Both ends are inclusive.
	 */
	public boolean contains(TextPointer pointer){
		return pointer.getStream() == start.getStream() && 
				pointer.getIndex() >= start.getIndex() &&
				pointer.getIndex() <= end.getIndex();
	}
}
