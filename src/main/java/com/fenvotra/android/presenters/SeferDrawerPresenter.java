/*
 * Supplies a SeferDrawer with three lists of MajorTOCItem built from TOCEntry values: the table of
 * contents, search results and bookmarks. currentTab records which list is showing, and the
 * TOCListener callbacks index into that list to find the pointer to jump to. A search runs as two
 * background Async tasks: the HebrewSearchEngine finds text ranges, which are highlighted in the
 * sefer, and then formats them into entries that replace the search list.
 */
package com.fenvotra.android.presenters;

import com.github.pellavex.futuroid.Async;
import com.github.pellavex.futuroid.Future;
import com.github.pellavex.futuroid.FutureCallback;
import com.fenvotra.android.adapters.MajorTOCItem;
import com.fenvotra.android.document.BookmarkProvider;
import com.fenvotra.android.document.Sefer;
import com.fenvotra.android.document.TOCEntry;
import com.fenvotra.android.interfaces.TOCListener;
import com.fenvotra.android.search.HebrewSearchEngine;
import com.fenvotra.android.views.SeferDrawer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.search.SearchQuery;

import java.util.ArrayList;
import java.util.List;

// mainly responsible for creating the data for the drawer and making sure it gets properly to the drawer

public class SeferDrawerPresenter implements TOCListener
{
	private SeferDrawer seferDrawer;
	private HebrewSearchEngine searchEngine;

	private Sefer sefer;

	/**
	 * Each list starts empty and is replaced, not edited, when its tab reloads.
	 */
	private List<MajorTOCItem> tocList = new ArrayList<>();
	private List<MajorTOCItem> searchResultList = new ArrayList<>();
	private List<MajorTOCItem> bookmarkList = new ArrayList<>();

	/**
	 * Tab codes shared with the drawer through setCurrentTab.
	 */
	public static final int TOC = 0;
	public static final int SEARCH = 1;
	public static final int BOOKMARK = 2;

	private int currentTab = TOC;

	public SeferDrawerPresenter( SeferDrawer seferDrawer, Sefer sefer )
	{
		this.seferDrawer = seferDrawer;
		this.sefer = sefer;
		this.searchEngine = new HebrewSearchEngine(this.sefer);
	}

	public void loadTOC()
	{
		// The table of contents is rebuilt on every call and becomes the list that majorChosen
		// uses on the TOC tab.
		this.tocList = getVisualTOC( this.sefer.tableOfContents() );
		this.seferDrawer.loadTOC(tocList);
	}

	private List<MajorTOCItem> getVisualTOC(List<TOCEntry> table) {
		List<MajorTOCItem> visualTOC = new ArrayList<>();

		for ( TOCEntry entry : table )
		{
			visualTOC.add(new MajorTOCItem(entry));
		}

		return visualTOC;
	}

	@Override
	public void majorChosen(int position)
	{
		// Any tab value other than TOC or SEARCH selects the bookmark list.
		List<MajorTOCItem> list = currentTab == TOC ? this.tocList : currentTab == SEARCH ? this.searchResultList : bookmarkList;
		this.seferDrawer.jumpToPointer(list.get(position).entry.index);
	}

	@Override
	public void minorChosen(int groupIndex, int childIndex)
	{
		List<MajorTOCItem> list = currentTab == TOC ? this.tocList : currentTab == SEARCH ? this.searchResultList : bookmarkList;
		this.seferDrawer.jumpToPointer(list.get(groupIndex).getItems().get(childIndex).index);
	}

	public boolean searched(String terms)
	{
		// The tab switches before the terms are checked, so empty terms still land on the search
		// tab.
		this.currentTab = SEARCH;
		this.seferDrawer.setCurrentTab(SEARCH);
		if (!terms.equals("")) {
			SearchQuery searchQuery = new SearchQuery();
			searchQuery.terms = terms;
			// The formatting task is submitted only after the search succeeds; a failure in either
			// stage is dropped without updating the drawer.
			this.searchSearchQuery(searchQuery).addCallback(new FutureCallback<List<TextRange>>()
			{
				@Override
				public void onSuccess(List<TextRange> results)
				{
					seferDrawer.highlightResultsInSefer(results);
					formatSearchResults(results).addCallback(new FutureCallback<List<TOCEntry>>() {
						@Override
						public void onSuccess(List<TOCEntry> searchResults) {
							displayResults(searchResults);
						}

						@Override
						public void onFailure(Throwable e) {

						}
					});
				}

				@Override
				public void onFailure(Throwable throwable) {

				}
			});
		}
		else {
			// Empty terms redisplay the previous results, which stay empty until a search
			// completes.
			this.seferDrawer.displaySearchResults(this.searchResultList);
		}
		return false;
	}

	private Future<List<TextRange>> searchSearchQuery(SearchQuery searchQuery) {
		return Async.submit(() -> this.searchEngine.search(searchQuery));
	}

	private Future<List<TOCEntry>> formatSearchResults(List<TextRange> results) {
		return Async.submit(() -> this.searchEngine.formatResults(results));
	}

	private void displayResults(List<TOCEntry> results) {
		// Later majorChosen and minorChosen calls on the search tab index these new results.
		this.searchResultList = this.getVisualTOC(results);
		this.seferDrawer.displaySearchResults(searchResultList);
	}

	public void tocSelected()
	{
		this.currentTab = TOC;
		this.seferDrawer.setCurrentTab(TOC);
	}

	public void loadBookMarks()
	{
		this.currentTab = BOOKMARK;
		this.seferDrawer.setCurrentTab(BOOKMARK);
		// Bookmarks are reread from BookmarkProvider every time this tab opens.
		this.bookmarkList = getVisualTOC(new BookmarkProvider(this.seferDrawer.getContext()).getBookmarksForSefer(this.sefer));
		this.seferDrawer.displayBookmarks(bookmarkList);
	}
}
