/*
 * Mutable cursor shared by manager and template: paragraph, offset within it, and its typesetter.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.core.TextTypesetter;

public class LayoutData {
	public String streamID;
	public int paragraph;
	public int index;
	public TextTypesetter typesetter;

}
