/*
 * Contract for a view that shows a Document. Pages are addressed by index or by text pointer, zoom
 * has a settable maximum, and callers register listeners for range selection, taps, decoration
 * picks and page changes. BitmapManager relies on getCurrentIndex to avoid evicting the page on
 * screen.
 */
package com.veltadex.document.engine.display;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;

import java.util.List;

public interface DocumentViewer {	
	public void setDocument(Document doc, DisplayOptions options);
	public void setZoom(float zoomFactor);
	public void setMaxZoom(float maxZoom);
	public void goToPageAtIndex(int index);
	public void goToPageAtPointer(TextPointer pointer);
	public int getCurrentIndex();
	public TextPointer getCurrentTextPointer();
	public void setRangeSelectedListener(OnTextRangeSelectedListener listener);
	public void setRangeTappedListener(OnTextRangeTappedListener listener);
	public void setDecorationSelectedListener(OnDecorationSelectedListener listener);
	public void setIndexChangedListener(OnIndexChangedListener listener);
	/**
	 * All ranges passed in one call share the single given color.
	 */
	public void setHighlightedRanges(List<TextRange> ranges, int color);
	public void clearHighlightedRanges();
	public void endSelection();
	public void setTouchEnabled(boolean value);
	public void addDecoration(Decoration annotation);
	public void removeDecoration(Decoration a);
	public TextRange getSelection();
	
	public interface OnTextRangeSelectedListener {
		void onRangeSelected(TextRange range);
	}
	public interface OnTextRangeTappedListener {
		void onRangeTapped(TextRange range);
	}
	public interface OnDecorationSelectedListener {
		/**
		 * Receives both the decoration that was picked and a text range.
		 */
		void onDecorationSelected(Decoration annotation, TextRange range);
	}
	public interface OnIndexChangedListener {
		void onIndexChanged(int newIndex);
	}
}
