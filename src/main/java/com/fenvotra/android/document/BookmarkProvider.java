package com.fenvotra.android.document;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenvotra.android.tools.SeferHelper;
import com.fenvotra.android.tools.SeferStringUtils;
import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.LogicalDirection;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.data.AnnotationDB;
import com.veltadex.document.engine.display.Decoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads bookmark decorations from the annotation database and turns them into table-of-contents
 * entries for a book.
 */
public class BookmarkProvider {

	private AnnotationDB connection;

	public BookmarkProvider(Context context) {
		connection = AnnotationDB.getDatabase(context);
	}

	/**
	 * Only bookmark decorations become entries. Each entry points at the bookmark's start and
	 * carries its heading and a text snippet.
	 */
	public List<TOCEntry> getBookmarksForSefer(Sefer sefer) {
		List<Decoration> bookmarks = getBookmarkDecorationsForDocument(sefer.getDocument());

		List<TOCEntry> entries = new ArrayList<TOCEntry>();
		for (Decoration bookmark : bookmarks) {
			if (bookmark.type == Decoration.TYPE_BOOKMARK) {
				TOCEntry entry = new TOCEntry();
				entry.index = bookmark.range.getStart();
				entry.title = SeferHelper.getCompleteHeading(sefer, bookmark.range.getStart());
				entry.setText(getSnippet(bookmark.range.getStart()));
				entries.add(entry);
			}
		}

		return entries;
	}

	private List<Decoration> getBookmarkDecorationsForDocument(Document document) {
		List<Decoration> decorations = new ArrayList<Decoration>();

		try {
			SQLiteDatabase db = connection.getReadableDatabase();
			// Returns every decoration stored for this document, not just bookmarks; the caller
			// filters by type.
			Cursor cursor = db.query("decorations", 
					AnnotationDB.COLUMNS_DECORATIONS, "docID = ?",
					new String[] { Integer.toString(document.ID) },
					null, null, null);

			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				decorations.add(cursorToDecoration(cursor, document));
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}

		return decorations;
	}

	private Decoration cursorToDecoration(Cursor cursor, Document document) {
		// Column positions 0 to 6 follow the order of AnnotationDB.COLUMNS_DECORATIONS used in the
		// query; reordering that array shifts every field read here.
		Decoration decoration = new Decoration();
		decoration.ID = (int)cursor.getLong(0);
		Stream stream = document.getStreamByIndex(cursor.getInt(1));

		TextPointer start = new TextPointer(stream, cursor.getInt(2));
		TextPointer end = new TextPointer(stream, cursor.getInt(3));

		decoration.range = new TextRange(start, end);
		decoration.type = cursor.getInt(4);
		decoration.color = cursor.getInt(5);
		decoration.text = cursor.getString(6);

		return decoration;
	}

	/**
	 * Builds "...tail of preceding text" plus "next text...", at most 20 characters before and 70
	 * after, without newlines or nikkud.
	 */
	private String getSnippet(TextPointer start) {

		//grab the last twenty characters before the pointer
		String text = start.getTextInRun(LogicalDirection.BACKWARDS);
		int adjustedStart = text.length() - 20;
		if (adjustedStart < 0) {
			adjustedStart = 0;
		}
		text = text.substring(adjustedStart);

		//don't bother removing the first word if we haven't snipped the string
		if (adjustedStart > 0) {
			// Drops the cut-off first word. With no space, indexOf gives -1 and the whole 20
			// characters are kept.
			text = text.substring(text.indexOf(" ") + 1);
		}

		String desc = "..." + text;

		//grab the first seventy characters - no reference nodes
		text = start.getTextInRun(LogicalDirection.FORWARD);
		// A short run is topped up from at most four following inlines of the same paragraph,
		// skipping reference and number runs.
		if (text.length() < 70) {
			Paragraph paragraph = start.getParagraph();
			int i = start.getRun() + 1;
			int last = i + 4;
			for (; i < last && i < paragraph.getInlines().size(); i++) {
				Run run = paragraph.getInlines().get(i);
				if (!"ref".equals(run.tag) && !"number".equals(run.tag)) {
					text += run.text;
				}
			}
		}

		int length = text.length();
		int end = 70;
		if (70 >= length) {
			end = length;
		}

		//remove partial words from the end
		text = text.substring(0, end);
		// For example, 95 characters are cut to 70, then trimmed back to the last space so no word
		// ends halfway; 70 without a space stay whole.
		if (end < length && text.lastIndexOf(" ") > -1) {
			text = text.substring(0, text.lastIndexOf(" "));
		}

		text += "...";
		desc += text;
		desc = desc.replaceAll("\n", "");

		//strip nikkud
		desc = SeferStringUtils.stripNikkud(desc);

		return desc;
	}

}
