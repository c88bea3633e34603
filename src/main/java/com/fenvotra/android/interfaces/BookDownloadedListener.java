/*
 * Single callback with no arguments, used to report that a book has been downloaded.
 */
package com.fenvotra.android.interfaces;

public interface BookDownloadedListener
{
	void bookDownloaded();
}
