/*
 * Cleans up Hebrew text at the character level: trims listed characters from both ends of a string
 * and removes Hebrew combining marks.
 */
package com.fenvotra.android.tools;

public class SeferStringUtils
{
    /**
     * trimChar uses each start and end pair the same way. Space is in every set, so surrounding
     * blanks are trimmed along with the brackets or punctuation.
     */
    private static final char[] startParen = {'(', ' ', '['};
    private static final char[] endParen = {')', ' ', ']'};
    private static final char[] startPunct = {' ', '\'', '(', '['};
    private static final char[] endPunct = {' ', '.', ',', '"', ':', ';', ')', ']'};

    public static String trimParens(String value)
    {
        return trimChar(value, startParen, endParen);
    }

    public static String trimPunctuation(String value)
    {
        return trimChar(value, startPunct, endPunct);
    }

    /**
     * For an empty string neither loop runs, end goes from -1 to 0, and the result is an empty
     * string.
     */
    private static String trimChar(String value, char[] startChars, char[] endChars)
    {
        int start = 0;
        int end = value.length() - 1;

        for (int i = 0; i < value.length(); i++)
        {
            for (char c : startChars)
            {
                if (value.charAt(start) == c)
                    start = i + 1;
            }
            if (start == 0)
                break;
        }
        for (int i = end - 1; i >= 0; i--)
        {
            for (char c : endChars)
            {
                if (value.charAt(end) == c)
                    end = i;
            }
            if (end == value.length())
                break;
        }
        end++;
        // Both ends may be trimmed past each other when the text is all trimmable characters
        if (end < start)
            end = start;
        return value.substring(start, end);
    }

    /**
     * Works char by char. 0x05be is checked first because it lies inside the removed range, and it
     * is replaced by a space so the joined words split apart. Marks from 0x0591 to 0x05c4 and the
     * brackets '[' (91) and ']' (93) are dropped, and every other char is kept.
     */
    public static String stripNikkud(String word)
    {
        String result = "";
        for (int i = 0; i < word.length(); i++)
        {
            int codePoint = word.codePointAt(i);
            if (codePoint == 0x05be)// Maakaf
                result += " ";
            else if ((codePoint >= 0x0591 && codePoint <= 0x05c4) || codePoint == 91 || codePoint == 93)
                continue;
            else
                result += word.charAt(i);
        }
        return result;
    }
}
