/*
 * Holds a DownloadFragment reference: onStart attaches one only when none is held, and onStop
 * drops it.
 */
package com.fenvotra.android.presenters;

import com.fenvotra.android.activities.DownloadFragment;

public class DownloadPresenter
{
	private DownloadFragment downloadFragment;

	public DownloadPresenter( DownloadFragment downloadFragment )
	{
		this.downloadFragment = downloadFragment;
	}

	public void onStart( DownloadFragment downloadFragment )
	{
		if ( this.downloadFragment == null )
			this.downloadFragment = downloadFragment;
	}

	public void onStop()
	{
		this.downloadFragment = null;
	}
}
