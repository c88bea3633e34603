/*
 * Text layout direction; Document defaults to RTL.
 */
package com.veltadex.document.engine.core;

public enum LayoutDirection {
	LTR, RTL
}
