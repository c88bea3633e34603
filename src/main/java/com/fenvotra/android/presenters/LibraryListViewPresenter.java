/*
 * Drives a LibraryListView in one of two modes. It builds a category list from fixed entries plus
 * the categories array resource, then merges the remote catalog with locally stored books into
 * allBooks. loadContent must run first, because it sets the mode that both steps read and starts
 * the asynchronous catalog load. Category clicks, subcategory choices and text search each filter
 * allBooks into displayedBooks and pass the result to the view.
 */
package com.fenvotra.android.presenters;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

import com.fenvotra.android.R;
import com.fenvotra.android.config.Constants;
import com.fenvotra.android.adapters.LinearListView;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.interfaces.CatalogLoadedListener;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Category;
import com.fenvotra.android.model.Library;
import com.fenvotra.android.tools.CatalogManager;
import com.fenvotra.android.views.LibraryListView;
import com.fenvotra.android.views.LibraryListView.BookMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LibraryListViewPresenter implements LinearListView.OnItemClickListener
{

    private LibraryListView libraryView;
    private BookMode mode;
    /**
     * Positions match the view's list: index 0 is the fixed all entry, index 1 is the fixed new
     * entry in DOWNLOAD mode only, and resource categories follow.
     */
    private List<Category> categories;
    /**
     * Null until the catalog callback assigns it.
     */
    private List<Book> allBooks;
    private List<Book> displayedBooks = new ArrayList<>();
    private Category selectedCategory;


    public LibraryListViewPresenter(LibraryListView libraryView)
    {
        this.libraryView = libraryView;
    }

    public void loadContent(BookMode mode)
    {
        this.mode = mode;
        loadCategories();
        loadCatalog();
    }

    private void loadCatalog()
    {
        CatalogManager.getInstance().loadCatalog( new CatalogLoadedListener()
        {
            @Override
            public void catalogLoaded(Library library)
            {
                // The view hears that loading has finished only after allBooks has been built.
                allBooks = populateBooks(library.books);
                libraryView.setCatalogLoaded();
            }
        });
    }

    /**
     * Starts from every catalog book. In LIBRARY mode it also adds local books whose ID, parsed as
     * an int, exceeds CatalogManager.STORE_MIN_ID; a non-numeric local ID makes parseInt throw
     * NumberFormatException.
     */
    private List<Book> populateBooks(List<Book> catalogBooks)
    {
        List<Book> combinedBooks = new ArrayList<>();
        combinedBooks.addAll(catalogBooks);
        List<Book> localBooks = new BookDataSource(libraryView.getContext()).getAllBooks();
        if (mode == BookMode.LIBRARY)
        {
            for (Book localBook : localBooks)
            {
                if (Integer.parseInt(localBook.getID()) > CatalogManager.STORE_MIN_ID)
                {
                    combinedBooks.add(localBook);
                }
            }
        }
        List<Book> finalBookList = new ArrayList<>();
        for (Book book : combinedBooks)
        {
            // Each comma-separated piece becomes a category exactly as written, so tags "a, b"
            // give the categories "a" and " b".
            String[] tags = book.tags.split(",");
            for (String s : tags)
            {
                book.addCategory(s);
            }
            try {
                // A missing or unparsable created value leaves the date null, and handleNew then
                // skips the book.
                if (book.created != null)
                    book.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(book.created));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // contains uses Book.equals, so a catalog book counts as downloaded when any local
            // book has the same ID.
            book.setDownloadState(localBooks.contains(book) ? Book.DownloadState.downloaded : Book.DownloadState.not );

            if (book.getDownloadState() == Book.DownloadState.downloaded || mode == BookMode.DOWNLOAD)
                finalBookList.add(book);
        }
        return finalBookList;
    }

    private void loadCategories()
    {
        categories = new ArrayList<>();

        Category all = new Category("\u05d4\u05db\u05dc");
        all.getSubcategories().add(all);
        categories.add(all);

        // Only DOWNLOAD mode gets this second fixed entry, so resource categories start at index 2
        // in DOWNLOAD mode and at index 1 in LIBRARY mode.
        if (mode == BookMode.DOWNLOAD)
        {
            Category newFirst = new Category("\u05d7\u05d3\u05e9");
            newFirst.getSubcategories().add(newFirst);
            categories.add(newFirst);
        }

        Resources resources = libraryView.getResources();

        // Each item should reference another array resource; getResourceId returns the default 0
        // for an item that is not a reference, and such items are skipped.
        TypedArray array = resources.obtainTypedArray(R.array.categories);
        for (int i = 0; i < array.length(); i++) {
            int id = array.getResourceId(i, 0);
            if (id > 0) {
                addCategory(resources, id);
            }
        }
        array.recycle();

        libraryView.displayCategories(categories);
    }

    private void addCategory(Resources resources, int id)
    {
        // The title comes from the resource entry name and the subcategories from the array's
        // strings. Subcategory 0 is the title with underscores turned into spaces, so an entry
        // named x_y gets a first subcategory titled "x y".
        String categoryTitle = resources.getResourceEntryName(id);
        String[] subcategories = resources.getStringArray(id);

        // resource names cannot hold the gershayim, so restore it for display
        if (categoryTitle.equals("\u05e0\u05da")) {
            categoryTitle = "\u05e0\"\u05da";
        }
        else if (categoryTitle.equals("\u05d7\u05d6\u05dc"))
        {
            categoryTitle = "\u05d7\u05d6\"\u05dc";
        }
        Category category = new Category(categoryTitle);
        List<Category> subCategories = new ArrayList<>();
        Category allCategory = new Category(categoryTitle.replace("_", " "));
        subCategories.add(allCategory);
        for (String subcategory : subcategories)
        {
            Category sub = new Category(subcategory);
            subCategories.add(sub);
        }
        category.setSubcategories(subCategories);
        categories.add(category);
    }

    /**
     * Case-sensitive substring match on title or author; an empty query matches every book because
     * every string contains the empty string.
     */
    public void search(String query)
    {
        displayedBooks.clear();
        for (Book book : allBooks)
        {
            if (book.title.contains(query) || book.getAuthor().contains(query))
                displayedBooks.add(book);
        }
        libraryView.displayBooks(displayedBooks);
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id)
    {
        if (!libraryView.isLoading())
        {
            libraryView.categorySelected(position);
            handleCategoryChosen(position);
        }
    }

    public void handleSubcategoryChosen(int position)
    {
        // position indexes the subcategories of the category last stored by handleCategoryChosen.
        Category subCategory = selectedCategory.getSubcategories().get(position);
        String categoryName = subCategory.getTitle();
        List<Book> books = filterBooks(categoryName);
        displayedBooks = books;
        libraryView.displayBooks(displayedBooks);
    }

    private List<Book> filterBooks(String categoryName)
    {
        List<Book> books = new ArrayList<>();
        for (Book book : allBooks)
        {
            for (String category : book.getCategories())
            {
                // Uses contains, not equals, so a name that matches only part of a tag still
                // selects the book; break keeps each book from being added more than once.
                if (category.contains(categoryName))
                {
                    books.add(book);
                    break;
                }
            }
        }
        return books;
    }

    public void handleCategoryChosen(int position)
    {
        selectedCategory = categories.get(position);
        // On a tablet the fixed entries also show their subcategory lists.
        if (position < 2 && libraryView.getDeviceType() == LibraryListView.TABLET)
            libraryView.displaySubcategories(selectedCategory.getSubcategories(),position);
        if (position == 0)
        {
            handleAll();
            return;
        }
        // Position 1 is the new entry only in DOWNLOAD mode; in LIBRARY mode it is the first
        // resource category and falls through to the subcategory display.
        if (position == 1 && mode == BookMode.DOWNLOAD)
        {
            handleNew();
            return;
        }

        libraryView.displaySubcategories(selectedCategory.getSubcategories(), position);
    }

    private void handleAll()
    {
        displayedBooks.clear();
        displayedBooks.addAll(allBooks);
        libraryView.displayBooks(allBooks);
    }

    private void handleNew()
    {
        List<Book> newBooks = new ArrayList<>();
        for (Book book : allBooks)
        {
            if (book.getDate() == null)
                continue;
            Calendar thirtyDaysAgo = Calendar.getInstance();
            // The cutoff is now minus Constants.NEW_BOOK_DAYS days and is recomputed for each
            // book; compareTo must be positive, so a book dated exactly at the cutoff is left out.
            thirtyDaysAgo.add(Calendar.DAY_OF_MONTH, -Constants.NEW_BOOK_DAYS);

            if (book.getDate().compareTo(thirtyDaysAgo.getTime()) > 0)
            {
                newBooks.add(book);
            }
        }
        displayedBooks = newBooks;
        libraryView.displayBooks(displayedBooks);
    }

    public BookMode getMode()
    {
        return mode;
    }

    public Library getLibrary() {
        // Returns CatalogManager's catalog rather than the merged and filtered allBooks.
        return CatalogManager.getInstance().getCatalog();
    }
}
