/*
 * Keeps a text selection on a page image, paints its highlight rectangles in one pass and two drag
 * handles in another, and lets the user drag either handle to resize the range. initSelection must
 * run before drawing or touch handling, because those read the image and the rectangles it
 * computes; terminate clears both. A drag moves one end at a time through the image's pointer
 * lookup, and release snaps the range to word boundaries. Each change reruns updateSelection,
 * which recomputes rectangles, handle positions and line ends.
 */
package com.veltadex.document.engine.display;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.util.DocumentUtils;

import java.util.List;

public class SelectionManager {

    private PageImage image;
    private List<RectF> selectionRects;
    TextRange selection;

    private Paint selectionPaint = new Paint();
    private boolean active;
    private boolean startActive;
    private boolean endActive;
    /**
     * Y coordinate where each handle's line stops: the bottom of the first rectangle for the start
     * handle and the top of the last for the end handle.
     */
    private float startLeg;
    private float endLeg;

    private Paint cursorPaint = new Paint();
    private PointF startCursorPos = new PointF();
    private PointF endCursorPos = new PointF();

    public SelectionManager() {
        selectionPaint.setColor(Color.parseColor("#b4d5ff"));
        cursorPaint.setColor(Color.parseColor("#0b91d3"));
    }

    void initSelection(PageImage image, TextRange selection) {
        this.active = true;
        this.selection = selection;
        this.image = image;

        updateSelection();
    }

    boolean isActive() {
        return active;
    }


    void terminate() {
        active = false;
        this.selection = null;
        this.image = null;
    }

    /**
     * Scaling comes before translating, so the offset is divided by the zoom to keep it in screen
     * pixels: at zoom 2 a translate.x of 100 becomes 50 scaled units, which is 100 pixels on
     * screen.
     */
    void preDraw(Canvas canvas) {
        canvas.save();
        if (image.zoomFactor != 1.0)
            canvas.scale(image.zoomFactor, image.zoomFactor);
        if (image.translate != null)
            canvas.translate(image.translate.x / image.zoomFactor, image.translate.y / image.zoomFactor);

        // Filling with the background wipes anything already on the canvas, so highlights drawn
        // next end up under whatever is painted after this call.
        canvas.drawColor(image.background);

        // Draw highlights of current selection
        for (RectF r : selectionRects) {
            canvas.drawRect(r, selectionPaint);
        }
        canvas.restore();
    }

    void postDraw(Canvas canvas) {
        canvas.save();
        if (image.zoomFactor != 1.0)
            canvas.scale(image.zoomFactor, image.zoomFactor);
        if (image.translate != null)
            canvas.translate(image.translate.x / image.zoomFactor, image.translate.y / image.zoomFactor);

        // Draw cursors
        canvas.drawCircle(startCursorPos.x, startCursorPos.y, 15, cursorPaint);
        canvas.drawLine(startCursorPos.x, startCursorPos.y,
                startCursorPos.x, startLeg,
                cursorPaint);
        canvas.drawCircle(endCursorPos.x, endCursorPos.y, 15, cursorPaint);
        canvas.drawLine(endCursorPos.x, endCursorPos.y,
                endCursorPos.x, endLeg,
                cursorPaint);
        canvas.restore();
    }

    /**
     * The first and last rectangles are read without a check, so rangeBounds must return at least
     * one rectangle or get(0) throws.
     */
    private void updateSelection() {
        selectionRects = image.rangeBounds(selection);

        RectF firstRect = selectionRects.get(0);
        RectF lastRect = selectionRects.get(selectionRects.size() - 1);

        // For right-to-left text the range starts at a rectangle's right edge, so the handles swap
        // sides; each circle centre sits 15 units, one radius, above or below its rectangle.
        if (selection.getStart().getParagraph().getFormat().direction == LayoutDirection.RTL) {
            startCursorPos.x = firstRect.right + 1;
            startCursorPos.y = firstRect.top - 15;
            endCursorPos.x = lastRect.left - 1;
            endCursorPos.y = lastRect.bottom + 15;
        }
        else {
            startCursorPos.x = firstRect.left - 1;
            startCursorPos.y = firstRect.top - 15;
            endCursorPos.x = lastRect.right + 1;
            endCursorPos.y = lastRect.bottom + 15;
        }
        startLeg = firstRect.bottom;
        endLeg = lastRect.top;
    }

    boolean handleTouchEvent(MotionEvent e) {
        PointF ep = new PointF(e.getX(), e.getY());
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so a touch inside both hit areas drags the
                // start.
                if (cursorHit(ep, startCursorPos)) {
                    startActive = true;
                    return true;
                }
                if (cursorHit(ep, endCursorPos)) {
                    endActive = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (startActive) {
                    TextPointer sp = image.nextPointerFromTouchPoint(ep, selection.getEnd(), -1);
                    // The strict comparison keeps the start before the end, so a drag can never
                    // empty or invert the range.
                    if (sp != null && sp.getIndex() < selection.getEnd().getIndex()) {
                        selection = new TextRange(sp, selection.getEnd());
                        updateSelection();
                    }
                }
                else if (endActive){
                    // The lookup point is moved 18 times zoom left and 80 times zoom up, so the
                    // text probed is not the text under the finger; at zoom 1.5 that is 27 pixels
                    // left and 120 up.
                    PointF offsetPoint = new PointF(ep.x - 9 * 2f * image.zoomFactor, ep.y - 40 * 2f * image.zoomFactor);
                    TextPointer ep1 = image.nextPointerFromTouchPoint(offsetPoint, selection.getStart(), 1);
                    if (ep1 != null  && ep1.getIndex() > selection.getStart().getIndex()) {
                        selection = new TextRange(selection.getStart(), ep1);
                        updateSelection();
                    }
                }
                // A move is consumed even when no handle is being dragged.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (startActive || endActive) {
                    selection = DocumentUtils.snapToWordBoundaries(selection);
                    updateSelection();

                    startActive = false;
                    endActive = false;
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Hit test in local coordinates: the touch must fall within 30 units of the handle centre on
     * each axis, a 60 by 60 square.
     */
    private boolean cursorHit(PointF ep, PointF cp) {
        ep = image.touchPointToLocal(ep);
        return Math.abs(cp.x - ep.x) < 30 && Math.abs(cp.y - ep.y) < 30;
    }

}
