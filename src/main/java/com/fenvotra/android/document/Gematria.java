/*
 * Converts between integers and Hebrew letter numerals, which are written hundreds first, then
 * tens, then ones. getGematria splits an integer into its digits and looks each digit up in the
 * letter tables. getNumber and isGematria first strip punctuation and quote marks, then match the
 * letters against fixed patterns of the ONES, TENS and HUNDREDS sets, chosen by word length. All
 * state is static and never changes, so calls can be made in any order.
 */
package com.fenvotra.android.document;

import com.fenvotra.android.tools.SeferStringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Gematria {
	
	/**
	 * Letters for 1 through 9; each letter's value is its array index plus one.
	 */
	private final static String ONES_LIST[] = { 
		"א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט" };
	/**
	 * Indexed by tens digit, from index 1 for 10 up to index 9 for 90. Index 0 holds the same
	 * letter as the last ONES_LIST entry, so getTens reads it as 9 and a numeral for 15 spelled as
	 * 9+6 parses as tens plus ones.
	 */
	private final static String TENS_LIST[] = { 
		"ט", "י", "כ", "ל", "מ", "נ", "ס", "ע", "פ", "צ" };
	/**
	 * Letters for 100 through 400, worth (index + 1) * 100; getHundredString builds larger
	 * hundreds by pairing two of them.
	 */
	private final static String HUNDREDS_LIST[] = { 
		"ק", "ר", "ש", "ת" };
	
	private final static String SHIN = "ש";
	private final static String ALEF = "א";
	private final static String BEIS = "ב";
	private final static String TAV = "ת";
	private final static String GIMMEL = "ג";
	private final static String DALED = "ד";
	private final static String HEH = "ה";
	private final static String VAV = "ו";
	private final static String ZAYIN = "ז";
	private final static String CHES = "ח";
	private final static String TES = "ט";
	private final static String YUD = "י";
	private final static String CHAF = "כ";
	private final static String LAMED = "ל";
	private final static String MEM = "מ";
	private final static String NUN = "נ";
	private final static String SAMECH = "ס";
	private final static String AYIN = "ע";
	private final static String PEH = "פ";
	private final static String TZADDI = "צ";
	private final static String KUF = "ק";
	private final static String RESH = "ר";
	
	/**
	 * Set copies of the lists, used for membership tests; the letter for 9 belongs to both ONES
	 * and TENS.
	 */
	private final static Set<String> ONES = new HashSet<String>(
		Arrays.asList(ONES_LIST));
	private final static Set<String> TENS = new HashSet<String>(
		Arrays.asList(TENS_LIST));
	private final static Set<String> HUNDREDS = new HashSet<String>(
		Arrays.asList(HUNDREDS_LIST));
	
	/**
	 * Concatenates the letters for the hundreds, tens and ones digits. Example: 348 splits into 3,
	 * 4 and 8, giving SHIN, then TENS_LIST[4], then ONES_LIST[7]. Zero and negative input return
	 * an empty string, because every helper returns "" for a digit at or below zero.
	 */
	public static String getGematria(int number) {
		int units = number % 10;
		int tens = (number / 10) % 10;
		int hundreds = number / 100;
		// The last two digits, so 115 and 215 also get the special spelling below.
		int remains = number % 100;
		
		String fullHundredString = getHundredString(hundreds);
		String fullTenString = getTenString(tens);
		String fullUnitString = getOneString(units);

		// write 15 as tes-vav (9+6) and 16 as tes-zayin (9+7)
		if (remains == 15) {
			fullUnitString = VAV;
			fullTenString = TES;
		}
		
		if (remains == 16) {
			fullUnitString = ZAYIN;
			fullTenString = TES;
		}
		
		return (fullHundredString + fullTenString + fullUnitString);
	}
	
	/**
	 * Checks only the shape of the word: after punctuation and quote marks are removed, the
	 * letters must run hundreds, then tens, then ones, in one of the patterns listed for lengths 1
	 * to 5. An empty word and any word longer than five letters fail.
	 */
	public static boolean isGematria(String word) {
		word = getBaseWord(word);
		if (word.length() > 5)
			return false;

		// Any single character passes, with no check that it is a numeral letter.
		if (word.length() == 1) 
			return true;

		if (word.length() == 2) {
			String letter0 = word.substring(0, 1);
			String letter1 = word.substring(1, 2);
			if (TENS.contains(letter0) && ONES.contains(letter1))
				return true;
			if (HUNDREDS.contains(letter0) && TENS.contains(letter1))
				return true;
			if (HUNDREDS.contains(letter0) && ONES.contains(letter1))
				return true;
			if (HUNDREDS.contains(letter0) && HUNDREDS.contains(letter1))
				return true;
		}
		
		if (word.length() == 3) {
			String letter0 = word.substring(0, 1);
			String letter1 = word.substring(1, 2);
			String letter2 = word.substring(2, 3);
			if (HUNDREDS.contains(letter0) && TENS.contains(letter1) 
					&& ONES.contains(letter2))
				return true;
			// Two hundreds letters cover 500 to 800, such as TAV + KUF for 500, matching how
			// getHundredString writes them.
			if (HUNDREDS.contains(letter0) && HUNDREDS.contains(letter1) 
					&& (ONES.contains(letter2) || TENS.contains(letter2)))
				return true;
		}
		
		if (word.length() == 4) {
			String letter0 = word.substring(0, 1);
			String letter1 = word.substring(1, 2);
			String letter2 = word.substring(2, 3);
			String letter3 = word.substring(3, 4);
			if (HUNDREDS.contains(letter0) && HUNDREDS.contains(letter1) 
					&& TENS.contains(letter2) && ONES.contains(letter3))
				return true;
		}

		if (word.length() == 5) {
			String letter0 = word.substring(0, 1);
			String letter1 = word.substring(1, 2);
			String letter2 = word.substring(2, 3);
			String letter3 = word.substring(3, 4);
			String letter4 = word.substring(4, 5);
			if (HUNDREDS.contains(letter0) && HUNDREDS.contains(letter1)
					&& HUNDREDS.contains(letter2) && TENS.contains(letter3)
					&& ONES.contains(letter4))
				return true;
		}
		
		return false;
	}

	
	/**
	 * Maps 1–9 to ONES_LIST[unit - 1]; any other value gives "" so that digit adds no letter.
	 */
	private static String getOneString(int unit) {
		String value = "";
		if (unit <= 0) 
			return value;
		if (unit >= 10) 
			return value;
		value = ONES_LIST[unit - 1];
		return value;
	}
	
	/**
	 * Maps a tens digit of 1–9 straight to TENS_LIST[ten], never using index 0; a digit of 0, as
	 * in 105, gives "".
	 */
	private static String getTenString(int ten) {
		String value = "";
		if (ten <= 0) 
			return value;
		if (ten >= 10) 
			return value;
		
		value = TENS_LIST[ten];
		return value;
	}
	
	/**
	 * Hundreds above 400 are written as TAV (400) plus the letter for the rest, so 7 gives TAV +
	 * SHIN for 400 + 300. Values outside 1–8 return "".
	 */
	private static String getHundredString(int hundred) {
		String value = "";

		switch (hundred) {
		case 1:
			value = KUF;
			break;
		case 2:
			value = RESH;
			break;
		case 3:
			value = SHIN;
			break;
		case 4:
			value = TAV;
			break;
		case 5:
			value = TAV + KUF;
			break;
		case 6:
			value = TAV + RESH;
			break;
		case 7:
			value = TAV + SHIN;
			break;
		case 8:
			value = TAV + TAV;
			break;
		default:
			break;
		}

		return value;
	}
	
	/**
	 * Adds up the letter values when the stripped word fits one of the same letter-class patterns
	 * that isGematria accepts, except that a single character must be a known letter. Any other
	 * input returns 0, including empty words and words longer than five letters. Example: the 9+6
	 * spelling of 15 matches TENS then ONES, so the result is 9 + 6.
	 */
	public static int getNumber(String word) {
		int value = 0;
		word = strip(word);
		
		if (word.length() == 1) {
			if (ONES.contains(word))
				return getOnes(word);
			if (TENS.contains(word))
				return getTens(word);
			if (HUNDREDS.contains(word))
				return getHundreds(word);
		}
		
		if (word.length() == 2) {
			String char1 = word.substring(0, 1);
			String char2 = word.substring(1, 2);
			
			if (TENS.contains(char1) && ONES.contains(char2)) 
				return (getTens(char1) + getOnes(char2));
			
			if (HUNDREDS.contains(char1) && TENS.contains(char2))
				return (getHundreds(char1) + getTens(char2));
			
			if (HUNDREDS.contains(char1) && ONES.contains(char2))
				return (getHundreds(char1) + getOnes(char2));
			
			if (HUNDREDS.contains(char1) && HUNDREDS.contains(char2))
				return (getHundreds(char1) + getHundreds(char2));
		}
		
		if (word.length() == 3) {
			String char1 = word.substring(0, 1);
			String char2 = word.substring(1, 2);
			String char3 = word.substring(2, 3);
			
			if (HUNDREDS.contains(char1) && TENS.contains(char2) 
					&& ONES.contains(char3))
				return (getHundreds(char1) + getTens(char2) + getOnes(char3));
			
			if (HUNDREDS.contains(char1) && HUNDREDS.contains(char2) 
					&& ONES.contains(char3))
				return (getHundreds(char1) + getHundreds(char2) + getOnes(char3));
			
			if (HUNDREDS.contains(char1) && HUNDREDS.contains(char2) 
					&& TENS.contains(char3))
				return (getHundreds(char1) + getHundreds(char2) + getTens(char3));
		}
		
		if (word.length() == 4) {
			String char1 = word.substring(0, 1);
			String char2 = word.substring(1, 2);
			String char3 = word.substring(2, 3);
			String char4 = word.substring(3, 4);
			
			if (HUNDREDS.contains(char1) && HUNDREDS.contains(char2) 
					&& TENS.contains(char3) && ONES.contains(char4))
				return (getHundreds(char1) + getHundreds(char2) 
						+ getTens(char3) + getOnes(char4));
		}

		if (word.length() == 5) {
			String char1 = word.substring(0, 1);
			String char2 = word.substring(1, 2);
			String char3 = word.substring(2, 3);
			String char4 = word.substring(3, 4);
			String char5 = word.substring(4, 5);
			if (HUNDREDS.contains(char1) && HUNDREDS.contains(char2)
				&& HUNDREDS.contains(char3) && TENS.contains(char4)
				&& ONES.contains(char5))
				return (getHundreds(char1) + getHundreds(char2) 
					+ getHundreds(char3) + getTens(char4)
					+ getOnes(char5));
		}
	
		return value;
	}
	
	private static String strip(String word) {
		word = word.trim();
		return getBaseWord(word);
	}

	/**
	 * Removes every ASCII double and single quote mark anywhere in the word, so a numeral marked
	 * with them is read by its letters alone.
	 */
	private static String getBaseWord(String word) {
		return SeferStringUtils.trimPunctuation(word)
				.replaceAll("\"", "").replaceAll("'", "");
	}
	
	private static int getOnes(String inputLetter) {
		for (int i = 0; i < ONES_LIST.length; i++) 
			if (ONES_LIST[i].equals(inputLetter))
				return i + 1;		
		return 0;
	}
	
	/**
	 * Index 0 is the letter for 9; any other index i stands for i * 10. An unknown letter gives 0.
	 */
	private static int getTens(String inputLetter) {
		if (TENS_LIST[0].equals(inputLetter))	
			return 9;
		
		for (int i = 1; i < TENS_LIST.length; i++)
			if (TENS_LIST[i].equals(inputLetter))
				return i * 10;
		
		return 0;
	}
	
	private static int getHundreds(String inputLetter) {
		for (int i = 0; i < HUNDREDS_LIST.length; i++)
			if (HUNDREDS_LIST[i].equals(inputLetter))
				return (i + 1) * 100;
		return 0;
	}
	
}
