/*
 * Data holder that pairs an id and a structure string with a Position.
 */
package com.fenvotra.android.tools;

import com.fenvotra.android.document.Position;

public class Source
{
    public int id;
    public String structure;
    public Position position;
}
