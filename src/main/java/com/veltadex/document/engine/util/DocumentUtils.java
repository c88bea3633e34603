/*
 * Expands text positions to whole words, where a word ends only at a space or line feed. Both
 * methods read the text of the run on each side of a pointer, find the nearest boundary backwards
 * and forwards, and turn the distances into new pointers on the same stream.
 */
package com.veltadex.document.engine.util;

import com.veltadex.document.engine.LogicalDirection;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;

public class DocumentUtils {
  private static final char[] WORD_BOUNDARIES = new char[] { ' ', '\n' };
  
  public static TextRange breakWord(TextPointer textPointer) {
    String backText = textPointer.getTextInRun(LogicalDirection.BACKWARDS);
    String frontText = textPointer.getTextInRun(LogicalDirection.FORWARD);
    
    // For a pointer at index 10 with backText "ab cd" and frontText "ef gh", includeStart is 3, so
    // start is 10-(5-3)=8, and includeEnd is 2, giving the word from 8 to 12; a missing boundary
    // gives -1+1=0 backwards and the run's end forwards.
    int includeStart = lastIndexOf(backText, WORD_BOUNDARIES) + 1;
    int includeEnd = indexOf(frontText, WORD_BOUNDARIES);
    if (includeEnd == -1) {
      includeEnd = frontText.length();
    }
    
    TextPointer start = new TextPointer(textPointer.getStream(), 
        textPointer.getIndex() - (backText.length() - includeStart));
    TextPointer end = new TextPointer(textPointer.getStream(), 
        textPointer.getIndex() + includeEnd);
    return new TextRange(start, end);
  }
  
  public static TextRange snapToWordBoundaries(TextRange range) {
    String startBackwardText = range.getStart().getTextInRun(LogicalDirection.BACKWARDS);
    String endForwardText = range.getEnd().getTextInRun(LogicalDirection.FORWARD);
    
    // As in breakWord, but the start snaps back from the range start and the end forward from the
    // range end, so the range never shrinks.
    int startWordStart = lastIndexOf(startBackwardText, WORD_BOUNDARIES) + 1;
    int endWordEnd = indexOf(endForwardText, WORD_BOUNDARIES);
    if (endWordEnd == -1) {
      endWordEnd = endForwardText.length();
    }
    
    TextPointer start = new TextPointer(range.getStart().getStream(), 
        range.getStart().getIndex() - (startBackwardText.length() - startWordStart));
    TextPointer end = new TextPointer(range.getEnd().getStream(), 
        range.getEnd().getIndex() + endWordEnd);
    return new TextRange(start, end);
  }
  
  private static int indexOf(String str, char[] chars) {
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      for (char c : chars) {
        if (ch == c) {
          return i;
        }
      }
    }
    
    return -1;
  }
  
  private static int lastIndexOf(String str, char[] chars) {
    for (int i = str.length() - 1; i >= 0; i--) {
      char ch = str.charAt(i);
      for (char c : chars) {
        if (ch == c) {
          return i;
        }
      }
    }
    
    return -1;
  }
}
