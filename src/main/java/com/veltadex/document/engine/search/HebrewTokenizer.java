/*
 * Decides which characters belong to tokens: every character except whitespace and the ten listed
 * punctuation marks counts as part of a token, so those characters split text into tokens.
 */
package com.veltadex.document.engine.search;

import java.util.HashSet;
import java.util.Set;

public class HebrewTokenizer implements Tokenizer {
  private static Set<Character> stopChars = new HashSet<Character>();
  static {
    stopChars.add('(');
    stopChars.add('[');
    stopChars.add('.');
    stopChars.add(',');
    stopChars.add(':');
    stopChars.add(')');
    stopChars.add(']');
    stopChars.add(';');
    stopChars.add('!');
    stopChars.add('?');
  }
  
  @Override
  public boolean isTokenChar(char ch) {
    return !Character.isWhitespace(ch) && 
            !stopChars.contains(ch);
  }
}
