/*
 * Draws a single StreamImage scaled by a public zoom factor. Nothing is drawn until an image is
 * set.
 */
package com.fenvotra.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.veltadex.document.engine.display.StreamImage;

public class ParagraphView extends View {

    /**
     * Callers such as SourceDialog read this to size the view, so the laid-out size matches the
     * scaled drawing.
     */
    public float zoomFactor = 1.2f;

    public ParagraphView(Context context) {
        super(context);
    }

    public ParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParagraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private StreamImage image;

    public void setImage(StreamImage image) {
        this.image = image;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            // save and restore keep the scale from affecting anything drawn later on the same
            // canvas.
            canvas.save();
            canvas.scale(zoomFactor, zoomFactor);
            image.draw(canvas);
            canvas.restore();
        }
    }

}
