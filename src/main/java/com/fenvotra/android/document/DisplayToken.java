/*
 * Holds one piece of a heading template: literal text or a field name.
 */
package com.fenvotra.android.document;

public class DisplayToken {

	public boolean literal;
	public String text;

}
