/*
 * Pairs a search query with its terms, each expanded into a set of strings that may match it;
 * Searcher reads the slop and ordering settings through it and accepts any string in a term's set.
 */
package com.veltadex.document.engine.search;

import java.util.List;
import java.util.Set;

public class ParsedQuery {
  private SearchQuery query;
  private List<Set<String>> explodedTerms;
  
  public ParsedQuery(SearchQuery query, List<Set<String>> explodedTerms) {
    this.query = query;
    this.explodedTerms = explodedTerms;
  }

  public int getSlop() {
    return query.distance;
  }
  
  public boolean getInOrder() {
    return query.inOrder;
  }
  
  public int termCount() {
    return explodedTerms.size();
  }
  
  public Set<String> getExplodedTerm(int index) {
    return explodedTerms.get(index);
  }
}
