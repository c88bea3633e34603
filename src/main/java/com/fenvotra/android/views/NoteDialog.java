/*
 * A plain Dialog subclass whose constructors pass the context and optional theme straight to
 * Dialog.
 */
package com.fenvotra.android.views;

import android.app.Dialog;
import android.content.Context;

public class NoteDialog extends Dialog {

    public NoteDialog(Context context) {
        super(context);
    }

    public NoteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

}
