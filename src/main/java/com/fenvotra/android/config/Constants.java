/*
 * Gathers app-wide constants: three mode names, two server base addresses, a fixed array of ID
 * strings for DAF_YOMI, a day count, the shared preferences file name, and three key strings.
 */
package com.fenvotra.android.config;

public class Constants {

    public static final String STANDARD = "standard";
    public static final String PRIVATE = "privateRelease";
    public static final String DAF_YOMI = "dafYomi";
    public static final String BASE_URL = "http://app.library.example/";
    public static final String[] DAF_YOMI_IDS = {"408", "421", "435", "438", "456", "460", "461",
            "462", "464", "444", "465", "466", "467", "468", "469", "470", "471", "463", "473",
            "474", "475", "476", "477", "478", "423", "479", "480", "481", "482", "483", "484"};
    public static final int NEW_BOOK_DAYS = 30;
    /**
     * DBOpenHelper keeps its DB_INIT install flag in this preferences file.
     */
    public static final String SHARED_PREFS = "shared_prefs_ps";

    public static final String SEFER_SOURCE_POSITION = "sefer_mode";
    public static final String BOOK_ID = "book_id";
    public static final String KEY_SEARCH_TERM = "key_search_term";
    public static final String SEARCH_URL = "http://search2.library.example";

}
