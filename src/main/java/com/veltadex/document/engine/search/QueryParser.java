/*
 * Turns a search query's term string into a ParsedQuery: the string is split into terms by the
 * same token-character rule the indexer uses, and each term becomes a set of strings that may
 * match it.
 */
package com.veltadex.document.engine.search;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryParser {
  private Tokenizer tokenizer;
  
  public QueryParser(Tokenizer tokenizer) {
    this.tokenizer = tokenizer;
  }
  
  public ParsedQuery parseQuery(SearchQuery query) {
    List<String> terms = splitTerms(query.terms);
    
    List<Set<String>> explodedTerms = new ArrayList<Set<String>>();
    for (String term : terms) {
      explodedTerms.add(explodeTerm(query, term));
    }
    
    return new ParsedQuery(query, explodedTerms);
  }
  
  private Set<String> explodeTerm(SearchQuery query, String term) {
    Set<String> explodedTerm = new HashSet<String>();
    // The set always holds the term itself, so each term has at least one string to look up.
    explodedTerm.add(term);
    
    if (query.prefix) {
      
    }
    
    if (query.suffix) {
      
    }
    
    return explodedTerm;
  }
  
  private List<String> splitTerms(String termString) {
    List<String> terms = new ArrayList<String>();
    
    int tokenStart = 0;
    for (int i = 0; i < termString.length(); i++) {
      char ch = termString.charAt(i);
      if (!tokenizer.isTokenChar(ch)) {
        if (i > tokenStart) {
          terms.add(termString.substring(tokenStart, i));
        }
        
        tokenStart = i + 1;
      }
    }
    // Text after the last separator is closed here, so "a b" yields a and b, and an empty string
    // yields no terms.
    if (tokenStart < termString.length()) {
      terms.add(termString.substring(tokenStart));
    }
    
    return terms;
  }
}
