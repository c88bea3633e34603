package com.fenvotra.android.interfaces;

import com.fenvotra.android.model.Library;

/**
 * Receives the parsed Library once a catalog load completes.
 */
public abstract interface CatalogLoadedListener
{
	void catalogLoaded( Library libarary );
}
