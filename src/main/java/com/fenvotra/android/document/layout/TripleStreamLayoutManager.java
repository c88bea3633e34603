package com.fenvotra.android.document.layout;

import com.fenvotra.android.document.Position;
import com.fenvotra.android.document.PositionFlowDocument;
import com.fenvotra.android.document.PositionTable;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.display.PageImage;
import com.veltadex.document.engine.layout.flow.AbstractLayoutManager;
import com.veltadex.document.engine.layout.flow.Break;
import com.veltadex.document.engine.layout.flow.BreakRecord;
import com.veltadex.document.engine.layout.flow.LayoutData;

import java.util.Map;

// LayoutManager for 3 streams
// This fills in the 3 streams together in order to see which one finishes earlier
// and deciding where to continue from for the next pages
public class TripleStreamLayoutManager extends AbstractLayoutManager {
	
	// Body
	private Stream body;
	private LayoutData bodyData = new LayoutData ();
	
	// Pirush
	private Stream pirush;
	private LayoutData pirushData = new LayoutData ();
	
	// Pirush2
	private Stream pirush2;
	private LayoutData pirush2Data = new LayoutData ();
	
	// Position tables of the document, by stream ID
	private Map<String, PositionTable> positions;

	private AbstractTripleTemplate template;
	private BreakRecord currentRecord;
	
	@Override
	public void setDocument (FlowDocument doc) {
		// The three streams must exist by these names. The document must be a PositionFlowDocument
		// and its template an AbstractTripleTemplate, otherwise the casts throw.
		super.setDocument (doc);
		
		body = doc.getStreamByName ("body");
		bodyData.streamID = body.getStreamID ();
		pirush = doc.getStreamByName ("pirush");
		pirushData.streamID = pirush.getStreamID ();
		pirush2 = doc.getStreamByName ("pirush2");
		pirush2Data.streamID = pirush2.getStreamID ();
		positions = ((PositionFlowDocument) doc).positions;
		template = (AbstractTripleTemplate) doc.getTemplate ();
	}

	@Override
	public PageImage formatPage (BreakRecord record, float width, float height) {
		// The order matters: the start locations come from the record, the template resets its
		// columns before anything is laid out, and drawing happens last.
		currentRecord = record;
		initializeLocations ();
		template.initialize (width, height);
		layoutPage ();
		return template.drawPage ();
	}
	
	private void initializeLocations () {
		// These break locations are from the previous page
		Break b = currentRecord.getBreaks ().get (0);
		bodyData.paragraph = b.paragraph;
		bodyData.typesetter = typesetterForParagraphIndex (body, b.paragraph);
		bodyData.index = b.index;
		
		b = currentRecord.getBreaks ().get (1);
		pirushData.paragraph = b.paragraph;
		pirushData.typesetter = typesetterForParagraphIndex (pirush, b.paragraph);
		pirushData.index = b.index;
		
		b = currentRecord.getBreaks ().get (2);
		pirush2Data.paragraph = b.paragraph;
		pirush2Data.typesetter = typesetterForParagraphIndex (pirush2, b.paragraph);
		pirush2Data.index = b.index;
	}
	
	// Fill as much of the page as possible.
	// Each pass lays out the body (if it still has room), then pirush and pirush2,
	// until one of the stop conditions holds.
	private void layoutPage () {
		do {
			if (template.spaceRemaining (body.getStreamID ()) && !bodyFinished ()) {
				// With a fixed body, one body line is added per pass, so the pirush streams get
				// turns in between.
				if (template.fixedBody ()) {
					// When the line could not be added, continue with the next paragraph
					if (!template.layoutLine (bodyData))
						nextBodyBlock ();
				} else {
					// A variable body first rewinds to the first line whose width no longer fits,
					// then refills.
					rewindBody ();
					
					// Add more body lines while there is room and the pirush streams are ahead, full or done
					while (template.spaceRemaining (body.getStreamID ()) && !bodyFinished ()
							&& (pirushAhead () || !template.spaceRemaining (pirush.getStreamID ()) || pirushFinished ())
							&& (pirush2Ahead () || !template.spaceRemaining (pirush2.getStreamID ()) || pirush2Finished ())) {
						if (!template.layoutLine (bodyData))
							nextBodyBlock ();
					}
				}
				
				// If it is a variable pirush, update it too, and rebuild the typesetters likewise
				if (!template.fixedPirush ()) {
					template.clearPirush (pirushData, pirush2Data);
					pirushData.typesetter = typesetterForParagraphIndex (pirush, pirushData.paragraph);
					pirush2Data.typesetter = typesetterForParagraphIndex (pirush2, pirush2Data.paragraph);
				}
			}
			
			layoutPirush ();
			
			if (stopConditions () && !relayFinishedBody ())
				break;
		} while (true);
	}
	
	// The pirush can grow beside body lines that were laid before the body finished. A variable
	// body rewinds to the first line whose width no longer fits, as at the start of a pass; true
	// when that reopened the body.
	private boolean relayFinishedBody () {
		if (!bodyFinished () || template.fixedBody ())
			return false;
		rewindBody ();
		return !bodyFinished ();
	}
	
	// The rewind may move the body back to an earlier paragraph, so the typesetter is rebuilt for
	// that paragraph.
	private void rewindBody () {
		template.clearBody (bodyData);
		bodyData.typesetter = typesetterForParagraphIndex (body, bodyData.paragraph);
	}
	
	private void layoutPirush () {
		// Keep adding lines to each pirush stream while it has room and is not ahead of the body
		boolean pirushOpen = pirushAhead () && !bodyFinished () ? false : (template
				.spaceRemaining (pirush.getStreamID ()) && !pirushFinished ());
				
		// In the Targum template, pirush2 may continue past the body once the body has no room left
		boolean pirush2Open = pirush2Ahead () && !bodyFinished ()
			&& (template.spaceRemaining (body.getStreamID ()) || !(template instanceof TargumTemplate))
			? false
			: (template .spaceRemaining (pirush2.getStreamID ()) && !pirush2Finished ());

		// Would not enter this loop if we don't need to add to pirush
		while (pirushOpen || pirush2Open) {
			if (pirushOpen) {
				pirushOpen = pirushAhead () && !bodyFinished ()	? false
						: (template.spaceRemaining (pirush.getStreamID ()) && !pirushFinished ());
				if (pirushOpen)
					if (!template.layoutComplexLine (pirushData, pirush2Open))
						nextPirushBlock ();
			}
			if (pirush2Open) {
				pirush2Open = (pirush2Ahead () && !bodyFinished ()
						&& (template.spaceRemaining (body.getStreamID ()) || !(template instanceof TargumTemplate)))
						? false
						: (template .spaceRemaining (pirush2.getStreamID ()) && !pirush2Finished ());
				if (pirush2Open)
					if (!template.layoutComplexLine (pirush2Data, pirushOpen))
						nextPirush2Block ();
			}
		}
	}
	
	// Stop when every stream is finished or out of room,
	// or when the body has no room and a pirush stream is ahead of it.
	private boolean stopConditions () {
		if (bodyFinished () && pirushFinished () && pirush2Finished ())
			return true;
		if (!template.spaceRemaining (body.getStreamID ()) && pirushFinished () && pirush2Finished ())
			return true;
		if (!template.spaceRemaining (pirush.getStreamID ()) && pirush2Finished () && bodyFinished ())
			return true;
		if (!template.spaceRemaining (pirush2.getStreamID ()) && pirushFinished () && bodyFinished ())
			return true;
		if (!template.spaceRemaining (pirush.getStreamID ()) && !template.spaceRemaining (pirush2.getStreamID ())
				&& bodyFinished ())
			return true;
		if (!template.spaceRemaining (pirush2.getStreamID ()) && !template.spaceRemaining (body.getStreamID ())
				&& pirushFinished ())
			return true;
		if (!template.spaceRemaining (pirush.getStreamID ()) && !template.spaceRemaining (body.getStreamID ())
				&& pirush2Finished ())
			return true;
		// The body cannot grow here, and the body loop will not run while a commentary is ahead,
		// so another pass would add nothing.
		if (!template.spaceRemaining (body.getStreamID ()) && (pirushAhead () || pirush2Ahead ()))
			return true;
		// A page on which all three streams are full is done.
		if (!template.spaceRemaining (body.getStreamID ()) && !template.spaceRemaining (pirush.getStreamID ())
				&& !template.spaceRemaining (pirush2.getStreamID ()))
			return true;
		return false;
	}
	
	// BODY LAYOUT	
	private void nextBodyBlock () {
		// Paragraphs are counted per stream. The new paragraph starts at offset 0, and the
		// typesetter decides whether the stream is finished.
		bodyData.paragraph ++;
		bodyData.typesetter = typesetterForParagraphIndex (body, bodyData.paragraph);
		bodyData.index = 0;
	}
	
	// PIRUSH LAYOUT
	private void nextPirushBlock () {
		pirushData.paragraph ++;
		pirushData.typesetter = typesetterForParagraphIndex (pirush, pirushData.paragraph);
		pirushData.index = 0;
	}
	
	private void nextPirush2Block () {
		pirush2Data.paragraph ++;
		pirush2Data.typesetter = typesetterForParagraphIndex (pirush2, pirush2Data.paragraph);
		pirush2Data.index = 0;
	}
	
	// READABLE CONDITIONS
	private boolean pirushAhead () {
		// Equal positions count as ahead.
		return currentPosition (pirushData).compareTo (currentPosition (bodyData)) >= 0;
	}
	
	private boolean pirush2Ahead () {
		return currentPosition (pirush2Data).compareTo (currentPosition (bodyData)) >= 0;
	}
	
	private Position currentPosition (LayoutData data) {
		PositionTable locations = positions.get (data.streamID);
		
		// A finished stream is compared at its own end.
		if (data.typesetter == null)
			return locations
					.positionAt (document.getStreamByName (data.streamID).length ());
		
		Stream stream = document.getStreamByName (data.streamID);
		Paragraph p = stream.getBlocks ().get (data.paragraph);
		// The position is looked up from the paragraph's start offset plus the offset within it.
		return locations.positionAt ((p.start.getIndex ()) + data.index);
	}
	
	private boolean bodyFinished () {
		// A null typesetter is what marks a stream as finished.
		return bodyData.typesetter == null;
	}
	
	private boolean pirushFinished () {
		return pirushData.typesetter == null;
	}
	
	private boolean pirush2Finished () {
		return pirush2Data.typesetter == null;
	}
	
	// Records where each of the three streams continues on the next page
	@Override
	public BreakRecord breakRecord () {
		// A null record is returned when all three streams are finished.
		if (bodyData.typesetter == null && pirushData.typesetter == null && pirush2Data.typesetter == null)
			return null;
		
		BreakRecord record = new BreakRecord ();
		// body/0, pirush/1, pirush2/2
		record.getBreaks ().add (new Break (bodyData.paragraph, bodyData.index));
		record.getBreaks ().add (new Break (pirushData.paragraph, pirushData.index));
		record.getBreaks ().add (new Break (pirush2Data.paragraph, pirush2Data.index));
		return record;
	}
}
