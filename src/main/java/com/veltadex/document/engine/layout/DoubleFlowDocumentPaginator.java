package com.veltadex.document.engine.layout;

import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.display.StreamImage;

/**
 * Lays out two logical pages side by side and merges them into one PageImage.
 */
public class DoubleFlowDocumentPaginator extends FlowDocumentPaginator {

	@Override
	protected synchronized void arrangePage() {
		if (currentRecord == null)
			return;
		
		breaks.add(currentRecord);
		
		// When zoomed, the size of the room for layout is not the full size
		// of the view. To make space in the layout for zoomed text, the room
		// must be full size / zoom level.
		float layoutW = (width / 2) / zoom - (document.marginLeft + document.marginRight);
		float layoutH = height / zoom - (document.marginTop + document.marginBottom);
		
		PageImage firstPage = layoutManager.formatPage(currentRecord, layoutW, layoutH);
		PageImage secondPage = null;
		
		// A null record means the document ended, so the second half stays empty.
		currentRecord = layoutManager.breakRecord();
		
		if (currentRecord != null) {
			secondPage = layoutManager.formatPage(currentRecord, layoutW, layoutH);
			currentRecord = layoutManager.breakRecord();
		}
		
		PageImage pageImage = new PageImage();

		// RTL shifts the first page into the right half. LTR shifts the second page.
		if (document.direction == LayoutDirection.RTL) {
			offsetPageLines(firstPage);
		} else if (document.direction == LayoutDirection.LTR && secondPage != null) {
			offsetPageLines(secondPage);
		}
		
		// A second-page stream image that holds the first page's stream start is merged into it as
		// extra lines, moved by the difference between the two images' offsets so they stay where
		// their own page put them. Its remaining images are added only if no merged image holds
		// their start.
		if (secondPage != null) {
			for (StreamImage streamImage : firstPage.getImages()) {
				StreamImage overlapImage = secondPage.imageForPointer(streamImage.start);
				
				if (overlapImage != null) {
					for (TextLine line : overlapImage.getLines()) {
						line.x += overlapImage.x - streamImage.x;
						line.y += overlapImage.y - streamImage.y;
						streamImage.addTextLine(line);
					}
				}
				
				pageImage.addStreamImage(streamImage);
			}
			
			for (StreamImage streamImage : secondPage.getImages()) {
				StreamImage overlapImage = pageImage.imageForPointer(streamImage.start);
				
				if (overlapImage == null)
					pageImage.addStreamImage(streamImage);
			}
		} else {
			for (StreamImage streamImage : firstPage.getImages()) {
				pageImage.addStreamImage(streamImage);
			}
		}
		
		pageImage.zoomFactor = zoom;
		pages.add(pageImage);
	}
	
	private void offsetPageLines(PageImage page) {
		for (StreamImage streamImage : page.getImages()) {
			for (TextLine line : streamImage.getLines()) {
				// When the page is zoomed, the view size is not the full size set at initialization time,
				// so the page width used to offset the second page position must be zoom-compensated too.
				line.x += (width / 2) / zoom;
			}
		}
	}
}
