/*
 * Drawer callbacks that give either a top-level index or a child index within a top-level group.
 */
package com.fenvotra.android.interfaces;

public interface TOCListener
{
	void majorChosen( int index );

	void minorChosen( int majorIndex, int minorIndex );
}
