/*
 * Loads Typeface objects from the assets fonts folder by file name and keeps each in a static map,
 * so later requests for the same name return the same object without reading the asset again.
 */
package com.fenvotra.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class Fonts {
	public static final String KEREN = "Keren.ttf";
	public static final String DAVID = "David.ttf";
	public static final String FRANK_RUEHL = "FrankRuehl.ttf";
	public static final String SBL = "SBL.ttf";
	public static final String RASHI = "Rashi.ttf";
	public static final String NARKISIM = "Narkisim.ttf";
	public static final String VILNA = "Vilna.ttf";
	public static final String STAM = "Stam.ttf";
	public static final String KEREN_BOLD = "KerenBold.ttf";
	public static final String DAVID_BOLD = "DavidBold.ttf";
	public static final String DRUGULIN_BOLD = "DrugulinBold.ttf";
	public static final String FRANK_RUEHL_BOLD = "FrankRuehlBbold.ttf";
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	/**
	 * The key is the file name passed in, so any of the constants above, or another file name
	 * under fonts/, can be requested.
	 */
	public static Typeface getFont(Context context, String name) {
		if (cache.containsKey(name)) {
			return cache.get(name);
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
		cache.put(name, typeface);
		return typeface;
	}
}
