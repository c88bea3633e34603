/*
 * Callback that receives the chosen Book together with the View that was tapped for it.
 */
package com.fenvotra.android.interfaces;

import android.view.View;

import com.fenvotra.android.model.Book;

public interface BookSelectedListener
{
	void bookSelected( Book book, View view );
}
