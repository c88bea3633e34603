/*
 * Runs one search end to end: it indexes every stream of the document, then parses and matches the
 * query against that fresh index, so nothing is kept between calls.
 */
package com.veltadex.document.engine.search;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.Stream;
import com.veltadex.document.engine.TextRange;

import java.util.List;
import java.util.Map;

public class SimpleSearchEngine {
  public List<TextRange> search(SearchQuery query, Document doc) {
    Indexer indexer = new Indexer(new HebrewTokenizer());
    Map<Stream, StreamIndex> streamIndexes = indexer.indexDocument(doc);
    
    Searcher searcher = new Searcher(new QueryParser(new HebrewTokenizer()), streamIndexes);
    return searcher.search(query);
  }
}
