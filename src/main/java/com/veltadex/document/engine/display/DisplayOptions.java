/*
 * Initial view settings: zoom starts at 1 and position starts as null.
 */
package com.veltadex.document.engine.display;

import com.veltadex.document.engine.TextPointer;

public class DisplayOptions {
	public float initialZoom;
 	public TextPointer initialPosition;
 	
 	public DisplayOptions() {
 		initialZoom = 1f;
 	}
}
