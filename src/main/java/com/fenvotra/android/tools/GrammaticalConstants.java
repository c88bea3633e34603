/*
 * Hebrew prefix, suffix and verb-pattern tables that RootFinder matches words against, plus a
 * helper that adjusts a word's last letter.
 */
package com.fenvotra.android.tools;

public class GrammaticalConstants
{
    public static final String[] SIMPLE_PREFIXES = {"ב", "ד", "ה", "ו", "ל", "מ", "כ", "ש"};
    public static final String[] COMPLEX_PREFIXES = {"בה", "וב", "וש", "ומ", "וכ", "ול", "וה",
            "שב", "כש", "מש", "דב", "דה", "בש", "לה", "מה", "שה", "שמ"};

    public static final String[] PLURAL_SUFFIXES = {"ין", "ים", "ות"};

    public static final String[] EMTZAYOS = {"מ", "נ", "צ", "פ", "כ"};
    public static final String[] SOFIYOS = {"ם", "ן", "ץ", "ף", "ך"};

    public static final String[] SINGULAR_POSSESSIVE_SUFFIXES = {"יה", "ן", "כן", "כם", "ם", "ך", "נו", "י", "ה", "ו"};
    public static final String[] PLURAL_POSSESSIVE_SUFFIXES = {"יכן", "יך", "יכם", "יהן", "יהם", "יו"};

    /**
     * In these masks each X takes any one letter of the word, and every other character must match
     * exactly. applyVerbMask only tries a mask on a word of the same length.
     */
    public static final String[] PAAL_PAST_FORMS = {"XXXה", "XXXת", "XXXתי", "XXXו", "XXXתם", "XXXתן", "XXXנו", "XXXי", "XXXא", "XXXינן"};
    public static final String[] PAAL_FUTURE_FORMS = {"נXXוX", "יXXוX", "תXXוX", "תXXXי", "אXXוX", "יXXXו", "תXXXו", "תXXוXנה", "תXXX"};
    public static final String[] PAAL_PRESENT_FORMS = {"XוXX", "XוXXת", "XוXXים", "XוXXות", "XוXXין"};

    /**
     * Only the last character can change: a string ending in EMTZAYOS[i] gets SOFIYOS[i] in its
     * place, so both arrays must keep the same order and length. Any other string, including an
     * empty one, is returned unchanged.
     */
    public static String normalizeSofiyos(String str) {
        for (int i = 0; i < EMTZAYOS.length; ++i) {
            if (str.endsWith(EMTZAYOS[i])) {
                return str.substring(0, str.length() - 1) + SOFIYOS[i];
            }
        }
        return str;
    }
}
