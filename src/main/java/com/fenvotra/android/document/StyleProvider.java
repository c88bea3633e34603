/*
 * Turns stylesheet text into engine Stylesheets. It adds default title styles when there is no
 * .tsub rule, drops the dot before class selectors, rewrites one baseline property and, on phones,
 * merges @phone variants into their base styles. Legacy style names resolve to bundled raw
 * stylesheets.
 */
package com.fenvotra.android.document;

import android.content.Context;

import com.fenvotra.android.R;
import com.veltadex.document.engine.data.CSSParser;
import com.veltadex.document.engine.format.Style;
import com.veltadex.document.engine.format.Stylesheet;

import java.io.InputStream;

class StyleProvider {

	private static final String DEFAULT_TITLE_STYLE = " .tnum { fontLookup:embeddedCFF; fontFamily:David; fontSize:12; }" +
			" .tsub { fontLookup:embeddedCFF; fontFamily:David;fontSize:12; }" +
			" .title { fontLookup:embeddedCFF; fontFamily:David; fontSize:12; }";
	
	static Stylesheet createStylesheet(String styleText, boolean phone) {

		String text = styleText;
		
		if (!text.contains(".tsub")) {
			text += DEFAULT_TITLE_STYLE;
		}

		// Removes a class dot at the start of the text or after whitespace, so " .title {" becomes
		// " title {". Dots in values such as 1.5 stay, because they follow a digit.
		text = text.replaceAll("(^|\\s+)\\.([a-zA-Z])", "$1$2");
		
        text = text.replace("baseline:ideographicCenter;", "baselineShift:-6;");

		
		Stylesheet stylesheet = CSSParser.parseCSS(text);			
		
		if (phone) {
			handlePhoneStyles(stylesheet);	
		}

		return stylesheet;
	}
	
	private static void handlePhoneStyles(Stylesheet stylesheet) {
		for (String styleName : stylesheet.getStylenames()) {
			// A rule such as title@phone overrides the properties of title; the base rule has to
			// exist for applyStyle to be called on it.
			if (styleName.contains("@phone")) {
				Style phoneStyle = stylesheet.getStyle(styleName);
				styleName = styleName.replace("@phone", "");
				Style oldStyle = stylesheet.getStyle(styleName);
				oldStyle.applyStyle(phoneStyle);
			}
		}
	}
	
	public static String getLegacyStyle(String style, Context context) {
		switch (style) {
        case "ShasGuf":
            return readFromRaw(R.raw.shas_guf, context);
		case "ShasRashi":
			return readFromRaw(R.raw.shas_rashi, context);
		case "ShasTosafos":
			return readFromRaw(R.raw.shas_tosafos, context);
		// Unknown names are returned unchanged, so literal style text passes through.
		default:
			return style;
		}
	}
	
	private static String readFromRaw(int id, Context context) {
		try (InputStream in = context.getResources().openRawResource(id)) {
		    byte[] b = new byte[in.available()];
		    in.read(b);
		    // Decoded with the platform default charset; any read failure returns null instead.
		    return new String(b);
		} catch (Exception e) {
			return null;
		}
	}
	
}
