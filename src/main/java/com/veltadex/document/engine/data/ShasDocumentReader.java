/*
 * Reads an XML stream into a DOM and turns it into a FixedDocument. Under the root element, the
 * first element child is metadata: its style element supplies CSS for a DocumentFormatter. Every
 * later element child is a page, and each page's child elements are stream sections keyed by their
 * id attribute. Sections with the same id on different pages feed one shared Stream held in the
 * streams map, so paragraph positions keep counting across pages. The meta element must come
 * first, because processStream formats each paragraph with the formatter that processMeta creates.
 * The collected streams are handed to the document once every page is built.
 */
package com.veltadex.document.engine.data;

import android.content.Context;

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
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Class used for reading a SHAS file and converting it into a {@code FixedDocument} object that
 * can later be used by the engine.</p>
 */
public class ShasDocumentReader {
	private Context context;
	private DocumentFormatter formatter;
	/**
	 * Display density from the context, used to scale the x, y and w paragraph attributes into
	 * pixels; at density 2.0, x="10" becomes 20.0.
	 */
	private float densityMultiplier;
	
	/**
	 * Maps each stream id to the Stream that collects its paragraphs from every page; rebuilt for
	 * each document.
	 */
	private Map<String, Stream> streams;
	
	
	/**
	 * Creates a new SHAS document reader
	 * @param context Android context used to perform metrics conversions
	 */
	public ShasDocumentReader(Context context) {
		this.context = context;
		densityMultiplier = context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Reads a SHAS document from an input stream.
	 * @param is Input stream pointing to a file following the SHAS format
	 * @return A fixed layout document
	 */
	public FixedDocument readDocument(InputStream is) {
		Document shasDoc = parseStream(is);
		// A file that can't be read or parsed gives no document.
		return shasDoc == null ? null : processDocument(shasDoc);
	}
	
	private FixedDocument processDocument(Document shasDoc) {
		FixedDocument doc = new FixedDocument();
		// A fresh map per call keeps a reused reader from mixing streams of an earlier document
		// into this one.
		streams = new HashMap<String, Stream>();
		// Walks the children of the root element, skipping text and other non-element nodes until
		// the first element.
		Node node = shasDoc.getFirstChild().getFirstChild();
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Only the first element child is treated as metadata; the loop stops right after
				// it.
				processMeta(node);
				break;
			}
			node = node.getNextSibling();
		}
		// Resumes after the meta element, so each remaining element child becomes one page.
		node = node.getNextSibling();
		while (node != null) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}
			doc.addPageStream(processPage(node));
			node = node.getNextSibling();
		}
		// Streams are added only after all pages are read, so each one already holds its
		// paragraphs from every page.
		for (String streamName : streams.keySet()) {
			doc.addStream(streamName, streams.get(streamName));
		}
		return doc;
	}
	
	private void processMeta(Node node) {
		Node tag = node.getFirstChild();
		// Stays empty when no style element exists; with several style elements the last one wins.
		String css = "";
		while (tag != null) {
			if (tag.getNodeType() == Node.ELEMENT_NODE) {
				if (tag.getNodeName().equals("style"))
					css = tag.getTextContent();
			}
			tag = tag.getNextSibling();
		}
		Stylesheet stylesheet = CSSParser.parseCSS(css);
		formatter = new DocumentFormatter(stylesheet, context, densityMultiplier);
	}
	
	private Page processPage(Node node) {
		Page page = new Page();
		Node pageChild = node.getFirstChild();
		while (pageChild != null) {
			if (pageChild.getNodeType() != Node.ELEMENT_NODE) {
				pageChild = pageChild.getNextSibling();
				continue;
			}
			processStream((Element) pageChild, page);
			pageChild = pageChild.getNextSibling();
		}
		return page;
	}
	
	private void processStream(Element node, Page page) {
		String streamID = node.getAttribute("id");
		Stream stream = streams.get(streamID);
		if (stream == null) {
			stream = new Stream();
			streams.put(streamID, stream);
		}
		List<Paragraph> streamParagraphs = new ArrayList<Paragraph>();
		// Starts from the stream's current length, so a stream continued on a later page keeps its
		// indexes rising instead of restarting.
		int index = stream.length();
		Node tag = node.getFirstChild();
		while (tag != null) {
			if (tag.getNodeType() == Node.ELEMENT_NODE) {
				Paragraph p = processParagraph((Element) tag);
				// Formatting happens before the start pointer is set, using the paragraph's tag to
				// pick styles.
				formatter.formatParagraph(p);
				p.start = new TextPointer(stream, index);
				// Each paragraph takes its length plus one extra position; paragraphs of length 5
				// and 3 starting from 0 begin at 0 and 6, and the next one begins at 10.
				index += (p.getLength()) + 1;
				// The paragraph goes both into the shared stream and into this page's list for the
				// stream.
				stream.getBlocks().add(p);
				streamParagraphs.add(p);
			}
			tag = tag.getNextSibling();
		}
		page.addStream(streamID, streamParagraphs);
	}
	
	private Paragraph processParagraph(Element node) {
		Paragraph p = new Paragraph();
		p.setTag(node.getTagName());
		if (node.hasAttribute("x")) {
			// For example, x="12.5" at density 2 is stored as "25.0". A non-numeric value throws
			// NumberFormatException out of readDocument, since only parsing is wrapped in a catch.
			float xValue = Float.parseFloat(node.getAttribute("x")) * densityMultiplier;
			p.attributes.put("x", String.valueOf(xValue));
		}
		if (node.hasAttribute("y")) {
			float yValue = Float.parseFloat(node.getAttribute("y")) * densityMultiplier;
			p.attributes.put("y", String.valueOf(yValue));
		}
		if (node.hasAttribute("w")) {
			float wValue = Float.parseFloat(node.getAttribute("w")) * densityMultiplier;
			p.attributes.put("w", String.valueOf(wValue));
		}
		if (node.hasChildNodes()) {
			Node tag = node.getFirstChild();
			while (tag != null) {
				if (tag.getNodeType() == Node.ELEMENT_NODE) { // Run with a tag name
					// getTextContent flattens any markup nested in the inline element into one
					// run, tagged with the element's name.
					Run run = new Run(tag.getTextContent());
					run.tag = tag.getNodeName();
					p.getInlines().add(run);
				} else if (tag.getNodeType() == Node.TEXT_NODE) { // Plain run
					Run run = new Run(tag.getTextContent());
					p.getInlines().add(run);
				}
				tag = tag.getNextSibling();
			}
		} else {
			// A childless paragraph still gets one run, so its inline list is never empty.
			Run run = new Run(node.getTextContent());
			p.getInlines().add(run);
		}
		return p;
	}
	
	/**
	 * Any exception while configuring the factory or parsing yields null, which readDocument
	 * passes through.
	 */
	private Document parseStream(InputStream is) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Refuse external entities where the parser supports these features
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(is);
		} catch (Exception ex) {
			return null;
		}
	}
}
