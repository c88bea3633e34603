/*
 * Holds one reference location: a character index plus section, chapter and number, and a sub
 * field that the constructor leaves at 0. Ordering compares section, then chapter, then number,
 * and ignores index and sub; toString prints all five values separated by dots.
 */
package com.fenvotra.android.document;

public class Position implements Comparable<Position>{

	public int index;
	public int section;
	public int chapter;
	public int number;
	public int sub;
	
	public Position(int index, int section, int chapter, int number) {
		this.index = index;
		this.section = section;
		this.chapter = chapter;
		this.number = number;
	}
	
	@Override
	public int compareTo(Position another) {
		
		if (this.section > another.section) {
			return 1;
		}
		if (this.section < another.section) {
			return -1;
		}
		
		if (this.chapter > another.chapter) {
			return 1;
		}
		if (this.chapter < another.chapter) {
			return -1;
		}
		
		if (this.number > another.number) {
			return 1;
		}
		if (this.number < another.number) {
			return -1;
		}
		
		return 0;
	}
	
	public String toString() {
		return (index + "." + section + "." + chapter + "." + number + "." + sub);
	}
	
	
}
