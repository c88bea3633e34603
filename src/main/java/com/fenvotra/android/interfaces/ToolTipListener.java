/*
 * Six callbacks with no arguments, one for each action a text tooltip offers.
 */
package com.fenvotra.android.interfaces;

public interface ToolTipListener
{
	void copyTapped();

	void highlightTapped();

	void underlineTapped();

	void dictionaryTapped();

	void bookmarkTapped();

	void noteTapped();
}
