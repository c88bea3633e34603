/*
 * Caches up to three rendered page bitmaps keyed by page index, drawing each page through the
 * paginator the first time it is requested. When no slot is free, it reuses a slot that is not
 * showing the viewer's current page. A size change discards every cached bitmap, so pages are
 * redrawn at the new dimensions.
 */
package com.veltadex.document.engine.display;

import android.graphics.Bitmap;

import com.veltadex.document.engine.layout.DocumentPaginator;
import com.veltadex.document.engine.layout.FixedDocumentPaginator;

public class BitmapManager {
	private final int SIZE = 3;
	private DocumentPaginator paginator;
	private DocumentViewer viewer;
	private int width;
	private int height;
	private final Bitmap[] bitmaps = new Bitmap[SIZE];
	private final int[] indexes = new int[SIZE];
	
	public BitmapManager(DocumentPaginator pPaginator, DocumentViewer pViewer) {
		paginator = pPaginator;
		viewer = pViewer;
	}
	
	void setSize(int pWidth, int pHeight) {
		if (width != pWidth || height != pHeight) {
			width = pWidth;
			height = pHeight;
			reset();
		}
	}
	
	Bitmap getBitmap(int index) {
		for (int i = 0; i < SIZE; i++) {
			if (indexes[i] == index)
				return bitmaps[i];
		}
		// A reused slot keeps its existing bitmap object, and the new page is drawn over its old
		// contents.
		int internalIndex = getFreeInternalIndex();
		indexes[internalIndex] = index;
		if (bitmaps[internalIndex] == null) {
			try {
				bitmaps[internalIndex] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError it requests garbage collection twice and retries once; a
				// second failure propagates.
				System.gc();
				System.gc();
				bitmaps[internalIndex] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
		}
		PageImage page = paginator.pageAtIndex(index);
		// Pages from a FixedDocumentPaginator are fitted into the bitmap; other pages are drawn
		// with their own zoom and translate.
		boolean fixedLayout = paginator instanceof FixedDocumentPaginator;
		page.drawOnBitmap(bitmaps[internalIndex], fixedLayout);
		return bitmaps[internalIndex];
	}
	
	void reset() {
		for (int i = 0; i < SIZE; i++) {
			bitmaps[i] = null;
			// -1 marks a slot as empty, and getFreeInternalIndex prefers such slots.
			indexes[i] = -1;
		}
	}
	
	private int getFreeInternalIndex() {
		// If there's an empty slot in the array, then use it
		for (int i = 0; i < SIZE; i++) {
			if (indexes[i] == -1) return i;
		}
		// Otherwise, find any index that's not the current one
		for (int i = 0; i < SIZE; i++) {
			if (indexes[i] != viewer.getCurrentIndex()) return i;
		}
		return -1;
	}
}
