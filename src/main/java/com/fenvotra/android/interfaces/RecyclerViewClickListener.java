/*
 * Row-click callback that gives the View and its position; SearchPresenter indexes its results by
 * that position.
 */
package com.fenvotra.android.interfaces;

import android.view.View;

public interface RecyclerViewClickListener
{
	void recyclerViewListClicked( View v, int position );
}
