/*
 * Loads a book by id. The book record names a stored text file, which the pull reader turns into a
 * Document; the method then sets the document's numeric id and text direction. Flow documents also
 * get references, a layout manager chosen by stream count, a template chosen by stream count,
 * template metadata and device type, and a top margin. Null is returned when the book is unknown
 * or the reader yields no document.
 */
package com.fenvotra.android.document;

import android.content.Context;

import com.fenvotra.android.R;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.document.layout.BilingualTemplate;
import com.fenvotra.android.document.layout.ColumnTemplate;
import com.fenvotra.android.document.layout.DualPirushTemplate;
import com.fenvotra.android.document.layout.DualStreamLayoutManager;
import com.fenvotra.android.document.layout.HagahTemplate;
import com.fenvotra.android.document.layout.PirushColumnTemplate;
import com.fenvotra.android.document.layout.PirushWrapTemplate;
import com.fenvotra.android.document.layout.SeferTemplate;
import com.fenvotra.android.document.layout.SimplePirushTemplate;
import com.fenvotra.android.document.layout.TargumTemplate;
import com.fenvotra.android.document.layout.TripleStreamLayoutManager;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;
import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.layout.flow.SingleStreamLayoutManager;
import com.veltadex.document.engine.layout.flow.Template;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SeferProvider {

	private Context context;
	/**
	 * True when the isTablet resource is false; it selects the simpler templates below.
	 */
	private boolean phone;
	
	public SeferProvider(Context context) {
		this.context = context;
		phone = !context.getResources().getBoolean(R.bool.isTablet);
	}
	
	public Sefer getSefer(String id) {
		Book book = new BookDataSource(context).getBook(id);
		
		if (book == null) {
			return null;
		}
		
		FileInputStream in = null;
		
		try {
			in = context.openFileInput(CatalogManager.getInstance().getSeferTextFilePath(book));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		Document doc = new SeferDocumentPullReader(context).readDocument(in);
		try {
			// Closed here, because the reader does not close the stream it is given.
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc == null) {
			return null;
		}

		// The id must be numeric; parseInt throws NumberFormatException otherwise.
		doc.ID = Integer.parseInt(id);
		
		// Only "rtl" gives right-to-left and any other value gives LTR; a missing entry leaves the
		// document's own default.
		String direction = doc.metadata.get("direction");
		if (direction != null) {
			doc.direction =parseDirection(direction);
		}
		
		Sefer sefer = new Sefer(doc);
		
		// Only flow documents get references, a layout manager, a template and a margin. The
		// reference step casts to PositionFlowDocument, which the reader creates for non-SDAF
		// books.
		if (doc instanceof FlowDocument) {
			new ReferenceProvider().getReferences((PositionFlowDocument) doc);
			setLayoutManager((FlowDocument) doc);
			setLayoutTemplate(sefer);
			// 40 density-independent units, for example 80 px at density 2.
			doc.marginTop = 40  * context.getResources().getDisplayMetrics().density;
		}
		
		return sefer;
	}
	
	private LayoutDirection parseDirection(String direction) {
		if (direction.equals("rtl")) {
			return LayoutDirection.RTL;
		}
		
		return LayoutDirection.LTR;
	}
	
	private void setLayoutManager(FlowDocument doc) {
		// One stream gets the single manager and two get the dual manager; every other count,
		// including zero, gets the triple manager.
		if (doc.streamCount() == 1) {
			doc.setLayoutManager(new SingleStreamLayoutManager());
		} else if (doc.streamCount() == 2) {
			doc.setLayoutManager(new DualStreamLayoutManager());
		} else {
			doc.setLayoutManager(new TripleStreamLayoutManager());
		}
	}
	
	private void setLayoutTemplate(Sefer sefer) {
		// The template has to be set after the layout manager, since it is chosen from the same
		// stream count.
		String layout = sefer.getDocument().metadata.get("template");
		Template template = getTemplate(sefer, layout);
		((FlowDocument)sefer.getDocument()).setTemplate(template);
	}
	
	
	/**
	 * Chosen from the stream count and the "template" metadata; a book without one gets the plain
	 * template for its streams. On phones HAGA is still honoured, but column and wrap layouts fall
	 * back.
	 */
	private Template getTemplate(Sefer sefer, String layout) {
		int streamCount = sefer.getDocument().streamCount();
		
        if (streamCount == 1 ) {
	        if (phone) {
	        	return new SeferTemplate(context, sefer);
	        } else if ("2COL".equals(layout)) {
                return new ColumnTemplate(context, sefer);
            } else {
                return  new SeferTemplate(context, sefer);
            }
        }
		
		if (streamCount == 2) {
            if ("HAGA".equals(layout)) {
                return new HagahTemplate(context, sefer);
            } else if (phone) {
            	return new SimplePirushTemplate(context, sefer);
			} else if ("PCOL".equals(layout)) {
				return new PirushColumnTemplate(context, sefer);
			} else if ("PWRP".equals(layout)) {
				return new PirushWrapTemplate(context, sefer);
			} else {
				return new SimplePirushTemplate(context, sefer);
			}
			
		}
		
			/* Dual Commentaries */
		if ("BLNG".equals(layout)) {
			return new BilingualTemplate(context, sefer);
		} else if ("TRGM".equals(layout)) {
            return new TargumTemplate(context, sefer);
        } else {
			return new DualPirushTemplate(context, sefer);
		}
	}
	
}
