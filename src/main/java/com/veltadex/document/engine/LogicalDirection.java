/*
 * Chooses the side getTextInRun returns: FORWARD after the pointer, BACKWARDS before it.
 */
package com.veltadex.document.engine;

public enum LogicalDirection {
    FORWARD, BACKWARDS
}
