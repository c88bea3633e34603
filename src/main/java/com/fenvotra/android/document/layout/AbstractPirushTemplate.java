package com.fenvotra.android.document.layout;

import com.veltadex.document.engine.layout.flow.AbstractTemplate;
import com.veltadex.document.engine.layout.flow.LayoutData;

/**
 * Extends AbstractTemplate to add pirush methods to be extended by other templates.
 */

public abstract class AbstractPirushTemplate extends AbstractTemplate {
    /**
     * These hooks do nothing and both flags return false unless a subclass overrides them.
     */
    public void rollbackPirush(LayoutData pirushData) {}

    public void clearPirush(LayoutData pirushData) {}

    public boolean pirushFill() { return false; }

    public boolean fixedPirush() { return false; }
}
