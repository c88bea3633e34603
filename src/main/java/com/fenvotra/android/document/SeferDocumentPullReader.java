/*
 * Builds an engine Document from a book's XML by walking pull-parser events. Start tags open
 * streams and paragraphs, text events are buffered in one field, and end tags close paragraphs,
 * streams or header entries. Before the meta element ends, every element is header data: it goes
 * to metadata, which is held in a temporary map until a document exists, and css or style elements
 * each add a formatter. After meta, the first element that opens starts a stream. Formatters are
 * paired with streams by position, so the n-th stylesheet formats the n-th stream.
 */
package com.fenvotra.android.document;

import android.content.Context;

import com.fenvotra.android.R;
import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FixedDocument;
import com.veltadex.document.engine.Page;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.format.DocumentFormatter;
import com.veltadex.document.engine.format.Stylesheet;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SeferDocumentPullReader {
	
	private static final String ROOT_TAG = "sefer";
	private static final String META_TAG = "meta";
	
	private Context context;
	
	private Document document;
	/**
	 * Set when the meta element ends; from then on tags are read as stream and paragraph markup
	 * rather than metadata.
	 */
	private boolean isBody;
	private boolean legacy; // uses legacy xml markup
	/**
	 * Number of streams closed so far. It picks the current stream's formatter, and zero means
	 * pages still have to be created rather than looked up.
	 */
	private int streamCount = 0;
	/**
	 * Index of the page that the current stream's collected paragraphs go to next; reset whenever
	 * a stream opens.
	 */
	private int currentDaf = 0;
	
	private Stream stream;
	private String streamName;
	/**
	 * Running character offset inside the current stream; each finished paragraph adds its length
	 * plus one.
	 */
	private int currentIndex;
	
	/**
	 * Metadata read before any document exists, copied into the document once it is created.
	 */
	private HashMap<String, String> tempMetaData = new HashMap<String, String>();
	/**
	 * Paragraphs collected for the current amud page; while null, paragraphs are added only to the
	 * stream.
	 */
	private List<Paragraph> paragraphs;
	private Paragraph currentParagraph;
	
	private List<DocumentFormatter> formatters = new ArrayList<DocumentFormatter>();
	
	/**
	 * Last text event, cleared by the next start tag or after an inline run uses it.
	 */
	private String text = "";
	
	private final float densityMultiplier;
	private final boolean phone;
	
	public SeferDocumentPullReader(Context context) {
		this.context = context;
		// Density scales the x, y and w attributes of paragraphs into pixels.
		densityMultiplier = context.getResources().getDisplayMetrics().density;
		phone = !context.getResources().getBoolean(R.bool.isTablet);
	}
	
	public Document readDocument(InputStream in) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					startElement(parser);
					break;
				case XmlPullParser.END_TAG:
					endElement(parser);
					break;
				case XmlPullParser.TEXT:
					// Only the latest text event is kept, so a new one overwrites text that
					// nothing has used yet.
					text = parser.getText();
					break;
				}
				
				eventType = parser.next();
			}
			
			// Formatters are handed over only when the result is a PositionFlowDocument.
			if (document instanceof PositionFlowDocument) {
				((PositionFlowDocument)document).formatters.addAll(formatters);
			}
			
			return document;
			
		} catch (Exception e) {
			// Any parse failure, including a malformed number attribute, is logged and the method
			// returns null.
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void startElement(XmlPullParser parser) {
		String tag = parser.getName();
		
		// In legacy markup, a pirush start tag closes the running stream and resets the per-stream
		// counters, so the next branch opens a new stream named after that tag.
		if (isBody && legacy) {
			if (tag.equals("pirush")) {
				paragraphs = new ArrayList<Paragraph>();
				document.addStream(streamName, stream);
				stream = null;
				currentIndex = 0;
				streamCount++;
			}
		}
		
		if (isBody && stream == null) {
			stream = new Stream();
			
			// With newer markup the opening element names the stream itself, for example body or a
			// pirush variant.
			if (tag.contains("body") || tag.contains("pirush")) {
				streamName = tag;
			} else {
				// Any other tag means paragraphs sit directly in the body: the stream is named
				// body and this element becomes its first paragraph.
				legacy = true;
				streamName = "body";
				currentParagraph = new Paragraph();
				currentParagraph.setTag(tag);
			}
			
			currentDaf = 0;
		} else if (isBody && currentParagraph == null) {
			
			if (tag.equals("amud")) {
				// Flushes the previous page. The first stream creates the Page, and later streams
				// attach to the page at the same index. Pages beyond those the first stream
				// created are not attached.
				if (paragraphs != null && !paragraphs.isEmpty()) {
					if (streamCount == 0) { /* First stream, need to add pages */
						Page page = new Page();
						page.addStream(streamName, paragraphs);
						((FixedDocument)document).addPageStream(page);
					} else if (currentDaf < ((FixedDocument)document).pageCount()) {
						((FixedDocument)document).getPageStreams(currentDaf).addStream(streamName, paragraphs);
					}
					
					currentDaf++;
				}
				
				paragraphs = new ArrayList<Paragraph>();
			}
			
			currentParagraph = new Paragraph();
			currentParagraph.setTag(tag);
			
			
			// Attributes are copied onto the paragraph. For w, 2 is added before scaling, so w=10
			// at density 2 gives 24.0; x and y are only scaled, so x=5 gives 10.0.
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String att = parser.getAttributeName(i);
				
				if (att.equals("w")) {
					float w = Float.parseFloat(parser.getAttributeValue(i));
					float val = (w+2) *densityMultiplier;
					currentParagraph.attributes.put(att, String.valueOf(val));
				} else {
					String val = att.equals("x") || att.equals("y") ? 
							String.valueOf(Float.parseFloat(parser.getAttributeValue(i)) * densityMultiplier) 
							: parser.getAttributeValue(i);
					
					currentParagraph.attributes.put(att, val);
				}
			}
		} else if (isBody && text.length() > 0) {
			// handle text between tags
			Run run = new Run(text);
			// Reached with a paragraph open, so text buffered before a nested inline tag becomes a
			// plain run.
			currentParagraph.getInlines().add(run);
		}
		
		// Clearing the buffer stops the same text from being added again at the next end tag.
		text = "";
	}

	private void endElement(XmlPullParser parser) {
		String tag = parser.getName();
		
		// Nothing to do for the root; the loop stops at END_DOCUMENT.
		if (ROOT_TAG.equals(tag)) {
			return;
		}
		
		// The raw CSS is stored as metadata and compiled into a formatter, which is appended in
		// document order.
		if ("css".equals(tag) || "pirushcss".equals(tag) || "pirush2css".equals(tag)
				 || "pirush3css".equals(tag) || "pirush4css".equals(tag)) {
			if (document == null) {
				tempMetaData.put(tag, text);
			} else {
				document.metadata.put(tag, text);
			}
			
			Stylesheet styleSheet = StyleProvider.createStylesheet(text, phone);
			DocumentFormatter formatter = new DocumentFormatter(styleSheet, context, context.getResources().getDisplayMetrics().density);
			formatters.add(formatter);
			
		} else if ("style".equals(tag) || "pirushStyle".equals(tag)  || "pirush2Style".equals(tag)) {
			// Legacy style elements hold either a built-in stylesheet name or literal style text.
			Stylesheet styleSheet = StyleProvider.createStylesheet(StyleProvider.getLegacyStyle(text, context), phone);
			DocumentFormatter formatter = new DocumentFormatter(styleSheet, context, context.getResources().getDisplayMetrics().density);
			formatters.add(formatter);
		} else if (META_TAG.equals(tag)) {
			// Ending meta switches to body mode; without an earlier template entry, the document
			// defaults to a flow document.
			isBody = true;
			if (document == null) {
				document = new PositionFlowDocument();
				document.metadata.putAll(tempMetaData);
			}
		} else if (streamName != null && streamName.equals(tag)) {
			// end of stream
			
			if (document instanceof FixedDocument) {
				// A FixedDocument flushes the stream's last page here, in the same way an amud
				// start does.
				if (paragraphs != null && !paragraphs.isEmpty()) {
					if (streamCount == 0) { /* First stream, need to add pages */
						Page page = new Page();
						page.addStream(streamName, paragraphs);
						((FixedDocument)document).addPageStream(page);
					} else if (currentDaf < ((FixedDocument)document).pageCount()) {
						((FixedDocument)document).getPageStreams(currentDaf).addStream(streamName, paragraphs);
					}
					
					currentDaf++;
				}
				
			}
			
			paragraphs = new ArrayList<Paragraph>();

			// Registers the finished stream and advances streamCount, which moves later paragraphs
			// on to the next formatter.
			document.addStream(streamName, stream);
			stream = null;
			currentIndex = 0;
			streamCount++;
			
		} else {
			if (!isBody) {
				// A template value of SDAF gives a paginated FixedDocument and any other value a
				// flow document; the value is still stored as metadata below.
				if (tag.equals("template")) {
					if (text.equals("SDAF")) {
						document = new FixedDocument();
						document.metadata.putAll(tempMetaData);
					} else {
						document =  new PositionFlowDocument();
						document.metadata.putAll(tempMetaData);
					}
				}
				
				if (document == null) {
					tempMetaData.put(tag, text);
				} else {
					document.metadata.put(tag, text);
				}
			} else if (currentParagraph != null) {
				
				// Closing the paragraph's own tag ends the block; any other end tag inside it is
				// an inline element whose buffered text becomes a tagged run.
				if (tag.equals(currentParagraph.getTag())) {
				
					// end of block
					if (text.length() > 0) {
						// any remaining text?
						Run run = new Run(text);
						if (tag.equals("img")) {
							run.tag = tag;
						}
						currentParagraph.getInlines().add(run);	
					}
					
					// Indexed by stream position, so a book needs at least as many stylesheets as
					// it has streams before this point; otherwise get throws and the read returns
					// null.
					formatters.get(streamCount).formatParagraph(currentParagraph);
					// The start is the offset before this paragraph, and the +1 counts a
					// separator: paragraphs of length 10 and 5 start at 0 and 11.
					currentParagraph.start = new TextPointer(stream, currentIndex);
					currentIndex += currentParagraph.getLength() + 1;
					
					stream.getBlocks().add(currentParagraph);
					
					if (paragraphs != null) {
						paragraphs.add(currentParagraph);
					}
					
					currentParagraph = null;
					
				} else {
					// inline element
					Run run = new Run(text);
					run.tag = tag;
					currentParagraph.getInlines().add(run);
					
					text = "";
				}
			
			}
		}
	}
}
