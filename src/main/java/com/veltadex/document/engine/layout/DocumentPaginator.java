package com.veltadex.document.engine.layout;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.display.Decoration;
import com.veltadex.document.engine.display.PageImage;

import java.util.List;

/**
 * This is the base document layout and page generation interface.  A paginator renders a document and its individual
 * pages, using methods specific to a particular document type.  Document layout is triggered by calls to pageAtPointer
 * and pageAtIndex.
 */
public interface DocumentPaginator {
	
	public Document getDocument();
	public void setDocument(Document document);
	
	/**
	 * Looking up a page can trigger layout of that page and of the pages before it.
	 */
	public PageImage pageAtPointer(TextPointer pointer);
	public PageImage pageAtIndex(int index);
	
	public int indexAtPointer(TextPointer pointer);
	public TextPointer pointerAtPageIndex(int index);
	
	/**
	 * Decorations persist across relayout. Highlights are replaced as a whole set, and all share
	 * one color.
	 */
	public void addDecoration(Decoration decoration);
	public void setDecorations(List<Decoration> decorations);
	public void removeDecoration(Decoration decoration);
	
	public void setHighlightedRanges(List<TextRange> ranges, int color);
	public void clearHighlightedRanges();
}
