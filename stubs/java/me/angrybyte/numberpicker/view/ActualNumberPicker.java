/*
 * Stand-in for me.angrybyte.numberpicker (ActualNumberPicker), which no registry here serves: a
 * small version written from this app's caller (SearchFragment).
 */
package me.angrybyte.numberpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds an int value, drawn as "-  value  +". A tap on the right half adds one, a tap on the left
 * half takes one away, never below 1 (the search distance starts at 1).
 */
public class ActualNumberPicker extends View {

    public interface OnValueChangeListener {
        void onValueChanged(int oldValue, int newValue);
    }

    private static final int MIN_VALUE = 1;

    private int value = MIN_VALUE;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActualNumberPicker(Context context) {
        this(context, null);
    }

    public ActualNumberPicker(Context context, AttributeSet attrs) {
        // Only View reads attrs here. This stub takes none of the picker's own XML attributes, and
        // its range is fixed: at least 1, with no maximum. The library instead lets XML set its
        // range and starting value.
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void setValue(int newValue) {
        if (newValue < MIN_VALUE || newValue == value) {
            return;
        }
        int oldValue = value;
        value = newValue;
        invalidate();
        if (listener != null) {
            listener.onValueChanged(oldValue, newValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setValue(event.getX() < getWidth() / 2f ? value - 1 : value + 1);
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.getTextSize() * 6) + getPaddingLeft() + getPaddingRight();
        int height = (int) (paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText("-", getWidth() / 6f, y, paint);
        canvas.drawText(String.valueOf(value), getWidth() / 2f, y, paint);
        canvas.drawText("+", getWidth() * 5 / 6f, y, paint);
    }
}
