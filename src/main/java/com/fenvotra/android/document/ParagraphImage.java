/*
 * A StreamImage that also carries an end text pointer.
 */
package com.fenvotra.android.document;

import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.display.StreamImage;

public class ParagraphImage extends StreamImage {

	public TextPointer end;	
	
}
