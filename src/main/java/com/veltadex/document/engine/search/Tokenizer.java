/*
 * Classifies characters; runs of characters it accepts form one token.
 */
package com.veltadex.document.engine.search;

public interface Tokenizer {
  public boolean isTokenChar(char ch);
}
