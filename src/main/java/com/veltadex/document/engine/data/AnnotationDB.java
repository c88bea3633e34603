/*
 * Opens the local annotation database through one shared SQLiteOpenHelper and creates its
 * decorations table on first use.
 */
package com.veltadex.document.engine.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnnotationDB extends SQLiteOpenHelper {

	public static final String TABLE_DECORATIONS = "decorations";

	/**
	 * This order sets the cursor indexes read by AnnotationAdapter; docID is absent because it
	 * only filters queries.
	 */
	public static final String[] COLUMNS_DECORATIONS = {
		"ID",
		"stream",
		"start",
		"end",
		"type",
		"color",
		"text"
	};

	private static final String CREATE_DECORATIONS = "CREATE TABLE decorations (" +
			"ID INTEGER PRIMARY KEY, " +
			"docID INTEGER, " +
			"stream INTEGER, " +
			"start INTEGER, " +
			"end INTEGER, " +
			"type INTEGER, " +
			"color INTEGER, " +
			"text TEXT" + ");";

	private static AnnotationDB instance;

	private AnnotationDB(Context ctx) {
		super(ctx, "docengine", null, 1);
	}

	/**
	 * The first Context passed creates the instance; later ones are ignored.
	 */
	public static synchronized AnnotationDB getDatabase(Context ctx) {
		if (instance == null) {
			instance = new AnnotationDB(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DECORATIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
