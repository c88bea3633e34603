/*
 * Finds text ranges that match a parsed query in a set of indexed streams. Each stream's index is
 * searched on its own: a one-term query returns every occurrence of any string in the term's set,
 * while longer queries chain occurrences term by term, and each next term must lie within the slop
 * of the previous one. Ranges from all streams are concatenated in the map's iteration order.
 */
package com.veltadex.document.engine.search;

import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Searcher {
  private QueryParser parser;
  private Map<Stream, StreamIndex> docIndex;
  
  public Searcher(QueryParser parser, Map<Stream, StreamIndex> docIndex) {
    this.parser = parser;
    this.docIndex = docIndex;
  }

  public List<TextRange> search(SearchQuery query) {
    ParsedQuery parsedQuery = parser.parseQuery(query);
    
    List<TextRange> results = new ArrayList<TextRange>();
    
    for (Stream stream : docIndex.keySet()) {
      results.addAll(searchStream(stream, docIndex.get(stream), parsedQuery));
    }
    
    return results;
  }
  
  private List<TextRange> searchStream(Stream stream, StreamIndex index, ParsedQuery query) {
    // A query with no terms yields no ranges rather than matching everything.
    if (query.termCount() == 0) {
      return new ArrayList<TextRange>();
    } else if (query.termCount() == 1) {
      return searchSimple(stream, index, query);
    } else {
      return searchComplex(stream, index, query);
    }
  }
  
  private List<TextRange> searchSimple(Stream stream, StreamIndex index, ParsedQuery query) {
    List<TextRange> results = new ArrayList<TextRange>();
    
    Set<String> terms = query.getExplodedTerm(0);
    for (String term : terms) {
      List<Integer> occurrences  = index.dataForToken(term);
      
      //term not found in stream index
      if (occurrences == null) {
        continue;
      }
      
      // Index data is a flat list of triples (start offset, end offset, token position), hence the
      // step of three.
      for (int i = 0; i < occurrences.size(); i+=3) {
        TextPointer start = new TextPointer(stream, occurrences.get(i));
        TextPointer end = new TextPointer(stream, occurrences.get(i+1));
        results.add(new TextRange(start, end));
      }
    }
    
    if (terms.size() > 1) {
      //ranges from several term variants are merged, so order them by position
      sortResults(results);
    }
    
    return results;
  }
  
  private List<TextRange> searchComplex(Stream stream, StreamIndex index, ParsedQuery query) {
    List<TextRange> results = new ArrayList<TextRange>();
    
    //gather term occurrences
    List<List<List<Integer>>> termMatches = new ArrayList<List<List<Integer>>>();
    // Each entry of termMatches holds one occurrence list per string of that term found in the
    // stream; a term with none found ends the search for this stream early with no ranges.
    for (int i = 0; i < query.termCount(); i++) {
      Set<String> terms = query.getExplodedTerm(i);
      List<List<Integer>> termMatch = new ArrayList<List<Integer>>();
      boolean foundTerm = false;
      for (String term : terms) {
        List<Integer> occurrences = index.dataForToken(term);
        if (occurrences != null) {
          foundTerm = true;
          termMatch.add(occurrences);
        }
      } 
      if (!foundTerm) {
        //we couldn't find an occurrence of one of the terms in the search
        //query in the stream, so the query will fail..
        return results;
      }
      
      termMatches.add(termMatch);
    }
    
    //search the matches
    List<List<Integer>> matchingTerm1 = termMatches.get(0);
    // Every occurrence of the first term seeds a chain; matchList holds the occurrences reached at
    // the current depth, and each level j replaces it with the occurrences of term j near any of
    // them.
    for (List<Integer> term1Match : matchingTerm1) {
      for (int i = 0; i < term1Match.size(); i+=3) {
        List<List<Integer>> matchList = new ArrayList<List<Integer>>();
        
        List<Integer> firstTermMatch = new ArrayList<Integer>();
        firstTermMatch.add(term1Match.get(i));
        firstTermMatch.add(term1Match.get(i+1));
        firstTermMatch.add(term1Match.get(i+2));
        matchList.add(firstTermMatch);
        
        for (int j = 1; j < termMatches.size(); j++) {
          List<List<Integer>> nextTermMatches = new ArrayList<List<Integer>>();
          
          for (List<Integer> curMatch : matchList) {
            // Index 2 of a triple is the token position, the only value proximity is measured on.
            int prevTokenIndex = curMatch.get(2);
            
            // Slop 2 gives distance 3: with inOrder, a previous token at position 5 accepts
            // next-term positions 5 to 8; otherwise it accepts 2 to 8.
            List<List<Integer>> nextMatches = proximitySearch(termMatches.get(j), 
                prevTokenIndex, query.getSlop() + 1, query.getInOrder());
            
            for (List<Integer> nextMatch : nextMatches) {
              // At the last term the range runs from the smaller start to the larger end of the
              // first and last occurrences; intermediate terms do not widen it, and each distinct
              // chain adds its own range.
              if (j == termMatches.size() - 1) {
                int startOffset = Math.min(term1Match.get(i), nextMatch.get(0));
                int endOffset = Math.max(term1Match.get(i+1), nextMatch.get(1));
                results.add(new TextRange(
                    new TextPointer(stream, startOffset),
                    new TextPointer(stream, endOffset)));
              } else {
                //we're not at the end yet, so add the next match for another level of processing
                nextTermMatches.add(nextMatch);
              }
            }
          }
          
          // If no occurrence of term j is near any chain, matchList becomes empty and later levels
          // add nothing.
          matchList = nextTermMatches;
        }
      }
    }
    
    return results;
  }
  
  private List<List<Integer>> proximitySearch(List<List<Integer>> startTerms, int startTokenIndex, 
      int distance, boolean inOrder) {
    List<List<Integer>> nextMatches = new ArrayList<List<Integer>>();
    // Collects, as fresh triples, every occurrence in startTerms whose token position lies in the
    // window; both bounds are inclusive.
    int searchStart = inOrder ? startTokenIndex: startTokenIndex - distance;
    int searchEnd = startTokenIndex + distance;
    
    for (List<Integer> startTerm : startTerms) {
      for (int k = 0; k < startTerm.size(); k += 3) {
        //range check
        if (startTerm.get(k+2) >= searchStart &&
            startTerm.get(k+2) <= searchEnd) {
          List<Integer> nextMatch = new ArrayList<Integer>();
          nextMatch.add(startTerm.get(k));
          nextMatch.add(startTerm.get(k+1));
          nextMatch.add(startTerm.get(k+2));
          nextMatches.add(nextMatch);
        }
      }
    }
    
    return nextMatches;
  }
  
  private void sortResults(List<TextRange> results) {
    // Orders only by start offset; Collections.sort is stable, so ranges with equal starts keep
    // their insertion order.
    Collections.sort(results, new Comparator<TextRange>() {
      @Override
      public int compare(TextRange match0, TextRange match1) {
        if (match0.getStart().getIndex() > match1.getStart().getIndex()) {
          return 1;
        } else if (match0.getStart().getIndex() < match1.getStart().getIndex()) {
          return -1;
        } else {
          return 0;
        }
      }
    });
  }
}
