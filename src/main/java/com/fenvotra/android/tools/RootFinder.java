/*
 * Produces candidate dictionary forms of a Hebrew word for a numbered level. Level 0 is the word
 * itself. Higher levels remove a prefix, remove a plural or possessive suffix, check verb
 * patterns, or remove one simple prefix and then apply one of those steps. HebrewDictionary walks
 * levels 0 to MAX_LEVEL in order. A level that finds nothing returns null or an empty list, and
 * both lead to no lookup.
 */
package com.fenvotra.android.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootFinder
{
    /**
     * Highest level getWordRoot handles; any larger level, or a negative one, returns null.
     */
    public static final int MAX_LEVEL = 8;

    public List<String> getWordRoot(String word, int level)
    {
        switch (level)
        {
            case 0:
                return Collections.singletonList(word);
            case 1:
                return basicPrefixRoot(word);
            case 2:
                return pluralRoot(word);
            case 3:
                return possessiveRoot(word);
            case 4:
                return complexPrefixRoot(word);
            case 5:
                return paalRoot(word);
            case 6:
                return prefixedPluralRoot(word);
            case 7:
                return prefixedPossessiveRoot(word);
            case 8:
                return prefixedPaalRoot(word);
            default:
                return null;
        }
    }

    /**
     * Every simple prefix is a single, distinct letter, so at most one can match. A word made of
     * just that letter gives an empty candidate.
     */
    private List<String> basicPrefixRoot(String word)
    {
        for (String prefix : GrammaticalConstants.SIMPLE_PREFIXES)
            if (word.indexOf(prefix) == 0)
                return Collections.singletonList(word.substring(prefix.length()));
        return null;
    }

    /**
     * Uses only the first plural suffix that ends the word, because of the break. The remainder
     * gets its last letter adjusted by normalizeSofiyos. For ות, the form with ה added is offered
     * before the bare form.
     */
    private List<String> pluralRoot(String word)
    {
        List<String> results = new ArrayList<>();
        for (String suffix : GrammaticalConstants.PLURAL_SUFFIXES)
        {
            if (word.endsWith(suffix)) {
                String found = word.substring(0, word.length() - suffix.length());

                found = GrammaticalConstants.normalizeSofiyos(found);

                if (suffix.equals("ות")) {
                    results.add(found + "ה");
                }
                results.add(found);
                break;
            }
        }
        return results;
    }

    /**
     * The complex prefixes are distinct two-letter strings, so at most one can match the start of
     * a word.
     */
    private List<String> complexPrefixRoot(String word)
    {
        for (String prefix : GrammaticalConstants.COMPLEX_PREFIXES)
            if (word.indexOf(prefix) == 0)
                return Collections.singletonList(word.substring(prefix.length()));
        return null;
    }

    /**
     * Unlike pluralRoot, every matching suffix from both tables adds a candidate, so one word can
     * give several candidates, and some may repeat. When the base left by a singular suffix ends
     * in ת, both that base and the base with ה in place of ת are offered.
     */
    private List<String> possessiveRoot(String word)
    {
        List<String> roots = new ArrayList<>();
        for (String suffix : GrammaticalConstants.PLURAL_POSSESSIVE_SUFFIXES)
        {
            if (word.endsWith(suffix)) {
                String pluralRoot = word.substring(0, word.length() - suffix.length());
                roots.add(GrammaticalConstants.normalizeSofiyos(pluralRoot));
            }
        }
        for (String suffix : GrammaticalConstants.SINGULAR_POSSESSIVE_SUFFIXES)
        {
            if (word.endsWith(suffix)) {
                String base = word.substring(0, word.length() - suffix.length());
                if (base.endsWith("ת")) {
                    roots.add(base);
                    roots.add(base.substring(0, base.length() - 1) + "ה");
                }
                else {
                    roots.add(GrammaticalConstants.normalizeSofiyos(base));
                }
            }
        }
        return roots;
    }

    /**
     * Removes the word's one simple prefix and applies pluralRoot to the rest; returns null when
     * no prefix matches.
     */
    private List<String> prefixedPluralRoot(String word)
    {
        for (String prefix : GrammaticalConstants.SIMPLE_PREFIXES)
            if (word.indexOf(prefix) == 0)
                return pluralRoot(word.substring(prefix.length()));
        return null;
    }

    private List<String> prefixedPaalRoot(String word)
    {
        for (String prefix : GrammaticalConstants.SIMPLE_PREFIXES)
            if (word.indexOf(prefix) == 0)
                return paalRoot(word.substring(prefix.length()));
        return null;
    }

    private List<String> prefixedPossessiveRoot(String word)
    {
        for (String prefix : GrammaticalConstants.SIMPLE_PREFIXES)
            if (word.indexOf(prefix) == 0)
                return possessiveRoot(word.substring(prefix.length()));
        return null;
    }

    /**
     * Does not extract root letters: it returns the whole word when it fits any future, past or
     * present mask, and null otherwise. The masks only check length and fixed letters.
     */
    private List<String> paalRoot(String word)
    {
        for (String mask : GrammaticalConstants.PAAL_FUTURE_FORMS)
        {
            if (applyVerbMask(mask, word) != null)
                return Collections.singletonList(word);
        }
        for (String mask : GrammaticalConstants.PAAL_PAST_FORMS)
        {
            if (applyVerbMask(mask, word) != null)
                return Collections.singletonList(word);
        }
        for (String mask : GrammaticalConstants.PAAL_PRESENT_FORMS)
        {
            if (applyVerbMask(mask, word) != null)
                return Collections.singletonList(word);
        }
        return null;
    }

    /**
     * Returns the letters at X positions in order, or null when the lengths differ or a fixed
     * character differs. For example, XXXה against a four-letter word ending in ה gives that
     * word's first three letters.
     */
    private String applyVerbMask(String verbForm, String word)
    {
        String result = "";

        if (word.length() != verbForm.length())
            return null;
        for (int i = 0; i < verbForm.length(); i++)
        {
            if (verbForm.charAt(i) == 'X')
                result += word.charAt(i);
            else if (verbForm.charAt(i) != word.charAt(i))
                return null;
        }
        return result;
    }
}
