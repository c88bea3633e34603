/*
 * Builds a per-stream token index for a document: each stream's full text is split into runs of
 * token characters, each run is optionally passed through the token filter, and it is recorded
 * with its character offsets and running token position.
 */
package com.veltadex.document.engine.search;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.Stream;

import java.util.HashMap;
import java.util.Map;

public class Indexer {
  public TokenFilter tokenFilter;
  private Tokenizer tokenizer;
  
  public Indexer(Tokenizer tokenizer) {
    this.tokenizer = tokenizer;
  }
  
  public Map<Stream, StreamIndex> indexDocument(Document doc) {
    Map<Stream, StreamIndex> streamIndexes = new HashMap<Stream, StreamIndex>();
    
    for (int i = 0; i < doc.streamCount(); i++) {
      Stream stream = doc.getStreamByIndex(i);
      streamIndexes.put(stream, indexStream(stream));
    }
    
    return streamIndexes;
  }
  
  private StreamIndex indexStream(Stream stream) {
    StreamIndex streamIndex = new StreamIndex();
    
    String text = stream.text(0, stream.length());
    int streamLen = text.length();
    int tokenStart = 0;
    int tokenPosition = 0;
    // The end of the text closes the last token as a separator does.
    for (int i = 0; i <= streamLen; i++) {
      if (i == streamLen || !tokenizer.isTokenChar(text.charAt(i))) {
        if (i > tokenStart) {
          String token = text.substring(tokenStart, i);
          if (tokenFilter != null) {
            token = tokenFilter.filterToken(token);
          }
          // Positions count tokens, not characters, so "ab, cd" gives ab at offsets 0-2 position 0
          // and cd at 4-6 position 1; the offsets stay those of the unfiltered text even when the
          // filter changes the token.
          streamIndex.indexToken(token, tokenStart, i, tokenPosition++);
        }
        
        tokenStart = i + 1;
      }
    }
    
    return streamIndex;
  }
}
