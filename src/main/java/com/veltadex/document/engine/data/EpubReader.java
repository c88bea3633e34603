/*
 * Keeps an Android Context for reading a FlowDocument from an input stream; the stream is neither
 * read nor closed here.
 */
package com.veltadex.document.engine.data;

import android.content.Context;

import com.veltadex.document.engine.FlowDocument;

import java.io.InputStream;

public class EpubReader {

	private Context context;

	public EpubReader(Context ctx) {
		this.context = ctx;
	}

	// Not implemented; always returns no document
	public FlowDocument readDocument(InputStream stream) {
		return null;
	}

}
