/*
 * Scales its drawable so it covers the whole padded view, as a centre crop does, but places the
 * crop window by two fractional offsets instead of always centring it. The image matrix is
 * recomputed when the view's size changes and when new offsets are set.
 */
package com.fenvotra.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    /**
     * With 0.5 on an axis, equal amounts are trimmed from both sides, which gives a centred crop.
     */
    private static final float DEFAULT_HORIZONTAL_OFFSET = 0.5f;
    private static final float DEFAULT_VERTICAL_OFFSET = 0.5f;
    private float mHorizontalOffsetPercent = DEFAULT_HORIZONTAL_OFFSET;

    private float mVerticalOffsetPercent = DEFAULT_VERTICAL_OFFSET;

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type makes the view draw with the matrix built in applyCropOffset
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        applyCropOffset();
    }

    /**
     * Each offset is a fraction of the overflow on its axis. At 0 the left or top edge is kept,
     * and at 1 the right or bottom edge is kept.
     */
    public void setCropOffset(float horizontalPercent, float verticalPercent) {
        if (mHorizontalOffsetPercent < 0f || mVerticalOffsetPercent < 0f
            || mHorizontalOffsetPercent > 1f || mVerticalOffsetPercent > 1f) {

            throw new IllegalArgumentException("Offset values must be a float between 0.0 and 1.0");
        }

        mHorizontalOffsetPercent = horizontalPercent;
        mVerticalOffsetPercent = verticalPercent;

        applyCropOffset();
    }

    /**
     * Picks the scale that makes the drawable cover the view, then maps a view-shaped window of
     * the drawable onto the view.
     */
    private void applyCropOffset() {
        Matrix matrix = getImageMatrix();

        int drawableWidth = 0;
        int drawableHeight = 0;

        int displayedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int displayedHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();
        }

        // Compares aspect ratios by cross-multiplying. The result is true when the drawable is
        // relatively wider than the view, so the height is matched and the width overflows.
        boolean maxHeight = drawableWidth * displayedHeight > drawableHeight * displayedWidth;
        float scale =
            maxHeight ? displayedHeight / (float) drawableHeight :
                displayedWidth / (float) drawableWidth;

        // Example: a 1000x500 drawable in a 400x400 view scales by 0.8, so the usable window is
        // 500x500 drawable pixels. With offsets of 0.5, offsetX = (1000-500)*0.5 = 250 and offsetY
        // = 0.
        float usableWidth = displayedWidth / scale;
        float usableHeight = displayedHeight / scale;

        float offsetX = (drawableWidth - usableWidth) * mHorizontalOffsetPercent;
        float offsetY = (drawableHeight - usableHeight) * mVerticalOffsetPercent;

        RectF sourceRect = new RectF(offsetX, offsetY, offsetX + usableWidth, offsetY + usableHeight);
        RectF targetRect = new RectF(0, 0, displayedWidth, displayedHeight);

        // FILL maps the window exactly onto the view, and the two share an aspect ratio, so the
        // image is not stretched. setImageMatrix applies the updated matrix to the view.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }
}
