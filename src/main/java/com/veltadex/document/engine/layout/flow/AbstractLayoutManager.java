/*
 * Base for layout managers that keeps the document and gives out one typesetter per paragraph.
 * Each typesetter is made on first request and then reused from a map keyed by the paragraph. The
 * document must be set first, because its advanced-layout flag picks the typesetter class.
 */
package com.veltadex.document.engine.layout.flow;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.core.AdvancedTextTypesetter;
import com.veltadex.document.engine.core.TextTypesetter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLayoutManager implements LayoutManager {
	protected Document document;
	private Map<Paragraph, TextTypesetter> typesetterCache = new HashMap<Paragraph, TextTypesetter>();
	
	public AbstractLayoutManager() {
	}
	
	public void setDocument(FlowDocument document) {
		this.document = document;
	}
	
	/**
	 * Returns null once the index is past the last block, which SingleStreamLayoutManager takes as
	 * the end of the stream.
	 */
	protected TextTypesetter typesetterForParagraphIndex(Stream stream, int index) {
		if (index >= stream.getBlocks().size()) {
			return null;
		}
		Paragraph paragraph = stream.getBlocks().get(index);
		TextTypesetter typesetter = typesetterCache.get(paragraph);
		if (typesetter == null) {
			if (document.useAdvancedLayout) {
				typesetter = new AdvancedTextTypesetter(paragraph);
			} else {
				typesetter = new TextTypesetter(paragraph);
			}
			typesetterCache.put(paragraph, typesetter);
		}
		return typesetter;
	}

}
