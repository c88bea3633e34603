package com.fenvotra.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The book rows of the bundled database, as the library, catalog and store read and write them.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDataSourceTest {

    private static Book book(String id) {
        Book book = new Book();
        book.ID = id;
        book.title = "ספר בדיקה";
        book.revision = "3";
        book.tags = "מוסר";
        return book;
    }

    @Test
    public void rowsAreAddedReadAndDeletedById() {
        BookDataSource source = new BookDataSource(RuntimeEnvironment.getApplication());
        // the bundled rows come from the asset database on the first read, in ID order
        List<Book> books = source.getAllBooks();
        assertEquals("101", books.get(0).ID);
        assertEquals("מסילת ישרים", source.getBook("102").title);
        // a catalog copy of a stored book is the same book (the store marks it downloaded)
        assertTrue(books.contains(book("103")));
        assertFalse(books.contains(book("9901")));
        assertFalse(books.contains(new Book()));

        assertTrue(source.addBook(book("9901")));
        assertFalse(source.addBook(book("9901")));
        Book stored = source.getBook("9901");
        assertEquals("ספר בדיקה", stored.title);
        assertEquals("3", stored.revision);
        assertEquals(books.size() + 1, source.getAllBooks().size());

        source.deleteBook(book("9901"));
        assertNull(source.getBook("9901"));
        assertEquals(books.size(), source.getAllBooks().size());
    }

    @Test
    public void searchMatchesSortByHitsMostFirst() {
        List<Match> matches = Arrays.asList(new Match(), new Match(), new Match());
        matches.get(0).hits = 4;
        matches.get(1).hits = 12;
        matches.get(2).hits = 9;
        Collections.sort(matches);
        assertEquals(12, matches.get(0).hits);
        assertEquals(4, matches.get(2).hits);
    }
}
