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

/**
 * Loads a book's text file by id, parses it, and sets the direction. Flow documents also get
 * references, a layout manager and a template.
 */
public class SeferProvider {

	private Context context;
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
		
		// A missing file is only logged. The read is still attempted, and a null result from the
		// reader returns null here.
		FileInputStream in = null;
		
		try {
			in = context.openFileInput(CatalogManager.getInstance().getSeferTextFilePath(book));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		Document doc = new SeferDocumentPullReader(context).readDocument(in);
		if (doc == null) {
			return null;
		}

		// The id must be numeric; otherwise parseInt throws NumberFormatException.
		doc.ID = Integer.parseInt(id);
		
		String direction = doc.metadata.get("direction");
		if (direction != null) {
			doc.direction =parseDirection(direction);
		}
		
		Sefer sefer = new Sefer(doc);
		
		// Fixed (paged) documents skip references, layout manager, template and top margin.
		if (doc instanceof FlowDocument) {
			new ReferenceProvider().getReferences((PositionFlowDocument) doc);
			setLayoutManager((FlowDocument) doc);
			setLayoutTemplate(sefer);
			// 40 dp top margin: density 2.0 gives 80 px.
			doc.marginTop = 40  * context.getResources().getDisplayMetrics().density;
		}
		
		return sefer;
	}
	
	/**
	 * Any value other than exactly "rtl" means LTR.
	 */
	private LayoutDirection parseDirection(String direction) {
		if (direction.equals("rtl")) {
			return LayoutDirection.RTL;
		}
		
		return LayoutDirection.LTR;
	}
	
	private void setLayoutManager(FlowDocument doc) {
		// Three or more streams all use the triple-stream manager.
		if (doc.streamCount() == 1) {
			doc.setLayoutManager(new SingleStreamLayoutManager());
		} else if (doc.streamCount() == 2) {
			doc.setLayoutManager(new DualStreamLayoutManager());
		} else {
			doc.setLayoutManager(new TripleStreamLayoutManager());
		}
	}
	
	private void setLayoutTemplate(Sefer sefer) {
		String layout = sefer.getDocument().metadata.get("template");
		Template template = getTemplate(sefer, layout);
		((FlowDocument)sefer.getDocument()).setTemplate(template);
	}
	
	
	/**
	 * Chosen from the stream count and the "template" metadata. Except for single-stream phones,
	 * layout must be non-null. On phones HAGA is still honoured, but column and wrap layouts fall
	 * back.
	 */
	private Template getTemplate(Sefer sefer, String layout) {
		int streamCount = sefer.getDocument().streamCount();
		
        if (streamCount == 1 ) {
	        if (phone) {
	        	return new SeferTemplate(context, sefer);
	        } else if (layout.equals("2COL")) {
                return new ColumnTemplate(context, sefer);
            } else {
                return  new SeferTemplate(context, sefer);
            }
        }
		
		if (streamCount == 2) {
            if (layout.equals("HAGA")) {
                return new HagahTemplate(context, sefer);
            } else if (phone) {
            	return new SimplePirushTemplate(context, sefer);
			} else if (layout.equals("PCOL")) {
				return new PirushColumnTemplate(context, sefer);
			} else if (layout.equals("PWRP")) {
				return new PirushWrapTemplate(context, sefer);
			} else {
				return new SimplePirushTemplate(context, sefer);
			}
			
		}
		
			/* Dual Commentaries */
		if (layout.equals("BLNG")) {
			return new BilingualTemplate(context, sefer);
		} else if (layout.equals("TRGM")) {
            return new TargumTemplate(context, sefer);
        } else {
			return new DualPirushTemplate(context, sefer);
		}
	}
	
}
