package com.fenvotra.android.presenters;

import com.fenvotra.android.activities.MarketplaceFragment;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.network.PSService;
import com.fenvotra.android.tools.StoreAccess;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Mainly responsible for performing network calls to get all necessary data

public class MarketPlacePresenter
{
	private MarketplaceFragment marketplaceFragment;
	private List<Book> allBooks;
	private final StoreAccess store;

	/**
	 * The market request is enqueued before store is assigned, and its callback runs later.
	 */
	public MarketPlacePresenter( MarketplaceFragment marketplaceFragment )
	{
		this.marketplaceFragment = marketplaceFragment;
        initiateMarket();
        store = new StoreAccess(this.marketplaceFragment.getActivity());
	}

	private void initiateMarket() {
		Call<List<Book>> marketRequest = PSService.getService().getMarket();
		marketRequest.enqueue( new Callback<List<Book>>() {
			@Override
			public void onResponse( Call<List<Book>> call, Response<List<Book>> response ) {
				// Drops empty responses. Books that arrive after stopped() has detached the fragment
				// are kept for started().
				allBooks = response.body();
				if ( allBooks == null || marketplaceFragment == null ) return;
				marketplaceFragment.setBooks( setDownloaded( allBooks ) );

			}

			@Override
			public void onFailure( Call<List<Book>> call, Throwable t ) {

			}
		});
	}

	/**
	 * Reattaches a fragment and gives it the books already received; the market is not requested
	 * again.
	 */
	public void started( MarketplaceFragment marketplaceFragment )
	{
		this.marketplaceFragment = marketplaceFragment;
		if ( allBooks != null ) marketplaceFragment.setBooks( setDownloaded( allBooks ) );
	}

	public void stopped()
	{
		marketplaceFragment = null;
	}

	/**
	 * Marks a book downloaded if the local database holds one with the same ID. Without a
	 * fragment, the books are returned unchanged.
	 */
	public List<Book> setDownloaded( List<Book> books )
	{
		if ( marketplaceFragment != null )
		{
			List<Book> downloadedBooks = new BookDataSource(marketplaceFragment.getActivity()).getAllBooks();
			for ( Book book : books )
			{
				book.setDownloadState( downloadedBooks.contains( book ) ? Book.DownloadState.downloaded : Book.DownloadState.not );
			}
		}
		return books;
	}
}
