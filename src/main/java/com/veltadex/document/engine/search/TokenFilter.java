/*
 * Maps a token to the string under which Indexer stores it.
 */
package com.veltadex.document.engine.search;

public interface TokenFilter {
  public String filterToken(String str);
}
