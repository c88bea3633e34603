/*
 * Reads and writes Book rows in the seforim table through the shared DBOpenHelper instance. Reads
 * go through getReadableDatabase, which first copies the bundled database on a fresh install;
 * writes call getWritableDatabase directly. cursorToBook maps a row back to a Book by column
 * position, so every query must request SEFER_COLUMNS in that order.
 */
package com.fenvotra.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenvotra.android.model.Book;

import java.util.ArrayList;
import java.util.List;

public class BookDataSource
{

	private DBOpenHelper helper;
	private Context context;

	public BookDataSource(Context context)
	{
		this.context = context;
		helper = DBOpenHelper.getInstance(context);
	}

	public List<Book> getAllBooks()
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Book> books = new ArrayList<Book>();
		try
		{
			String orderBy = DBOpenHelper.SEFER_COLUMNS[0] + " ASC";
			// Results come back sorted by ID; if an SQLException occurs, the method returns
			// whatever books were read before it, which may be none.
			Cursor cursor = db.query(DBOpenHelper.TABLE_SEFORIM, DBOpenHelper.SEFER_COLUMNS, null, null, null, null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				books.add(cursorToBook(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return books;
	}

	public boolean addBook(Book book)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// ID and revision are held as numeric strings; a non-numeric value throws
			// NumberFormatException, and nothing here catches it.
			values.put(DBOpenHelper.SEFER_COLUMNS[0], Integer.valueOf(book.ID));
			values.put(DBOpenHelper.SEFER_COLUMNS[1], book.title);
			values.put(DBOpenHelper.SEFER_COLUMNS[2], book.author);
			values.put(DBOpenHelper.SEFER_COLUMNS[3], book.description);
			values.put(DBOpenHelper.SEFER_COLUMNS[4], Integer.valueOf(book.revision));
			values.put(DBOpenHelper.SEFER_COLUMNS[5], book.tags);
			long rowID = db.insert(DBOpenHelper.TABLE_SEFORIM, null, values);
			// insert returns -1 on failure, for example on a duplicate ID, so only a real row ID
			// counts as success.
			if (rowID > -1)
				return true;
		}
		catch (SQLException e)
		{
		}
		return false;
	}

	public void deleteBook(Book book)
	{
		try
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(DBOpenHelper.TABLE_SEFORIM, DBOpenHelper.SEFER_COLUMNS[0] + " = ?", new String[]
					{
							book.ID
					});
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	private Book cursorToBook(Cursor cursor)
	{
		Book book = new Book();
		// Integer columns come back as strings, so ID 408 becomes "408"; indices 0 to 5 follow the
		// order of SEFER_COLUMNS.
		book.ID = String.valueOf(cursor.getInt(0));
		book.title = cursor.getString(1);
		book.author = cursor.getString(2);
		book.description = cursor.getString(3);
		book.revision = String.valueOf(cursor.getInt(4));
		book.tags = cursor.getString(5);
		return book;
	}

	public Book getBook(String id)
	{
		SQLiteDatabase db = helper.getReadableDatabase();
		Book book;
		String selection = DBOpenHelper.SEFER_COLUMNS[0] + " = ?";
		String[] selectionArguments =
				{
						id
				};
		try
		{
			String orderBy = DBOpenHelper.SEFER_COLUMNS[0] + " ASC";
			Cursor cursor = db.query(DBOpenHelper.TABLE_SEFORIM, DBOpenHelper.SEFER_COLUMNS, selection, selectionArguments, null, null, orderBy);
			cursor.moveToFirst();
			// ID is the primary key, so at most one row matches; no match, or an SQLException,
			// gives null.
			if (!cursor.isAfterLast())
			{
				book = cursorToBook(cursor);
				cursor.close();
				return book;
			}
			cursor.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
