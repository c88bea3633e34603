/*
 * Hosts the library screen: categories, subcategories, a book catalog, a search box and a loading
 * indicator. It creates a LibraryListViewPresenter, passes it this view, and forwards clicks and
 * search submissions to it. On phones the category panel and the catalog take turns, and back
 * navigation brings the categories back. On tablets displayBooks leaves visibility alone, and the
 * first category and subcategory are chosen without a tap.
 */
package com.fenvotra.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotra.android.R;
import com.fenvotra.android.adapters.CategoriesAdapter;
import com.fenvotra.android.adapters.LinearListView;
import com.fenvotra.android.adapters.SubcategoriesAdapter;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Category;
import com.fenvotra.android.presenters.LibraryListViewPresenter;

import java.util.List;

public class LibraryListView extends RelativeLayout {

    /**
     * The mode sets the search bar background in loadContent and is passed on to each book list
     * adapter.
     */
    public enum BookMode {
        LIBRARY,
        DOWNLOAD
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Device type values, chosen once from the isTablet boolean resource when the view is created.
     */
    public static final int PHONE = 0;
    public static final int TABLET = 1;

    private int deviceType;

    private RecyclerView subcategoriesList;
    private SubcategoriesAdapter subcategoriesAdapter;

    private CategoriesAdapter categoriesAdapter;
    private View searchLayout;
    private LinearListView categoriesListview;
    private View loading;
    private LinearLayout categoryLayout;
    private BookListCatalogView catalogView;
    private LibraryListViewPresenter presenter;

    public LibraryListView(Context context) {
        super(context);
        onCreateView();
    }

    public LibraryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView();
    }

    public LibraryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreateView();
    }

    /**
     * The device type is read before the adapter is built because the adapter needs it. The
     * presenter is created before any listener that calls it is attached.
     */
    public void onCreateView() {

        deviceType = getResources().getBoolean(R.bool.isTablet) ? TABLET : PHONE;

        inflate(getContext(), R.layout.view_library, this);

        presenter = new LibraryListViewPresenter(this);

        searchLayout = findViewById(R.id.search_layout);
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        catalogView = (BookListCatalogView) findViewById(R.id.catalog_view);
        categoriesListview = (LinearListView) findViewById(R.id.categories_listview);
        loading = findViewById(R.id.loading);

        subcategoriesList = (RecyclerView) findViewById(R.id.subcategories_listview);
        subcategoriesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        subcategoriesAdapter = new SubcategoriesAdapter(deviceType, getContext(),
            (view, position) -> presenter.handleSubcategoryChosen(position));
        subcategoriesList.setAdapter(subcategoriesAdapter);

        EditText text = (EditText) findViewById(R.id.search_text);
        // Only the keyboard's search action is consumed. Other actions return false so their
        // default handling still runs.
        text.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchText = text.getText().toString();
                presenter.search(searchText);
                return true;
            }
            return false;
        });
    }

    /**
     * LIBRARY mode gives the search bar a flat grey colour, and any other mode gives it the
     * leather drawable.
     */
    public void loadContent(BookMode mode) {
        presenter.loadContent(mode);
        if (mode == BookMode.LIBRARY) {
            searchLayout.setBackgroundColor(getResources().getColor(R.color.grey_icon));
        } else {
            searchLayout.setBackground(getResources().getDrawable(R.drawable.leather_background));
        }
    }

    /**
     * Builds a new category adapter on each call, with the presenter itself as the item click
     * listener. categorySelected uses this adapter, so it must only run after this method.
     */
    public void displayCategories(List<Category> categories) {
        categoriesAdapter = new CategoriesAdapter(getContext(), categories, deviceType);
        categoriesListview.setAdapter(categoriesAdapter);
        categoriesListview.setOnItemClickListener(presenter);
    }

    /**
     * On phones this swaps the category panel out for the catalog. The loading indicator is hidden
     * on every device type, and the mode passed down comes from the presenter.
     */
    public void displayBooks(List<Book> books) {
        if (deviceType == PHONE) {
            categoryLayout.setVisibility(GONE);
            catalogView.setVisibility(VISIBLE);
        }
        loading.setVisibility(GONE);
        catalogView.displayBooks(books, presenter.getMode());
    }

    public void displaySubcategories(List<Category> subcategories, int position) {
        subcategoriesAdapter.setCategories(subcategories);
        if (deviceType == TABLET) {
            // Even positions get the light tab colour and odd positions the dark one; for example,
            // position 3 gives tab_dark. The catalog gets the same colour as the subcategory list.
            int color = getResources().getColor(position % 2 == 0 ? R.color.tab_light : R.color.tab_dark);
            subcategoriesList.setBackgroundColor(color);
            catalogView.setBackgroundColor(color);
            // Tablets choose the first subcategory through the presenter, so the catalog fills
            // without a tap.
            presenter.handleSubcategoryChosen(0);
        }
    }

    public void categorySelected(int position) {
        categoriesAdapter.setSelected(position);
    }

    /**
     * On tablets this also chooses category 0 through the presenter once loading is done.
     */
    public void setCatalogLoaded() {
        loading.setVisibility(GONE);
        if (deviceType == TABLET) {
            presenter.handleCategoryChosen(0);
        }
    }

    /**
     * The loading state is read from the indicator's visibility rather than kept in a separate
     * field.
     */
    public boolean isLoading() {
        return loading.getVisibility() == VISIBLE;
    }

    /**
     * Returns true if the category panel is already showing, and changes nothing. Otherwise it
     * shows the categories, hides the catalog with INVISIBLE rather than GONE, and returns false.
     */
    public boolean onBackPressed() {
        if (categoryLayout.getVisibility() == VISIBLE) {
            return true;
        } else {
            categoryLayout.setVisibility(VISIBLE);
            catalogView.setVisibility(INVISIBLE);
        }
        return false;
    }
}
