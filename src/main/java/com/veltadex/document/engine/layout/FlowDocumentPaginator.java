/*
 * Paginates reflowable documents incrementally. Each arrangePage call stores the current
 * BreakRecord, has the LayoutManager format one page in the zoom-adjusted area, and takes the next
 * BreakRecord; null means the document is used up. A background thread keeps arranging pages with
 * a 100 ms pause between them. Lookups by index or pointer arrange further pages on the calling
 * thread until the wanted page exists. Setting the document, size or zoom throws away all pages
 * and restarts the thread.
 */
package com.veltadex.document.engine.layout;

import android.os.Process;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;
import com.veltadex.document.engine.layout.flow.Break;
import com.veltadex.document.engine.layout.flow.BreakRecord;
import com.veltadex.document.engine.layout.flow.LayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides layout for reflowable documents.
 */
public class FlowDocumentPaginator extends BaseDocumentPaginator {
	
	protected FlowDocument document;
	protected LayoutManager layoutManager;
	
	/**
	 * Grows in step with pages, so breaks.get(i) is the record page i was formatted from.
	 */
	protected List<BreakRecord> breaks;
	protected List<PageImage> pages;
	/**
	 * Start record for the next page to arrange; null once the LayoutManager has no further break.
	 */
	protected BreakRecord currentRecord;
	
	/**
	 * Defaults used until setSize is called.
	 */
	protected float width = 350;
	protected float height = 600;
	protected float zoom = 1;
	private Thread backgroundPaginator;
	
	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public void setDocument(Document document) {
		this.document = (FlowDocument)document;
		layoutManager = this.document.getLayoutManager();
		layoutManager.setDocument(this.document);
		
		initializeDocument();
	}

	@Override
	public PageImage pageAtPointer(TextPointer pointer) {
		if (!pointer.isValid())
			return null;
		
		int pageIndex = pageIndexAtPointer(pointer);
		if (pageIndex > -1)
			return pages.get(pageIndex);
		
		// Pages are arranged on this thread until one is found to hold the pointer, or layout runs
		// out.
		while (currentRecord != null) {
			arrangePage();
			pageIndex = pageIndexAtPointer(pointer);
			
			if (pageIndex > -1)
				return pages.get(pageIndex);
		}
		
		// pageIndexAtPointer can only place a pointer on a page that has a following page, so a
		// pointer on the final page ends up here.
		return pages.get(breaks.size() - 1);
	}

	@Override
	public PageImage pageAtIndex(int index) {
		if (index < 0)
			return null;
		
		paginateUntil(index);
		// Null when the document has fewer pages than the index asks for.
		return (index < pages.size()) ? pages.get(index) : null;
	}
	
	@Override
	public int indexAtPointer(TextPointer pointer) {
		int pageIndex = pageIndexAtPointer(pointer);
		if (pageIndex > -1)
			return pageIndex;
		
		while (currentRecord != null) {
			arrangePage();
			pageIndex = pageIndexAtPointer(pointer);
			
			if (pageIndex > -1)
				return pageIndex;
		}
		
		// Same last-page fallback as pageAtPointer, for pointers on the final page.
		return breaks.size() - 1;
	}

	@Override
	public TextPointer pointerAtPageIndex(int index) {
		return pointerAtPage(index);
	}

	public void setSize(float width, float height) {
		// An unchanged size keeps the existing pages instead of restarting pagination.
		if (this.width == width && this.height == height)
			return;
		
		this.width = width;
		this.height = height;
		
		if (document != null)
			initializeDocument();
	}
	
	public void setZoom(float zoom) {
		if (this.zoom == zoom)
			return;
		
		this.zoom = zoom;
		
		if (document != null)
			initializeDocument();
	}
	
	/**
	 * Synchronized with arrangePage, so a reset waits for any page in progress before replacing
	 * the lists.
	 */
	private synchronized void initializeDocument() {
		// An interrupt only lands while the thread sleeps, which ends it. The lists are then
		// replaced, under the lock, so a page being arranged is finished first.
		if (backgroundPaginator != null && backgroundPaginator.isAlive())
			backgroundPaginator.interrupt();

		// A new BreakRecord sized by the document's stream count is the start record of the first
		// page.
		currentRecord = new BreakRecord(document.streamCount());
		pages = new ArrayList<PageImage>();
		breaks = new ArrayList<BreakRecord>();
		
		paginateAsync();
		// The new page list is empty; reapplying lets pageAtPointer arrange the pages each
		// decoration needs.
		updateDecorations();
	}
	
	private synchronized TextPointer pointerAtPage(int pageIndex) {
		// Makes sure a break record exists for pageIndex before it is read.
		paginateUntil(pageIndex);
		BreakRecord record = breaks.get(pageIndex);
		Stream stream = document.getStreamByIndex(0);
		
		Break breakValue = record.getBreaks().get(0);
		
		// A break past the last block falls back to the previous page's break.
		if (breakValue.paragraph >= stream.getBlocks().size() && pageIndex > 0) {
			record = breaks.get(pageIndex - 1);
			breakValue = record.getBreaks().get(0);
		}
		
		Paragraph target = stream.getBlocks().get(breakValue.paragraph);
		
		// The pointer is the paragraph's start index plus the break's offset; for example 1200 +
		// 35 gives 1235.
		return new TextPointer(stream, target.start.getIndex() + breakValue.index);
	}
	
	private int pageIndexAtPointer(TextPointer pointer) {
		// Starts at page 1 because a pointer is placed on page i - 1 once page i starts after it.
		// With pages starting at 0, 300 and 600, pointer 450 stops at i = 2 and returns 1.
		int i = 1;
		
		while (i < pages.size()) {
			PageImage page = pages.get(i);
			
			StreamImage streamImage = page.imageForPointer(pointer);
			if (streamImage != null) {
				// XXX are pointers comparable in terms of document
				// offset, rather than their index within a stream?
				if (streamImage.start.getIndex() > pointer.getIndex())
					return i - 1;
			}
			
			i++;
		}
		
		return -1;
	}
	
	private void paginateUntil(int pageIndex) {
		// Stops when layout is exhausted or the requested page already exists.
		while (currentRecord != null) {
			if (pageIndex >= pages.size())
				arrangePage();
			else break;
		}
	}
	
	protected synchronized void arrangePage() {
		if (currentRecord == null)
			return;
		
		// The record is added before formatting so breaks and pages keep the same indexes.
		breaks.add(currentRecord);
		
		// When zoomed, the size of the room for layout is not the full size
		// of the view. To make space in the layout for zoomed text, the room
		// must be full size / zoom level.
		float layoutW = width / zoom - (document.marginLeft + document.marginRight);
		// With width 350, zoom 2 and side margins of 20 and 20, pages are laid out 135 units wide.
		float layoutH = height / zoom - (document.marginTop + document.marginBottom);
		
		PageImage pageImage = layoutManager.formatPage(currentRecord, layoutW, layoutH);
		pageImage.zoomFactor = zoom;
		pages.add(pageImage);
		
		// Null when the formatted page reached the end of the document, which stops every
		// pagination loop.
		currentRecord = layoutManager.breakRecord();
	}
	
	private void paginateAsync() {
		backgroundPaginator = new Thread() {
			@Override
			public void run() {
				// Background priority keeps pagination from competing with the UI thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				
				while (currentRecord != null) {
					arrangePage();
					
					try {
						// The pause gives foreground lookups a chance at the lock; an interrupt
						// from initializeDocument ends the thread here.
						sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		
		backgroundPaginator.start();
	}
	
	@Override
	protected void clearDecorations() {
		// Only pages arranged so far are cleared; later pages are created without decorations.
		for (PageImage page : pages) {
			page.decorations = null;
		}
	}
}
