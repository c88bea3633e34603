/*
 * Looks up Hebrew words in two tab-separated asset tables, each loaded the first time it is needed
 * and then kept by the instance. A word containing a double quote is looked up directly in
 * rt.data. Any other word is matched against jast.data through the candidate forms RootFinder
 * returns, level by level. Found entries are turned into styled text with Html.fromHtml.
 */
package com.fenvotra.android.tools;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HebrewDictionary
{
    private Context context;
    private Map<String, String> dictionary;
    private Map<String, String> rosheiTeivos;
    private RootFinder rootFinder = new RootFinder();

    public HebrewDictionary(Context context)
    {
        this.context = context;
    }

    public CharSequence lookup(String inputWord)
    {
        // Punctuation is trimmed and nikkud removed before either table is checked. stripNikkud
        // also turns the maqaf into a space.
        inputWord = SeferStringUtils.trimPunctuation(inputWord);
        inputWord = SeferStringUtils.stripNikkud(inputWord);
        if (inputWord.contains("\""))
        {
            if (rosheiTeivos == null)
                rosheiTeivos = loadEntries("rt.data");

            String entry = rosheiTeivos.get(inputWord);
            if (entry != null)
                return Html.fromHtml("<font size='22'><b>" + inputWord + "</b></font><<br>" + entry);
            return "No definition found.";
        }

        if (dictionary == null)
        {
            dictionary = loadEntries("jast.data");
        }
        List<String> foundWords = new ArrayList<>();
        List<String> definitions = new ArrayList<>();
        // Levels run from 0, the word itself, upward, so more direct forms come first. A form
        // already found at a lower level is skipped, and the search stops as soon as three entries
        // are collected.
        for (int i = 0; i <= RootFinder.MAX_LEVEL; i++)
        {
            List<String> roots = rootFinder.getWordRoot(inputWord, i);
            if (roots == null)
                continue;
            for (String root : roots)
            {
                if (foundWords.contains(root))
                    continue;
                String entry = dictionary.get(root);
                if (entry != null)
                {
                    foundWords.add(root);
                    definitions.add(entry);
                    if (foundWords.size() > 2)
                        return createEntry(foundWords, definitions);
                }
            }
        }

        if (foundWords.size() > 0)
            return createEntry(foundWords, definitions);
        return "No definition found.";
    }

    /**
     * Adds one bold heading and its definition for each found word, in the order they were found.
     * words and definitions must line up index by index.
     */
    private Spanned createEntry(List<String> words, List<String> definitions)
    {
        String html = "";
        for (int i = 0; i < words.size(); i++)
        {
            html += "<font size='22'><b>" + words.get(i) + "</b></font><<br>" + definitions.get(i) + "<br><br>";
        }
        return Html.fromHtml(html);
    }

    /**
     * Each line is a key, a tab, then the definition. A byte-order mark at the start of the first
     * line is removed so the first key can still match. A later duplicate key replaces an earlier
     * one. After an IOException the entries read so far are returned, so a missing asset gives an
     * empty map.
     */
    private Map<String, String> loadEntries(String filename)
    {
        Map<String, String> result = new HashMap<>();
        try
        {
            InputStream is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"));
            boolean firstLine = true;
            for (String line; (line = reader.readLine()) != null; )
            {
                if (firstLine && line.startsWith("\uFEFF"))
                    line = line.substring(1);

                String[] entry = line.split("\t");
                result.put(entry[0], entry[1]);
                firstLine = false;
            }
            reader.close();
        }
        catch (IOException e)
        {
        }
        return result;
    }
}
