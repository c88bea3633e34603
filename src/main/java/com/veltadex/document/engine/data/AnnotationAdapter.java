/*
 * Keeps a document's stored decorations in step across three places: rows in the SQLite
 * decorations table, the in-memory list and the paginator. The constructor loads every row for the
 * document's ID and passes the list to the paginator. Adding and removing write the database
 * first, then update the list and the paginator, and an SQLException is only printed.
 */
package com.veltadex.document.engine.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.display.Decoration;
import com.veltadex.document.engine.layout.DocumentPaginator;

import java.util.ArrayList;
import java.util.List;

public class AnnotationAdapter {

	private DocumentPaginator paginator;
	private AnnotationDB connection;
	private Document document;

	private List<Decoration> decorations;

	public AnnotationAdapter(Context ctx, DocumentPaginator paginator) {
		this.paginator = paginator;
		this.connection = AnnotationDB.getDatabase(ctx);
		this.document = paginator.getDocument();

		decorations = fetchDecorations();
		paginator.setDecorations(decorations);
	}

	public void addDecoration(Decoration decoration) {
		try {
			SQLiteDatabase db = connection.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("docID", document.ID);
			// Only the start pointer's stream is stored, as its index in the document; on reload
			// both pointers get that stream.
			values.put("stream", document.indexOfStream(decoration.range.getStart().getStream()));
			values.put("start", decoration.range.getStart().getIndex());
			values.put("end", decoration.range.getEnd().getIndex());
			values.put("type", decoration.type);
			values.put("color", decoration.color);
			values.put("text", decoration.text);

			// A failed insert throws, so a decoration that isn't stored is not kept either.
			decoration.ID = (int) db.insertOrThrow(AnnotationDB.TABLE_DECORATIONS, null, values);

			decorations.add(decoration);
			paginator.addDecoration(decoration);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeDecoration(Decoration decoration) {
		try {
			SQLiteDatabase db = connection.getWritableDatabase();
			// Rows are matched by ID, so the decoration must carry the ID from insert or load; the
			// list and the paginator are updated even when no row matches.
			db.delete(AnnotationDB.TABLE_DECORATIONS, "ID = ?", new String[] { Integer.toString(decoration.ID)});

			decorations.remove(decoration);
			paginator.removeDecoration(decoration);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first match in list order, with loaded rows before later additions, or null.
	 */
	public Decoration decorationForPointer(TextPointer pointer) {
		for (Decoration d : decorations) {
			if (d.range.contains(pointer)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * On SQLException the rows read so far are returned, which may be none.
	 */
	private List<Decoration> fetchDecorations() {
		List<Decoration> decorations = new ArrayList<Decoration>();

		try {
			SQLiteDatabase db = connection.getReadableDatabase();

			Cursor cursor = db.query(AnnotationDB.TABLE_DECORATIONS,
					AnnotationDB.COLUMNS_DECORATIONS, "docID = ?", new String[] { Integer.toString(document.ID) }, null, null, null);

			cursor.moveToFirst();
			// On an empty result the cursor already counts as after the last row, so the loop does
			// not run.
			while (! cursor.isAfterLast()) {
				Decoration decoration = cursorToDecoration(cursor);
				decorations.add(decoration);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return decorations;
	}

	// Column indexes follow AnnotationDB.COLUMNS_DECORATIONS
	private Decoration cursorToDecoration(Cursor cursor) {
		Decoration decoration = new Decoration();
		// ID is read as a long and narrowed to int, the same as on insert.
		decoration.ID = (int) cursor.getLong(0);

		Stream s = document.getStreamByIndex(cursor.getInt(1));
		TextPointer start = new TextPointer(s, cursor.getInt(2));
		TextPointer end = new TextPointer(s, cursor.getInt(3));

		decoration.range = new TextRange(start, end);
		decoration.type = cursor.getInt(4);
		decoration.color = cursor.getInt(5);
		decoration.text = cursor.getString(6);
		return decoration;
	}
}
