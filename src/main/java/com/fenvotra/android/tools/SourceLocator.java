/*
 * Turns a source reference found in a Sefer document into a Source record of book id, position and
 * structure. getSource reads the reference text around a TextPointer through getFullMM and splits
 * it on spaces. It keeps the tokens only if the first token, or the first two joined, is a book
 * name in SourceData. doGetSource then reads the remaining tokens as numbers, fits them to the
 * book's structure letters, and asks SourceData for the book id and section. A null at either
 * stage comes back as null from getSource.
 */
package com.fenvotra.android.tools;

import android.content.Context;

import com.fenvotra.android.document.Gematria;
import com.fenvotra.android.document.Position;
import com.veltadex.document.engine.LogicalDirection;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.TextPointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SourceLocator {
	
	private SourceData data;
	
	public SourceLocator(Context context) {
		data = new SourceData(context);
	}
	
	/**
	 * A main external method for the class. Receives a TextPointer of
	 * the location within the Sefer document and from this location finds
	 * tokens corresponding to potential Source information elements
	 * and parses these tokens into an instance of Source which can be 
	 * used for viewing
	 */
	public Source getSource(TextPointer textPointer) {
		List<String> mmlist = parse(textPointer);
		// Null here means no book name started the text, so no Source can be built.
		if (mmlist == null) {
			return null;
		}
		return doGetSource(mmlist);
	}
	
	/**
	 * Splits the source text into tokens, the first of which
	 * is a known book name, or returns null
	 */
	private List<String> parse(TextPointer textPointer) {
		String text = getFullMM(textPointer);
		String[] splitText = text.split(" ");
		List<String> tokens = null;
		if (splitText.length > 0) {
			tokens = getCompleteTokens(new ArrayList<String>(Arrays.asList(splitText)), textPointer);
		}
		return tokens;
	}
	
	/**
	 * Builds a Source object out of a list of potential tokens.
	 */
	private Source doGetSource(List<String> tokens) {
		String name = tokens.get(0);
		// The name was already accepted by isBookName, so a sources row exists for it; each letter
		// of the structure names one position component.
		String structure = data.bookStructure(name);
		List<Integer> indexes = new ArrayList<Integer>();
		// Scanning starts at 1 because token 0 is the book name; the loop stops at the first token
		// it cannot read as a number, so trailing words are ignored.
		for (int i = 1; i < tokens.size(); i++) {
			String token = tokens.get(i); 
			// דף is always skipped; ד' is skipped only in an NA book and only when it is not the
			// last token.
			if (token.equals("דף") ||
				(token.equals("ד'") && structure.equals("NA") && 
				 i < tokens.size() - 1)) {
				continue;
			} 
			// Letter numerals are tried first; a token Gematria cannot read (value 0 or less)
			// falls through to plain digits.
			int value = Gematria.getNumber(token);
			if (value > 0) {
				indexes.add(value);
			} else if (isDigit(token)) {
				value = Integer.parseInt(SeferStringUtils.trimPunctuation(token));
				indexes.add(value);
			} else if (token.contains(":")) {
				String[] split = token.split(":");
				if (split.length == 2 && 
					(isDigit(split[0]) && isDigit(split[1]))) {
					int chapter = Integer.parseInt(SeferStringUtils.trimPunctuation(split[0]));
					int number = Integer.parseInt(SeferStringUtils.trimPunctuation(split[1]));
					indexes.add(chapter);
					indexes.add(number);
					break;
				}
				break;
			} else if (token.endsWith("a") || token.endsWith("b") ||
					   token.endsWith("A") || token.endsWith("B")) {
				String strippedToken = token.substring(0, token.length() - 1);
				if (isDigit(strippedToken)) {
					indexes.add(Integer.parseInt(strippedToken));
					if (token.endsWith("a") || token.endsWith("A")) {
						indexes.add(1);
					} else {
						indexes.add(2);
					}
				} else {
					break;
				}
				break;
			} else {
				break;
			}
			// Only tokens read by the Gematria or digit branches reach here; on the last one, a
			// trailing colon adds part 2 and a trailing period adds part 1 when the structure has
			// an A.
			if ((i == tokens.size() - 1) && structure.contains("A")) {
				if (token.endsWith(":")) {
					indexes.add(2);
				} else if (token.endsWith(".")) {
					indexes.add(1);
				}
			}
		}
		// Indexes and structure are cut to the same length, so getPosition reads one index per
		// letter: indexes 3,4,5 with structure SC become 3,4, and a single index 3 with structure
		// SCN leaves structure S.
		if (indexes.size() > structure.length()) {
			indexes = indexes.subList(0, structure.length());
		} else if (indexes.size() < structure.length()) {
			structure = structure.substring(0, indexes.size());
		}
		Position position = getPosition(structure, indexes);
		
		
		
		int[] location = data.bookLocation(name, position);
		if (location == null)
			return null;
		// A section from the database replaces the parsed one only when the book id is positive.
		if (location[0] > 0)
			position.section = location[1];
		Source source = new Source();
		source.id = location[0];
		source.position = position;
		source.structure = structure;
		return source;
	}
	
	private boolean isDigit(String value) {
		String trimmedValue = SeferStringUtils.trimPunctuation(value);
		return trimmedValue.matches("-?\\d+");
	}
	
	/**
	 * Maps each structure letter to its index by place: structure CN with indexes 12,4 gives
	 * chapter 12 and number 4; letters other than S, C, N and A are ignored.
	 */
	private Position getPosition(String structure, List<Integer> indexes) {
		int section = 0;
		int chapter = 0;
		int number = 0;
		int part = 0;
		for (int i = 0; i < structure.length(); i++) {
			String component = String.valueOf(structure.charAt(i));
			if (component.equals("S")) {
				section = indexes.get(i);
			} else if (component.equals("C")) {
				chapter = indexes.get(i);
			} else if (component.equals("N")) {
				number = indexes.get(i);
			} else if (component.equals("A")) {
				// An A index of 71 or 1 sets part 1, and 72 or 2 sets part 2; any other value
				// leaves part at 0.
				if (indexes.get(i) == 71 || indexes.get(i) == 1) {
					part = 1;
				} else if (indexes.get(i) == 72 || indexes.get(i) == 2) {
					part = 2;
				}
			}
		}
		Position position = new Position(0, section, chapter, number);
		position.sub = part;
		return position;
	}
	
	/**
	 * A whole footp paragraph counts as source text; elsewhere only a run under the pointer tagged
	 * mm or mm2 does.
	 */
	public static boolean isMM(TextPointer textPointer) {
		if (textPointer.getParagraph().getTag().equals("footp")) {
			return true;
		} else {
			Run run = textPointer.getParagraph().getInlines().get(textPointer.getRun());
			String tag = run.tag;
			return tag != null && (tag.equals("mm") || tag.equals("mm2"));
		}
	}
	
	/**
	 * The two-word name is tried first so it wins over a one-word name; on a match the first two
	 * tokens are merged into one and the list is changed in place.
	 */
	private List<String> getCompleteTokens(List<String> splitText, TextPointer textPointer) {
		if (splitText.size() > 1) {
			String nameCandidate = splitText.get(0) + " " + splitText.get(1);
			if(data.isBookName(nameCandidate)) {
				splitText.remove(1);
				splitText.set(0, nameCandidate);
				return splitText;
			} 
		} 
		String nameCandidate = splitText.get(0);
		if (data.isBookName(nameCandidate)) {
			return splitText;
		}
		return null;
	}
	
	/**
	 * Retrieves source text to be analyzed into Source object by using
	 * mm2 or mm runs within a paragraph containing the current position
	 */
	private String getFullMM(TextPointer textPointer) {
		String result = "";
		if (textPointer.getParagraph().getTag().equals("footp")) {			
			// Inline 0 of a footp paragraph is skipped, and the rest are joined as the reference
			// text.
			for (int i = 1; i < textPointer.getParagraph().getInlines().size(); i++) {
				result += textPointer.getParagraph().getInlines().get(i).text;
			}
			result = result.trim();
		} else {
			String tag = textPointer.getRunTag();
			
			if (tag == null || !tag.equals("mm2")) {
				// Joining the text before and after the pointer gives the whole run, wherever
				// inside it the pointer sits.
				result += textPointer.getTextInRun(LogicalDirection.BACKWARDS);
				result += textPointer.getTextInRun(LogicalDirection.FORWARD);
			} else {
				// for an mm2 run the source text is in the preceding run
				Run run = textPointer.getParagraph().getInlines().get(textPointer.getRun() - 1);
				result = run.text;
			}
			// Parentheses and nikkud are stripped only on this branch; the footp text gets just a
			// trim.
			result = SeferStringUtils.trimParens(result);
			result = SeferStringUtils.stripNikkud(result);
		}
		return result;
	}
}
