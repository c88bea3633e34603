/*
 * Lays out two sets of decorations onto pages. One set is caller-supplied decorations; the other
 * is highlights built from text ranges. Each decoration becomes DecorationRect entries on the
 * PageImage that holds its range. When either set is replaced or an item is removed, the
 * subclass's clearDecorations wipes every page's entries, then all decorations and then all
 * highlights are reapplied. addDecoration only applies the new item. Paints are cached by colour
 * and shared by every rectangle of that colour.
 */
package com.veltadex.document.engine.layout;

import android.graphics.Paint;
import android.graphics.RectF;

import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.display.Decoration;
import com.veltadex.document.engine.display.DecorationRect;
import com.veltadex.document.engine.display.PageImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDocumentPaginator implements DocumentPaginator {

	/**
	 * setDecorations stores the caller's list itself, so later addDecoration and removeDecoration
	 * calls change that same list.
	 */
	private List<Decoration> decorations = new ArrayList<Decoration>();
	private List<Decoration> highlights = new ArrayList<Decoration>();
	/**
	 * Keyed by the colour int and never emptied, so each distinct colour gets one Paint for the
	 * paginator's lifetime.
	 */
	private Map<Integer, Paint> paintCache = new HashMap<Integer, Paint>();
	
	@Override
	public void addDecoration(Decoration decoration) {
		decorations.add(decoration);
		// Only the new decoration is applied; rectangles already on pages stay, so nothing is
		// cleared here.
		updateDecoration(decoration);
	}

	@Override
	public void setDecorations(List<Decoration> decorations) {
		this.decorations = decorations;
		updateDecorations();
	}

	@Override
	public void removeDecoration(Decoration decoration) {
		decorations.remove(decoration);
		updateDecorations();
	}

	@Override
	public void setHighlightedRanges(List<TextRange> ranges, int color) {
		// A fresh list replaces the old highlights, so each call sets the complete highlight set
		// rather than adding to it.
		highlights = new ArrayList<Decoration>();
		
		for (TextRange range : ranges) {
			Decoration decoration = new Decoration();
			decoration.range = range;
			decoration.color = color;
			// Highlights draw the full line bounds of the range.
			decoration.type = Decoration.TYPE_HIGHLIGHT;
			
			highlights.add(decoration);
		}
		
		updateDecorations();
	}

	@Override
	public void clearHighlightedRanges() {
		highlights = new ArrayList<Decoration>();
		updateDecorations();
	}
	
	protected void updateDecorations() {
		// Pages must be emptied first, or reapplying every decoration would stack duplicate
		// rectangles.
		clearDecorations();
		
		for (Decoration deco : decorations) {
			updateDecoration(deco);
		}
		
		for (Decoration highlight : highlights) {
			updateDecoration(highlight);
		}
	}
	
	private void updateDecoration(Decoration decoration) {
		// Both ends are resolved to pages; comparing the two objects by identity tells whether the
		// range stays on one page.
		PageImage startPage = pageAtPointer(decoration.range.getStart());
		PageImage endPage = pageAtPointer(decoration.range.getEnd());
		
		// Ranges that span multiple pages are not decorated.
		if (startPage != endPage)
			return;
		
		List<RectF> rectList = startPage.rangeBounds(decoration.range);
		
		Paint p = paintCache.get(decoration.color);
		if (p == null) {
			p = new Paint();
			p.setColor(decoration.color);
			
			paintCache.put(decoration.color, p);
		}
		
		for (RectF rect : rectList) {
			DecorationRect deco = new DecorationRect();
			
			// An underline is a thin bar along the bottom of the range.
			if (decoration.type == Decoration.TYPE_UNDERLINE) {
				// With a range rectangle whose bottom is 120, the underline spans y 118 to 120
				// across the same width.
				rect = new RectF(rect.left, rect.bottom - 2, rect.right, rect.bottom);
			}
			
			deco.bounds = rect;
			deco.paint = p;

			// The list is created lazily because clearDecorations resets it to null.
			if (startPage.decorations == null)
				startPage.decorations = new ArrayList<DecorationRect>();
			
			startPage.decorations.add(deco);
		}
	}
	
	protected abstract void clearDecorations();
}
