/*
 * Maps each token string to a flat list of its occurrences, three integers per occurrence in the
 * order start offset, end offset, token position; lists grow in the order tokens are indexed.
 */
package com.veltadex.document.engine.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamIndex {
  protected Map<String, List<Integer>> streamIndex =
      new HashMap<String, List<Integer>>();
  
  public void indexToken(String token, int tokenStart, int tokenEnd,
      int tokenPosition) {
    List<Integer> tokenData = streamIndex.get(token);
    if (tokenData == null) {
      tokenData = new ArrayList<Integer>();
      streamIndex.put(token, tokenData);
    }
    
    tokenData.add(tokenStart);
    tokenData.add(tokenEnd);
    tokenData.add(tokenPosition);
  }
  
  public List<Integer> dataForToken(String token) {
    return streamIndex.get(token);
  }
}
