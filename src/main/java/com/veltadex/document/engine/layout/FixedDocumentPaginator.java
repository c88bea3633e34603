/*
 * Lays out fixed-page documents one page at a time on demand and caches each PageImage by page
 * index. A page's named streams are each typeset paragraph by paragraph. Optional paragraph
 * attributes "x", "y" and "w" give a start position and line width. The running y field carries
 * vertical position between paragraphs of one stream and is reset for each stream. Mapping between
 * pointers and page indexes is left to the FixedDocument.
 */
package com.veltadex.document.engine.layout;

import android.util.SparseArray;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.Page;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.core.AdvancedTextTypesetter;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.core.TextTypesetter;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;

import java.util.List;

/**
 * This class provides fixed-page document layout.
 */
public class FixedDocumentPaginator extends BaseDocumentPaginator {

	private FixedDocument document;
	/**
	 * Entries are added once per laid-out page and never removed, so a page is typeset at most
	 * once while cached.
	 */
	private SparseArray<PageImage> pageCache;
	/**
	 * Vertical position shared by layoutStream and layoutParagraph; it holds the bottom of the
	 * content laid out so far in the current stream.
	 */
	private float y;
	
	public FixedDocumentPaginator() {
		super();
		
		pageCache = new SparseArray<PageImage>();
	}
	
	@Override
	public Document getDocument() {
		return document;
	}

	@Override
	public void setDocument(Document document) {
		// Any document that is not a FixedDocument fails here with a ClassCastException.
		this.document = (FixedDocument)document;
	}

	@Override
	public PageImage pageAtPointer(TextPointer pointer) {
		// A null or invalid pointer yields no page instead of a lookup.
		if (pointer == null || !pointer.isValid())
			return null;
		
		int index = document.pageIndexAtPointer(pointer);
		return getPageImage(index);
	}

	@Override
	public PageImage pageAtIndex(int index) {
		// Out-of-range indexes return null without triggering layout.
		if (index >= 0 && index < document.pageCount())
			return getPageImage(index);
		else
			return null;
	}

	@Override
	public int indexAtPointer(TextPointer pointer) {
		return document.pageIndexAtPointer(pointer);
	}

	@Override
	public TextPointer pointerAtPageIndex(int index) {
		return document.pointerAtPageIndex(index);
	}
	
	private PageImage getPageImage(int index) {
		// SparseArray.get returns null for an absent key, which sends the index to layout.
		PageImage pageImage = pageCache.get(index);
		
		if (pageImage != null)
			return pageImage;
		else
			return layoutPage(index);
	}
	
	private synchronized PageImage layoutPage(int index) {
		Page page = document.getPageStreams(index);
		PageImage pageImage = new PageImage();
		
		for (String streamName : page.streamNames()) {
			layoutStream(page.getStream(streamName), pageImage);
		}

		pageImage.zoomFactor = 0;
		// Source size is the laid-out content size plus the right and bottom margins.
		pageImage.sourceWidth = pageImage.getWidth() + document.marginRight;
		pageImage.sourceHeight = pageImage.getHeight() + document.marginBottom;
		
		pageCache.put(index, pageImage);
		return pageImage;
	}
	
	private void layoutStream(List<Paragraph> stream, PageImage pageImage) {
		// An empty stream adds no StreamImage to the page.
		if (stream.size() == 0)
			return;
		
		// Each stream starts at its own top; without this reset a second stream would continue
		// below the first.
		y = 0;
		StreamImage streamImage = new StreamImage();
		streamImage.start = stream.get(0).start;
		
		for (Paragraph paragraph : stream) {
			layoutParagraph(paragraph, streamImage);
		}
		
		// Document margins apply to all content in the stream.
		streamImage.x = document.marginLeft;
		// Lines are positioned relative to the stream, so the margins are applied once here
		// through the stream's offset.
		streamImage.y = document.marginTop;
		
		pageImage.addStreamImage(streamImage);
	}
	
	private void layoutParagraph(Paragraph paragraph, StreamImage streamImage) {
		TextTypesetter typesetter = document.useAdvancedLayout ? 
				new AdvancedTextTypesetter(paragraph) : new TextTypesetter(paragraph);
		
		// A ystart of -1 means "no y attribute": any negative value keeps the running y. A width
		// of 0 is passed when "w" is absent.
		float xstart = 0, ystart = -1, width = 0;
		
		if (paragraph.attributes.containsKey("x"))
			xstart = Float.parseFloat(paragraph.attributes.get("x"));
		
		if (paragraph.attributes.containsKey("y"))
			ystart = Float.parseFloat(paragraph.attributes.get("y"));
		
		if (paragraph.attributes.containsKey("w"))
			width = Float.parseFloat(paragraph.attributes.get("w"));
		
		// An explicit "y" of 200 moves this paragraph to 200 no matter where the previous one
		// ended; without it the paragraph continues below its predecessor.
		if (ystart >= 0)
			y = ystart;
		
		y += paragraph.getFormat().spaceBefore;
		
		int paragraphIndex = 0;
		int paragraphLength = paragraph.getLength();
		
		// Lines are consumed by their lengths until the paragraph is used up; a null line from the
		// typesetter ends the paragraph early.
		while (paragraphIndex < paragraphLength) {
			TextLine textLine = typesetter.createTextLine(paragraphIndex, width);
			if (textLine == null)
				break;
			
			textLine.x = xstart;
			
			// The slack between specified and actual line width shifts the line. With 300 and 240,
			// right alignment adds 60, and any other non-left alignment adds 30 to centre it.
			// Images are never centred.
			if (paragraph.getFormat().textAlign.equals("right") || paragraph.getFormat().textAlign.equals("justifyRight")) {
				textLine.x += (textLine.getSpecifiedWidth() - textLine.getWidth());
			} else if (!paragraph.getFormat().textAlign.equals("left") && !paragraph.getFormat().textAlign.equals("justifyLeft")
					&& !paragraph.getTag().equals("img")) {
				textLine.x += ((textLine.getSpecifiedWidth() - textLine.getWidth()) / 2);
			}
			
			// y advances before it is stored. With y at 200, spaceBefore 10 and lineHeight 20, the
			// first line gets y 230.
			y += paragraph.getFormat().lineHeight;
			textLine.y = y;
			
			streamImage.addTextLine(textLine);
			
			paragraphIndex += textLine.getLength();
		}
		
		y += paragraph.getFormat().spaceAfter;
	}
	
	@Override
	protected void clearDecorations() {
		// Only pages already laid out and cached are cleared; uncached pages get their decorations
		// when next requested.
		for (int i = 0; i < pageCache.size(); i++) {
			pageCache.valueAt(i).decorations = null;
		}
	}
}
