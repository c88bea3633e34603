/*
 * Callback that receives a parsed Library; LibraryListViewPresenter passes one to
 * CatalogManager.loadCatalog.
 */
package com.fenvotra.android.interfaces;

import com.fenvotra.android.model.Library;

public interface CatalogLoadedListener
{
	void catalogLoaded( Library library );
}
