/*
 * Builds a FlowDocument from an XML file whose root holds a meta element followed by one element
 * per stream. The meta element's css text becomes a Stylesheet for a DocumentFormatter, which must
 * exist before any stream is read, because every paragraph is formatted as it is built. Each
 * stream element's children become paragraphs of runs at running offsets. The document then gets a
 * simple template and a single-stream layout manager.
 */
package com.veltadex.document.engine.data;

import android.content.Context;

import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.format.DocumentFormatter;
import com.veltadex.document.engine.format.Stylesheet;
import com.veltadex.document.engine.layout.flow.SimpleTemplate;
import com.veltadex.document.engine.layout.flow.SingleStreamLayoutManager;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SeferDocumentReader {

	private Context context;
	private DocumentFormatter formatter;

	public SeferDocumentReader(Context ctx) {

		this.context = ctx;
	}

	public FlowDocument readDocument(InputStream stream) {

		FlowDocument document = new FlowDocument();

		Document xmlDocument = parseStream(stream);
		// A file that can't be read or parsed gives no document.
		if (xmlDocument == null) {
			return null;
		}
		// Scanning starts at the children of the document's first node, taken as the root; nodes
		// before meta are skipped.
		Node node = xmlDocument.getFirstChild().getFirstChild();
		while (node != null) {

			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("meta")) {
				processMeta(node);
				break;
			}

			node = node.getNextSibling();
		}

		// Streams are read only from the siblings after meta; text nodes between them are skipped,
		// and each element's name keys its stream.
		node = node.getNextSibling();
		while (node != null) {

			if (node.getNodeType() != Node.ELEMENT_NODE) {
				node = node.getNextSibling();
				continue;
			}

			Stream docStream = processStream(node);
			document.addStream(node.getNodeName(), docStream);

			node = node.getNextSibling();
		}

		document.setTemplate(new SimpleTemplate(document));
		document.setLayoutManager(new SingleStreamLayoutManager());

		return document;
	}

	private void processMeta(Node node) {
		String css = "";
		Node child = node.getFirstChild();
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("css")) {
				css = child.getTextContent();
			}
			child = child.getNextSibling();
		}

		// Every '.' not followed by a digit is removed, so ".verse" is stored as "verse" and 1.5em
		// keeps its point.
		Stylesheet stylesheet = CSSParser.parseCSS(css.replaceAll("\\.(?!\\d)", ""));
		formatter = new DocumentFormatter(stylesheet, context, context.getResources().getDisplayMetrics().density);
	}

	private Stream processStream(Node node) {

		Stream stream = new Stream();
		Node child = node.getFirstChild();
		int offset = 0;

		//parse paragraphs
		while (child != null) {

			if (child.getNodeType() != Node.ELEMENT_NODE) {
				child = child.getNextSibling();
				continue;
			}

			Paragraph paragraph = processParagraph((Element) child);
			formatter.formatParagraph(paragraph);

			paragraph.start = new TextPointer(stream, offset);
			// Example: paragraphs of length 5 and 3 start at 0 and 6, and the next would start at
			// 10.
			offset += paragraph.getLength() + 1; // 1 for line end / next paragraph

			stream.getBlocks().add(paragraph);

			child = child.getNextSibling();
		}

		return stream;
	}

	/**
	 * Element children become runs tagged with their name, so an img child becomes an image run in
	 * TextTypesetter, and their text content flattens any nested markup. Text children become
	 * untagged runs and other node kinds are dropped. An empty element gives one run of its text
	 * content.
	 */
	private Paragraph processParagraph(Element element) {
		Paragraph paragraph = new Paragraph();
		paragraph.setTag(element.getTagName());

		if (element.hasChildNodes()) {
			Node child = element.getFirstChild();
			while (child != null) {

				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Run run = new Run(child.getTextContent());
					run.tag = child.getNodeName();
					paragraph.getInlines().add(run);

				} else if (child.getNodeType() == Node.TEXT_NODE) {
					Run run = new Run(child.getTextContent());
					paragraph.getInlines().add(run);
				}

				child = child.getNextSibling();
			}
		} else {
			Run run = new Run(element.getTextContent());
			paragraph.getInlines().add(run);
		}

		return paragraph;
	}

	/**
	 * Any failure to configure, read or parse ends in null; the stream is not closed here.
	 */
	private Document parseStream(InputStream stream) {
		DocumentBuilderFactory docFactory = null;
		DocumentBuilder docBuilder = null;
		Document doc = null;

		try {
			docFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try {
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// Parser does not support these features
			}
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(stream);
		} catch (Exception e) {
		}

		return doc;
	}
}
