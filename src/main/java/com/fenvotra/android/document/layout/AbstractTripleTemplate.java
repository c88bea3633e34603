/*
 * Supplies do-nothing or false defaults for the three-stream layout hooks: complex-line placement,
 * clearing pirush and body columns, and the fixed and fill flags. A subclass overrides only the
 * hooks its page shape needs.
 */
package com.fenvotra.android.document.layout;

import com.veltadex.document.engine.layout.flow.AbstractTemplate;
import com.veltadex.document.engine.layout.flow.LayoutData;

/**
 * Extends AbstractTemplate to add triple-stream line methods to be extended by other templates.
 */

public abstract class AbstractTripleTemplate extends AbstractTemplate {
    public boolean layoutComplexLine(LayoutData data, boolean otherColumnActive) { return false; }

    public void clearPirush(LayoutData pirushData, LayoutData pirush2Data) {}

    public boolean fixedPirush() { return false; }

    public void clearBody(LayoutData bodyData) {}

    public boolean fixedBody() { return false; }

    public boolean pirushFill() { return false; }
}
