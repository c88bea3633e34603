/*
 * Plain settings holder for a search, read by QueryParser and Searcher.
 */
package com.veltadex.document.engine.search;

public class SearchQuery {
  public String terms = "";
  public int distance = 2;
  public boolean inOrder = true;
  public boolean prefix = false;
  public boolean suffix = false;
}
