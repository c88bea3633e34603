/*
 * Ordered break positions where a page starts. The sized constructor fills it with that many
 * breaks at paragraph 0, offset 0.
 */
package com.veltadex.document.engine.layout.flow;

import java.util.ArrayList;
import java.util.List;

public class BreakRecord {
	private List<Break> breaks;
	
	public BreakRecord() {
		breaks = new ArrayList<Break>();
	}
	
	public BreakRecord(int size) {
		breaks = new ArrayList<Break>();
		for (int i=0; i<size; i++) {
			breaks.add(new Break());
		}
	}
	
	public List<Break> getBreaks() {
		return breaks;
	}

}
