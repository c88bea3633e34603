/*
 * A position in a stream: a paragraph index and an offset within that paragraph.
 */
package com.veltadex.document.engine.layout.flow;

public class Break {
	public int paragraph;
	public int index;
	
	public Break() {
		paragraph = 0;
		index = 0;
	}
	
	public Break(int paragraph, int index) {
		this.paragraph = paragraph;
		this.index = index;
	}

}
