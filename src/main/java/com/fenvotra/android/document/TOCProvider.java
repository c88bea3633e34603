/*
 * Builds the table of contents of the body stream from the "toc" metadata entry. The entry names a
 * major tag alone, a major and a minor tag as "a/b", or "a+b" for nested mode, where minor titles
 * are prefixed with the last major title. Paragraphs carrying those tags, and tagged runs inside
 * other paragraphs, become entries. Minor entries attach under the last major entry, and snippets
 * are cut from the text that follows.
 */
package com.fenvotra.android.document;

import com.fenvotra.android.tools.SeferStringUtils;
import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.Paragraph;
import com.veltadex.document.engine.Run;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;

import java.util.ArrayList;
import java.util.List;

class TOCProvider {
	
	static List<TOCEntry> getToc(Document doc) {
		Stream stream = doc.getStreamByName("body");
		
		String toc = doc.metadata.get("toc");
		
		if (toc != null) {

			String[] nested = toc.split("\\+");
			String[] tagWithMinor = toc.split("/");

			// "a" gives major a with the placeholder minor "Minor", "a+b" gives nested mode, and
			// "a/b" gives flat mode; text matching none of these gives an empty list.
			if (nested.length == 1 && tagWithMinor.length == 1) {
				// "Minor" stands for "no minor tag", and it also makes major entries get a
				// snippet.
				return getGenericToc(stream, toc, "Minor", false);
			} else if (nested.length == 2) {
				return getGenericToc(stream, nested[0], nested[1], true);
			} else if (tagWithMinor.length == 2) {
				return getGenericToc(stream, tagWithMinor[0], tagWithMinor[1], false);
			}
		}

		return new ArrayList<>();
	}
	
	private static List<TOCEntry> getGenericToc(Stream stream, String tag, String minorTag, boolean nested) {
		List<TOCEntry> toc = new ArrayList<TOCEntry>();
		
		for (int i = 0; i < stream.getBlocks().size(); i++) {
			Paragraph par = stream.getBlocks().get(i);
			
			if (par.getTag().equals(tag) || par.getTag().equals(minorTag)) {
				// paragraph level TOC element
				boolean major = par.getTag().equals(tag);
				
				TOCEntry entry = new TOCEntry();
				entry.title = SeferStringUtils.trimPunctuation(par.getText());
				
				// With a real minor tag, major entries get an empty snippet; otherwise the snippet
				// is taken from the paragraph that follows.
				if (major && !minorTag.equals("Minor")) {
					entry.setText("");
				} else {					
					Paragraph nextPar = stream.getBlocks().get(i + 1);
					String snippet = getRunSnippet(nextPar, 0);
					entry.setText(snippet);
				}
				
				entry.index = par.start;
				entry.major = major;
				
				if (major) {
					toc.add(entry);
				} else {
					// Minor entries found before any major entry are dropped.
					if (!toc.isEmpty()) {
						toc.get(toc.size() - 1).entries.add(entry);
					}
				}

			} else {
				// inline level toc element
				int offset = 0;
				for (int j = 0; j < par.getInlines().size(); j++) {
					Run run = par.getInlines().get(j);
					
					if (run.tag != null && (run.tag.equals(tag) || run.tag.equals(minorTag))) {
						
						boolean major = run.tag.equals(tag);
						
						TOCEntry entry = new TOCEntry();
						// Nested mode prefixes minor entries with the last major title.
						String title = nested && !major && !toc.isEmpty() ? toc.get(toc.size() - 1).title + " " : "";
						title += SeferStringUtils.trimPunctuation(run.text);
						entry.title = title;
						
						if (major && !minorTag.equals("Minor")) {
							entry.setText("");
						} else {			
							String snippet = getRunSnippet(par, j);
							entry.setText(snippet);
						}
						
						entry.index = new TextPointer(stream, par.start.getIndex() + offset);
						entry.major = major;
						
						if (major) {
							toc.add(entry);
						} else {
							if (!toc.isEmpty()) {
								toc.get(toc.size() - 1).entries.add(entry);
							}
						}
					}
					
					offset += run.text.length();
				}
			}
		}
		
		return toc;
	}

	/**
	 * Builds a preview from the run at index onward. A starting ref, number or h run contributes
	 * nothing, and later ref and number runs are skipped. Runs are appended until the text reaches
	 * 80 characters, then getSnippet windows it and newlines are removed.
	 */
	private static String getRunSnippet(Paragraph par, int index) {
		String snippet = "";
		if (!par.getInlines().isEmpty()) {
			Run firstRun = par.getInlines().get(index);
			if (firstRun.tag != null && (firstRun.tag.equals("ref") 
					|| firstRun.tag.equals("number") || firstRun.tag.equals("h"))) {
				snippet = "";
			} else {
				snippet = firstRun.text;
			}
			
			/* append additional runs until we have at least 80 characters */
			for (int j = index + 1; j < par.getInlines().size() && snippet.length() < 80; j++) {
				Run run = par.getInlines().get(j);
				
				if (!(run.tag != null && (run.tag.equals("ref") || run.tag.equals("number")))) {
					snippet += run.text;
				}
			}
			
			snippet = getSnippet(snippet, 0);
			// Newlines are removed after windowing, so they count toward the 80-character window.
			snippet = snippet.replaceAll("\n", "");
		}
		
		return snippet;
	}
	
	/**
	 * A window starting 20 characters before index and at most 80 long. With index 0 there is no
	 * leading ellipsis. Longer text is cut at the last space and gets "...": 100 characters keeps
	 * up to the last space within the first 80, or all 80 when they hold no space.
	 */
	private static String getSnippet(String text, int index) {
		
		int start = index - 20;
		start = start < 0 ? 0 : start;
		
		// With index 0, start is 0, so len equals the end of the window: 50 characters give the
		// whole text, and 120 give the first 80.
		int len = start + 80 < (text.length()) ? 80 : text.length() - start;
		String snippet = text.substring(start, len);
		
		if (start > 0) {
			int startIndex = snippet.indexOf(" ");
			snippet = "..." + snippet.substring(startIndex + 1);
		}
		
		if ((start + len) < text.length()) {
			int endIndex = snippet.lastIndexOf(" ");
			snippet = (endIndex > -1 ? snippet.substring(0, endIndex) : snippet) + "...";
		}
		
		return SeferStringUtils.stripNikkud(snippet);
	}
	


}
