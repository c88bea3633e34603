/*
 * Drives a horizontal page turn in two phases. In the manual phase, startManualScrolling records
 * the touch x and scrollTo follows the finger. startAnimatedScrolling then decides whether to
 * complete or cancel the turn, and each doStep call moves endX by an accelerating speed until the
 * drag offset reaches a full width or zero. draw paints the current page bitmap shifted by that
 * offset, with the neighbour page from BitmapManager beside it. The caller sets direction, calls
 * setup first, and keeps calling doStep while inProgress is true.
 */
package com.veltadex.document.engine.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.veltadex.document.engine.core.LayoutDirection;

public class AnimationProvider {
	
	enum Mode {
		NoScrolling,
		ManualScrolling,
		AnimatedScrollingForward,
		AnimatedScrollingBackward
	}
	Mode mode = Mode.NoScrolling;
	private int currentIndex;
	private int width;
	private int height;
	private int startX;
	private int endX;
	private Paint paint = new Paint();
	private BitmapManager bitmapManager;
	LayoutDirection direction;
	private float speed;
	private float speedFactor;
	
	void setup(BitmapManager pBitmapManager, int pWidth, int pHeight, int pCurrentIndex) {
		width = pWidth;
		height = pHeight;
		bitmapManager = pBitmapManager;
		currentIndex = pCurrentIndex;
	}
	
	/**
	 * Ignored while an animation is running, so a new touch cannot restart a turn mid-flight.
	 */
	void startManualScrolling(int pStartX) {
		if (mode == Mode.AnimatedScrollingBackward ||
				mode == Mode.AnimatedScrollingForward)
					return;
		mode = Mode.ManualScrolling;
		startX = pStartX;
		endX = pStartX;
	}
	
	void scrollTo(int scrollValue) {
		if (mode != Mode.ManualScrolling)
			return;
		endX = scrollValue;
	}
	
	void startAnimatedScrolling(int endXValue) {
		if (mode != Mode.ManualScrolling)
			return;
		// Dragging more than a quarter of the width completes the turn; with width 800 that means
		// more than 200 pixels.
		int threshold = width / 4;
		boolean forward = Math.abs(endXValue - startX) > threshold;
		// In both directions this holds exactly when the finger ended left of startX.
		boolean towardNext = (direction == LayoutDirection.LTR && nextIndex() == currentIndex + 1)
				|| (direction == LayoutDirection.RTL && nextIndex() == currentIndex - 1);
		mode = forward ? Mode.AnimatedScrollingForward : Mode.AnimatedScrollingBackward;
		// The XOR gives a negative speed to finish a leftward turn or undo a rightward drag, and a
		// positive speed otherwise.
		speed = (forward ^ towardNext) ? 15 : -15;
		// About 1.66, so successive steps move roughly 15, 25, 41 pixels.
		speedFactor = (float) Math.pow(1.5, 1.25);
		doStep();
	}
	
	void doStep() {
		if (mode != Mode.AnimatedScrollingBackward &&
				mode != Mode.AnimatedScrollingForward)
					return;
		endX += speed;
		int targetValue = mode == Mode.AnimatedScrollingForward ? width : 0;
		// endX is clamped to exactly startX plus or minus the target, so the last frame lines up
		// with the page edge or the start.
		if (speed > 0 && endX - startX >= targetValue) {
			endX = startX + targetValue;
			terminate();
		} else if (speed <= 0 && endX - startX <= -targetValue) {
			endX = startX - targetValue;
			terminate();
		} else {
			speed *= speedFactor;
		}
	}
	
	void draw(Canvas canvas) {
		int delta = endX - startX;
		Bitmap bitmap = bitmapManager.getBitmap(nextIndex());
		// The neighbour sits directly beside the current page; with delta 100 and width 800 it is
		// drawn at -700, touching the current page drawn at 100.
		int dx = delta > 0 ? delta - width : width + delta;
		canvas.drawBitmap(bitmap, dx, 0, paint);
		bitmap = bitmapManager.getBitmap(currentIndex);
		canvas.drawBitmap(bitmap, delta, 0, paint);
	}
	
	void terminate() {
		mode = Mode.NoScrolling;
		speed = 0;
	}
	
	boolean inProgress() {
		return mode != Mode.NoScrolling;
	}
	
	int nextIndex() {
		return nextIndex(endX);
	}
	
	/**
	 * Dragging left reveals the following page in LTR and the previous one in RTL.
	 */
	int nextIndex(int endX) {
		if (startX > endX)
			return direction == LayoutDirection.LTR ? 
					currentIndex + 1 :
						currentIndex - 1;
		else 
			return direction == LayoutDirection.LTR ? 
					currentIndex - 1 :
						currentIndex + 1;
	}
}
