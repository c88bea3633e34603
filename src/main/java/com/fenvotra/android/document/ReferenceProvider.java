/*
 * Builds a PositionTable for every stream and stores it under the stream's ID. The positionType
 * metadata chooses the method: reading headings, counting tagged runs, or parsing numbers from ref
 * runs. Each builder walks the paragraphs in order and adds each run's text length to the
 * paragraph's start index, so every entry records the character index where its paragraph or run
 * begins.
 */
package com.fenvotra.android.document;

import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;

class ReferenceProvider {

	void getReferences(PositionFlowDocument document) {
		String method = document.metadata.get("positionType");
		
		for (int i = 0; i < document.streamCount(); i++) {
			Stream stream = document.getStreamByIndex(i);
			PositionTable table = getPositionTable(stream, method);
			document.positions.put(stream.getStreamID(), table);
		}
	}
	
	/**
	 * Missing metadata and "Structure" both read headings; every unlisted value falls through to
	 * parsing numbers from ref runs.
	 */
	private PositionTable getPositionTable(Stream stream, String method) {
		if (method == null) {
			return getPositions(stream);
		}
		
		switch (method) {
		case "Structure":
			return getPositions(stream);
		case "Marks":
			return getContinuousPositions(stream, "mark");
		case "Continuous":
			return getContinuousPositions(stream, "ref");
		case "Reference":
			return getReferencePositions(stream);
		default:
			return getReferenceNumberPositions(stream);
		}
	}

	/**
	 * Each paragraph start repeats the last parsed number, and each ref run records the number
	 * parsed from its own text, so after a ref reading "12" the text that follows maps to 12.
	 */
	private PositionTable getReferenceNumberPositions(Stream stream) {
		PositionTable table = new PositionTable();
		int itemNumber = 0;

		for (Paragraph paragraph : stream.getBlocks()) {
			int index = paragraph.start.getIndex();
			table.addPosition(index, 0, 0, itemNumber);
			for (Run run : paragraph.getInlines()) {
				if (run.tag != null && run.tag.equals("ref")) {
					itemNumber = getReferenceNumber(run.text);
					table.addPosition(index, 0, 0, itemNumber);
				}

				index += run.text.length();
			}
		}

		return table;
	}

	/**
	 * The chapter value counts h2 paragraphs and h runs, and the ref count restarts at each one.
	 * Only ref runs get entries, so the third ref after the second heading gets chapter 2, number
	 * 3.
	 */
	private PositionTable getReferencePositions(Stream stream) {
		PositionTable table = new PositionTable();
		int segment = 0;
		int itemNumber = 0;

		for (Paragraph paragraph : stream.getBlocks()) {
			int index = paragraph.start.getIndex();

			if (paragraph.getTag().equals("h2")) {
				segment++;
				itemNumber = 0;
			}

			for (int j = 0; j < paragraph.getInlines().size(); j++) {
				Run run = paragraph.getInlines().get(j);

				if (run.tag != null) {
					if (run.tag.equals("h")) {
						segment++;
						itemNumber = 0;
					}
					else if (run.tag.equals("ref")) {
						itemNumber++;
						table.addPosition(index, 0, segment, itemNumber);
					}
				}

				index += run.text.length();
			}
		}

		return table;
	}

	/**
	 * Numbers the tagged runs with one running count over the whole stream. Each paragraph start
	 * repeats the current count, so text before the first tagged run maps to 0.
	 */
	private PositionTable getContinuousPositions(Stream stream, String tag) {
		PositionTable table = new PositionTable();
		int itemNumber = 0;

		for (Paragraph paragraph : stream.getBlocks()) {
			int index = paragraph.start.getIndex();
			table.addPosition(index, 0, 0, itemNumber);

			for (Run run : paragraph.getInlines()) {
				if (run.tag != null && run.tag.equals(tag)) {
					itemNumber++;
					table.addPosition(index, 0, 0, itemNumber);
				}

				index += run.text.length();
			}
		}

		return table;
	}

	// Read positions from the document structure
	private PositionTable getPositions(Stream stream) {
		PositionTable table = new PositionTable();
		int section = 0;
		int itemNumber = 0;

		for (Paragraph paragraph : stream.getBlocks()) {
			int index = paragraph.start.getIndex();

			if (paragraph.getTag().equals("h1")) {
				section++;
				itemNumber = 0;
				table.addPosition(index, section, 0, 0);
			}
			else if (paragraph.getTag().equals("h2")) {
				itemNumber++;
				table.addPosition(index, section, itemNumber, 0);
			}

			for (Run run : paragraph.getInlines()) {
				if (run.tag != null) {
					if (run.tag.equals("h")) {
						itemNumber++;
						table.addPosition(index, section, itemNumber, 0);
					}
					else if (run.tag.equals("number")) {
						table.addPosition(index, section, itemNumber, getReferenceNumber(run.text.trim()));
					}
				}

				index += run.text.length();
			}
		}

		return table;
	}
	
	/**
	 * Digit strings are parsed as numbers, any fraction cut off. Anything else is read as a Hebrew
	 * letter numeral, which gives 0 when it doesn't match.
	 */
	private static int getReferenceNumber(String reference) {
		if (isNumeric(reference)) {
			return (int) Double.parseDouble(reference);
		}
		else {
			return Gematria.getNumber(reference);
		}
	}
	
	/**
	 * Accepts an optional minus sign, digits and an optional decimal part, such as "-3" or "12.5".
	 */
	private static boolean isNumeric(String str)  {
	    return str.matches("-?\\d+(\\.\\d+)?");
	}
}
