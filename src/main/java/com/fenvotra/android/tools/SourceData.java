package com.fenvotra.android.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvotra.android.document.Position;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Gives access to the sources table of the bundled database.
 * Used by SourceLocator to look up book names, structures and
 * the book id and section of a Source.
 */
public class SourceData extends SQLiteAssetHelper {
	
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mm.db";
	
	public SourceData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Forced upgrade makes SQLiteAssetHelper replace the installed copy with the bundled asset
        // whenever DATABASE_VERSION is raised, so the asset must carry every needed change.
        setForcedUpgrade();
	}
	
	/**
	 * Check if a name is a book name in the database
	 */
	public boolean isBookName(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Only whether at least one row exists matters; the ID value is never read.
		Cursor cursor = db.rawQuery("SELECT ID FROM main.sources WHERE name = ?", new String[] {name});
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Find book id and section number for a given book name and position
	 * directly from the database.
	 * 
	 * When a name has several records, the one whose start/end range
	 * contains the position's chapter (or number, for the "NA" structure)
	 * is used.
	 * Returns null if the book id is null or no range record matches.
	 */
	public int[] bookLocation(String name, Position position) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT book, section, structure FROM main.sources " +
				"WHERE name = ?", new String[] {name});
		cursor.moveToFirst();
		// The first matching row decides: a null book column means the name has no location.
		if (cursor.getString(0) == null) {
			cursor.close();
			return null;
		}
		if (cursor.getCount() > 1) {
			// Range columns hold numbers for "NA" books and chapters for all others; the value is
			// bound as a string.
			String value = String.valueOf(cursor.getString(2).equals("NA") ? position.number : position.chapter);
			cursor.close();
			cursor = db.rawQuery("SELECT book, section FROM main.sources " +
					"WHERE name = ? AND start <= ? AND end >= ?", 
					new String[] {name, value, value});
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			} else {
				cursor.moveToFirst();
			}
		} 
		// If ranges overlap, the first matching row wins; book and section are read as text and
		// parsed.
		int[] location = {Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1))};
		cursor.close();
		return location;
	}
	
	/**
	 * Find the structure of a book in the sources table,
	 * or null if the name is not there
	 */
	public String bookStructure(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT structure FROM main.sources " +
				"WHERE name = ?", 
				new String[] {name});
		if (cursor.getCount() <= 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			String structure = cursor.getString(0);
			cursor.close();
			return structure;
		}
	}
}
