/*
 * A page layout strategy, used per page in this order: initialize, then layoutLine while
 * spaceRemaining is true, then drawPage.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.display.PageImage;

import java.util.List;

public interface Template {
	public void initialize(float width, float height);
	
	public boolean spaceRemaining(String streamID);
	
	public boolean layoutLine(LayoutData data);
	
	public void completePage(List<LayoutData> layoutData);
	
	public PageImage drawPage();
}
