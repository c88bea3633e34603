/*
 * The minimal line container that AbstractTemplate.addLine appends to and takes lines back from.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.core.TextLine;

public interface Column {
	public void append(TextLine line);
	
	public TextLine removeLast();
	
	public float height();
	
	public TextLine last();

}
