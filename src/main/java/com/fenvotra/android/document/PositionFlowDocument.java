/*
 * A FlowDocument with a map from stream ID to that stream's PositionTable, filled by
 * ReferenceProvider, and a list of document formatters; both start empty.
 */
package com.fenvotra.android.document;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.format.DocumentFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionFlowDocument extends FlowDocument {

	public Map<String, PositionTable> positions;
	public List<DocumentFormatter> formatters;
	
	public PositionFlowDocument () {
		super();
		positions = new HashMap<String, PositionTable>();
		formatters = new ArrayList<DocumentFormatter>();
	}
	
}
