/*
 * Sends the query with the current distance, order, prefix and suffix options to the search
 * client, sorts the matches by hit count and shows them in the fragment. Every outcome other than
 * success, including an empty query, shows an empty list through searchFailed. A clicked position
 * indexes the stored results to open the matching local book with the search term. onStop detaches
 * the fragment, so later responses change nothing on screen.
 */
package com.fenvotra.android.presenters;

import android.view.View;

import com.fenvotra.android.activities.SearchFragment;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.interfaces.RecyclerViewClickListener;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.model.Match;
import com.fenvotra.android.model.Results;
import com.fenvotra.android.network.PSService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchPresenter implements RecyclerViewClickListener
{
	private SearchFragment fragment;
	private List<Match> results;
	/**
	 * Values sent with every search until a setter changes them: distance 1 and all flags false.
	 */
	private int distanceBetweenWords = 1;
	private boolean wordInOrder;
	private boolean prefix;
	private boolean suffix;
	private String searchTerm;

	public SearchPresenter( SearchFragment fragment )
	{
		this.fragment = fragment;
	}

	public boolean searched(String query)
	{
		// Called before the query is checked, so an empty query still reaches searchEnded through
		// searchFailed.
		fragment.searchStarted();
		if ( query.length() > 0 )
		{
			this.searchTerm = query;
			PSService.getSearchService().search( query, this.distanceBetweenWords, this.wordInOrder, this.prefix, this.suffix ).enqueue( new Callback<Results>()
			{
				@Override
				public void onResponse( Call<Results> call, Response<Results> response )
				{
					// A non-2xx status or an empty body is handled the same way as a network
					// failure.
					if ( !response.isSuccessful() || response.body() == null )
					{
						searchFailed();
						return;
					}
					results = response.body().matches;
					// Match.compareTo orders by descending hits, so the top hit comes first.
					Collections.sort( results );

					// Results are stored even after onStop, but nothing is shown.
					if ( fragment != null )
					{
						fragment.displayResults( results );
						fragment.searchEnded();
					}

				}

				@Override
				public void onFailure( Call<Results> call, Throwable t )
				{
					searchFailed();
				}
			} );


		}
		else
		{
			searchFailed();
		}
		// Returns false on every path.
		return false;
	}

	private void searchFailed()
	{
		if ( fragment !=  null )
		{
			fragment.displayResults(new ArrayList<>());
			fragment.searchEnded();
		}
	}

	public void setPrefix( boolean prefix )
	{
		this.prefix = prefix;
	}

	public void setSuffix( boolean suffix )
	{
		this.suffix = suffix;
	}

	public void setOrder( boolean order )
	{
		this.wordInOrder = order;
	}

	public void setDistance( int distance )
	{
		this.distanceBetweenWords = distance;
	}

	public void onStop()
	{
		this.fragment = null;
	}

	@Override
	public void recyclerViewListClicked( View v, int position )
	{
		// position indexes the last stored results; if no local book has the match's ID, the click
		// has no effect.
		Match selectedMatch = this.results.get( position );
		Book book = new BookDataSource(this.fragment.getActivity()).getBook( selectedMatch.ID );
		if ( book == null ) return;
		this.fragment.navigateToBook( book, this.searchTerm );
	}
}
