/*
 * Reads every locally stored book, sorts the list by title ignoring case, and hands it to the
 * fragment.
 */
package com.fenvotra.android.presenters;

import com.fenvotra.android.activities.MyLibraryFragment;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.model.Book;

import java.util.Collections;
import java.util.List;

public class MyLibraryPresenter
{
	private MyLibraryFragment libraryFragment;

	public MyLibraryPresenter( MyLibraryFragment libraryFragment )
	{
		this.libraryFragment = libraryFragment;
	}

	public void loadContent()
	{
		List<Book> downloadedBooks = new BookDataSource(libraryFragment.getContext()).getAllBooks();
		// Sorts the returned list in place; "beta" comes before "Gamma" because case is ignored.
		Collections.sort( downloadedBooks, ( bookOne, bookTwo ) -> bookOne.title.compareToIgnoreCase( bookTwo.title ) );

		libraryFragment.displayDownloadedBooks( downloadedBooks );
	}
}
