/*
 * Callbacks for showing a list of matched text ranges and for moving to one text position.
 */
package com.fenvotra.android.presenters;

import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;

import java.util.List;

public interface DrawerListener
{

	public void displaySearchResults( List<TextRange> results );

	public void jumpToPointer( TextPointer pointer );

}
