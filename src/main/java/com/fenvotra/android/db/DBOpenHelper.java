/*
 * Opens the app's SQLite database as a single shared instance and, on the first read, overwrites
 * the database file with a copy bundled in the assets. A DB_INIT flag in shared preferences
 * records a successful copy, so the copy runs once per install. If the copy fails, the flag stays
 * false and the next read tries again. Only getReadableDatabase performs this check.
 */
package com.fenvotra.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvotra.android.config.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBOpenHelper extends SQLiteOpenHelper
{
	private static final String CREATE_SEFORIM = "CREATE TABLE seforim (ID INTEGER PRIMARY KEY, title TEXT, author TEXT, description TEXT, revison INTEGER, tags TEXT);";
	private static final String DB_NAME = "fenvotra";
	public static final String TABLE_SEFORIM = "seforim";
	private static DBOpenHelper instance;
	/**
	 * BookDataSource reads and writes columns by these positions, so this order must match
	 * cursorToBook.
	 */
	public static final String[] SEFER_COLUMNS =
			{"ID", "title", "author", "description", "revision", "tags"};
	private final Context context;

	public DBOpenHelper(Context context)
	{
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * The Context from the first call is kept for the rest of the process; later calls ignore
	 * their argument.
	 */
	public static synchronized DBOpenHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new DBOpenHelper(context);
		return instance;
	}

	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		return super.getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		// The asset copy must finish before the file is opened, or the opened database would not
		// hold the bundled data.
		installOrUpdateIfNecessary();
		return super.getReadableDatabase();
	}

	// Copies the bundled database from assets over the app's database file
	private void installDatabaseFromAssets()
	{
		try (InputStream stream =
					context.getAssets().open("databases/fenvotra.sqlite3"))
		{
			File outFile = new File(context.getDatabasePath(DB_NAME).getPath());
			OutputStream output = new FileOutputStream(outFile);
			this.copy(stream, output);
			// The flag is set only after copy returns without throwing, so a partial copy is
			// retried.
			writeDatabaseVersionInPreferences();

		}
		catch (Exception e)
		{
			Log.e(e.getMessage(), "Error");
		}
	}

	private boolean checkOldDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String database = "";
			checkDB = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		}
		catch (SQLiteException e)
		{

		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies in 2048-byte chunks and returns the total byte count; a 5000-byte asset is read as
	 * 2048, 2048 and 904 bytes, and 5000 is returned. Both streams are closed even on failure, and
	 * errors on close are ignored.
	 */
	public static int copy(InputStream input, OutputStream output) throws Exception, IOException
	{
		byte[] buffer = new byte[2048];

		BufferedInputStream in = new BufferedInputStream(input, 2048);
		BufferedOutputStream out = new BufferedOutputStream(output, 2048);
		int count = 0;
		int n = 0;
		try
		{
			while ((n = in.read(buffer, 0, 2048)) != -1)
			{
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		}
		finally
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
		return count;
	}

	private boolean installedDatabaseExists()
	{
		SharedPreferences preferences = context.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
		return preferences.getBoolean("DB_INIT", false);
	}

	private void writeDatabaseVersionInPreferences()
	{
		SharedPreferences preferences = context.getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
		preferences.edit().putBoolean("DB_INIT", true).apply();
	}

	private void installOrUpdateIfNecessary()
	{
		if (!installedDatabaseExists())
			installDatabaseFromAssets();
	}

	/**
	 * Creates nothing; the seforim table is expected to be in the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
