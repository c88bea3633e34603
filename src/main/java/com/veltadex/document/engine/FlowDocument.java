package com.veltadex.document.engine;

import com.veltadex.document.engine.layout.flow.LayoutManager;
import com.veltadex.document.engine.layout.flow.Template;

/**
 * A document whose streams are laid out into pages as they are read, by its layout manager with
 * its template.
 */
public class FlowDocument extends Document {

	private LayoutManager layoutManager;
	private Template template;

	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}
}
