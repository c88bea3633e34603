/*
 * Keeps positions in insertion order and finds the one that covers a character index. positionAt
 * expects indexes in ascending order and at least one entry; among entries with equal indexes, the
 * last one added wins.
 */
package com.fenvotra.android.document;

import java.util.ArrayList;
import java.util.List;

public class PositionTable {

	private List<Position> positions = new ArrayList<Position>();
	
	public void addPosition(int index, int section, int chapter, int number) {
		Position newPosition = new Position(index, section, chapter, number);
		
		positions.add(newPosition);
	}
	
	public Position positionAt(int index) {
		for (int i = 1; i < positions.size(); i++) {
			if (index < positions.get(i).index) 
				return positions.get(i - 1);
		}
			
		return positions.get(positions.size() - 1);
	}
	
	
}
