/*
 * Wraps an engine Document with its heading template and a cached table of contents. The
 * constructor takes the template from the headingStyle metadata, translated by legacyFormat, or
 * else from the heading metadata. It then splits the template into the DisplayTokens that
 * getTokens returns. TOCProvider builds the contents list on the first tableOfContents call, and
 * later calls reuse it.
 */
package com.fenvotra.android.document;

import com.veltadex.document.engine.Document;

import java.util.ArrayList;
import java.util.List;

public class Sefer {

	public static final String META_TEMPLATE = "template";
	public static final String META_STYLE_LEGACY = "style";
	public static final String META_STYLE = "css";
	public static final String META_STYLE_2_LEGACY = "pirushStyle";
	public static final String META_STYLE_2 = "pirushcss";
	public static final String META_STYLE_3_LEGACY = "pirush2Style";
	public static final String META_STYLE_3 = "pirush2css";
	public static final String META_STYLE_4 = "pirush3css";
	public static final String META_STYLE_5 = "pirush4css";
	public static final String META_DIRECTION = "direction";
	public static final String META_TOC = "toc";
	
	public static final String STREAM_BODY = "body";
	public static final String STREAM_PIRUSH = "pirush";
	public static final String STREAM_PIRUSH_2 = "pirush2";
	
	private final Document document;
	private ArrayList<DisplayToken> tokens;
	private List<TOCEntry> toc;
	
	public Sefer(Document document) {
		this.document = document;
		String format = null;
		
		// headingStyle takes priority: when it is set, heading is ignored, and an unrecognized
		// style gives an empty template.
		String t = document.metadata.get("headingStyle");
		if (t == null) {
			format = document.metadata.get("heading");
		}
		else {
			format = legacyFormat(t);
		} 
		
		parseTokens(format);
	}
	
	public Document getDocument() {
		return document;
	}
	
	public List<TOCEntry> tableOfContents() {
		// Built only once, so later changes to the document do not show up in the returned list.
		if (toc == null) {
			toc = TOCProvider.getToc(document);
		}
		
		return toc;
	}

	/**
	 * Splits the template into literal text and braced fields: "{h1} {h}" gives the field h1, a
	 * literal space, then the field h. A null template leaves the token list empty.
	 */
	private List<DisplayToken> parseTokens(String template) {
		tokens = new ArrayList<DisplayToken>();
		String currentToken = "";
		
		if (template != null) {
			for (int i = 0; i < template.length(); i++) {
				char character = template.charAt(i);
				
				if (character == '{') {
					// Emits any pending literal text as its own token before a field starts.
					if (currentToken.length() > 0) {
						tokens.add(createToken(currentToken));
					}
					
					currentToken = "{";
				}
				else if (character == '}') {
					currentToken = currentToken + '}';
					tokens.add(createToken(currentToken));
					currentToken = "";
				}
				else {
					currentToken = currentToken + character;
				}
			}
			
			if (currentToken.length() > 0) {
				tokens.add(createToken(currentToken));
			}
		}
		
		 return tokens;
	}
	
	private DisplayToken createToken(String text) {
		DisplayToken token = new DisplayToken();
		// Field tokens drop their first and last characters, which are the braces.
		if (text.startsWith("{")) {
			token.literal = false;
			token.text = text.substring(1, text.length() - 1);
		}
		else {
			token.literal = true;
			token.text = text;
		}
		
		return token;
	}
	
	/**
	 * Maps named legacy styles to templates, such as Detailed to "{h1} {h}"; any other name gives
	 * an empty string.
	 */
	private String legacyFormat(String t) {
		
		String format = "";
		
		if (t.equals("Chapter")) {
			format = "{h}{h2}";
		}
		else if (t.equals("Detailed")) {
			format = "{h1} {h}";
		}
		else if (t.equals("Parsha")) {
			format = "{h3}";
		}
		else if (t.equals("Section")) {
			format = "{h1}";
		}
		else if (t.equals("Number")) {
			format = "{number}";
		}
		else if (t.equals("Shas")) {
			format = "{amud}";
		}
		else if (t.equals("ParshaPlus")) {
			format = "{h3} {h}";
		}
		
		return format;
	}
	
	public ArrayList<DisplayToken> getTokens() {
		return tokens;
	}
	
}
