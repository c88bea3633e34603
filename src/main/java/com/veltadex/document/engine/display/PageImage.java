/*
 * Holds the drawable content of one page: stream images placed in page coordinates, decoration
 * rectangles painted beneath the text, and a zoom and translate transform. drawOnBitmap renders
 * page bitmaps, and fitToBounds clamps zoom and pan to a view. The geometry methods map touch
 * points and text pointers onto lines through each StreamImage and its TextLines. A screen point
 * equals a local point times zoomFactor plus translate, and touchPointToLocal inverts this.
 * sourceWidth and sourceHeight must be set before fitting or drawing a fixed layout.
 */
package com.veltadex.document.engine.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.core.LayoutDirection;
import com.veltadex.document.engine.core.TextLine;
import com.veltadex.document.engine.util.DocumentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rendering abstraction used by the engine in order to display a
 * single page (the visible part of the document at a given moment).
 */
public class PageImage {
	/**
	 * One image per stream on the page; imageForPointer matches an image to a pointer by the
	 * identity of their streams.
	 */
	private List<StreamImage> images;
	public float zoomFactor;
	/**
	 * Offset in screen pixels; it is divided by the zoom when applied, because the canvas is
	 * already scaled.
	 */
	public PointF translate;
	public List<DecorationRect> decorations;
	public int background;
	public float sourceWidth;
	public float sourceHeight;
	
	public PageImage() {
		images = new ArrayList<StreamImage>();
		zoomFactor = 1f;
		background = Color.parseColor("#e7e3d8");
	}
	
	public List<StreamImage> getImages() {
		return images;
	}
	
	public void addStreamImage(StreamImage streamImage) {
		images.add(streamImage);
	}
	
	void drawOnBitmap(Bitmap bmp, boolean fixedLayout) {
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(background);
		if (fixedLayout) {
			// A fixed layout ignores zoomFactor and translate and fits itself to the bitmap. A
			// 400x600 source on an 800x800 bitmap gets zoom min(2, 1.33) = 1.33, giving 533x800.
			// translate.x becomes max(0, 267) = 267 and is then cut to the centring offset 133,
			// while translate.y stays 0.
			float zoom = Math.min((float)bmp.getWidth() / sourceWidth, (float)bmp.getHeight() / sourceHeight);
			float zw = sourceWidth * zoom;
			float zh = sourceHeight * zoom;
			PointF translate = new PointF(0f, 0f);
			translate.x = Math.max(translate.x, bmp.getWidth() - zw);
			translate.y = Math.max(translate.y, bmp.getHeight() - zh);
			float bx = Math.max(0, (bmp.getWidth() - zw) / 2);
			float by = Math.max(0, (bmp.getHeight() - zh) / 2);
			translate.x = Math.min(translate.x, bx);
			translate.y = Math.min(translate.y, by);
			canvas.save();
			if (zoom != 1f) canvas.scale(zoom, zoom);
			canvas.translate(translate.x / zoom, translate.y / zoom);
			// Decorations are drawn before the text, so highlights sit behind the glyphs.
			if (decorations != null)
				for (DecorationRect r : decorations) {
					canvas.drawRect(r.bounds, r.paint);
				}
			for (StreamImage streamImage : images) {
				streamImage.draw(canvas);
			}
			canvas.restore();
		} else {
			draw(canvas);
		}
	}
	
	void draw(Canvas canvas) {
		canvas.save();
		if (zoomFactor != 1f)
			canvas.scale(zoomFactor, zoomFactor);
		if (translate != null)
			canvas.translate(translate.x / zoomFactor, translate.y / zoomFactor);
		if (decorations != null) 
			for (DecorationRect r : decorations) {
				canvas.drawRect(r.bounds, r.paint);
			}
		for (StreamImage streamImage : images) {
			streamImage.draw(canvas);
		}
		canvas.restore();
	}
	
	/**
	 * Zoom is raised to at least the level that fits the whole source, then capped at maxZoom, and
	 * the cap wins if it is lower. Translate is clamped so oversized content cannot leave a gap;
	 * with width 800 and zw 1200, x stays within -400 to 0. Content smaller than the view is
	 * centred. Returns true when the zoom equals the fit level.
	 */
	boolean fitToBounds(int width, int height, float maxZoom) {
		if (translate == null) translate = new PointF(0f, 0f);
		
		float zoomLevel = Math.min((float)width / sourceWidth, (float)height / sourceHeight);
		zoomFactor = Math.max(zoomLevel, zoomFactor);
		zoomFactor = Math.min(maxZoom, zoomFactor);
		float zw = sourceWidth * zoomFactor;
		float zh = sourceHeight * zoomFactor;
		translate.x = Math.max(translate.x, width - zw);
		translate.y = Math.max(translate.y, height - zh);
		float bx = Math.max(0, (width - zw) / 2);
		float by = Math.max(0, (height - zh) / 2);
		translate.x = Math.min(translate.x, bx);
		translate.y = Math.min(translate.y, by);
		return zoomFactor == zoomLevel;
	}
	
	public List<RectF> rangeBounds(TextRange range) {
		LayoutDirection direction = range.getStart().getParagraph().getFormat().direction;
		RectF startRect = pointerBounds(range.getStart());
		RectF endRect = pointerBounds(range.getEnd());
		// Equal tops mean both ends lie on one line, so one rectangle suffices. In RTL it spans
		// from the end's right edge to the start's right edge, because the text runs right to
		// left.
		if (startRect.top == endRect.top) {
			List<RectF> list = new ArrayList<RectF>();
			if (direction == LayoutDirection.RTL) {
				list.add(new RectF(
						endRect.right, endRect.top, startRect.right, startRect.bottom
				));
			} else {
				list.add(new RectF(
						startRect.left, endRect.top, endRect.left, startRect.bottom
				));
			}
			return list;
		} else {
			return multilineRangeBounds(range, startRect, endRect);
		}
	}
	
	/**
	 * Returns the first hit from any line of any stream image, widened to a whole word by
	 * breakWord, or null when nothing is hit.
	 */
	public TextRange rangeFromTouchPoint(PointF p) {
		p = touchPointToLocal(p);
		
		for (StreamImage streamImage : images) {
			PointF localPoint = new PointF(p.x - streamImage.x, p.y - streamImage.y);
			for (int i = 0; i < streamImage.numLines(); i++) {
				TextLine ln = streamImage.getTextLineAt(i);
				TextPointer pt = ln.pointerFromPoint(localPoint);
				if (pt != null) {
					return DocumentUtils.breakWord(pt);
				}
			}
		}
		return null;
	}
	
	/**
	 * Finds the line nearest the touch in the given direction within the pointer's stream image
	 * and snaps the point onto it. Returns null when no line qualifies.
	 */
	public TextPointer nextPointerFromTouchPoint(PointF p, TextPointer pointer, int direction) {
		StreamImage streamImage = imageForPointer(pointer);
		p = touchPointToLocal(p);
		PointF f = new PointF(p.x - streamImage.x, p.y - streamImage.y);
		TextLine line = nearestLine(streamImage, f, direction);
		if (line == null) return null;
		constrainToLine(f, line);
		return line.pointerFromPoint(f);
	}
	
	/**
	 * Clamps x into the line's horizontal span and sets y to the line's y, the reference from
	 * which ascent and descent are measured.
	 */
	private void constrainToLine(PointF p, TextLine line) {
		if (p.x > line.x + line.getWidth()) {
			p.x = line.x + line.getWidth();
		} else if (p.x < line.x) {
			p.x = line.x;
		}
		p.y = line.y;
	}
	
	/**
	 * Builds three kinds of rectangles: the start line from the start point to the line end (to
	 * the line start in RTL), full rectangles for every line strictly between, and the end line up
	 * to the end point. Both pointers are looked up in the start pointer's stream image.
	 */
	private List<RectF> multilineRangeBounds(TextRange range, RectF startRect, RectF endRect) {
		List<RectF> list = new ArrayList<RectF>();
		LayoutDirection direction = range.getStart().getParagraph().getFormat().direction;
		StreamImage streamImage = imageForPointer(range.getStart());
		int idx1 = lineIndexFromPointer(range.getStart(), streamImage);
		int idx2 = lineIndexFromPointer(range.getEnd(), streamImage);
		TextLine line = streamImage.getTextLineAt(idx1);
		if (direction == LayoutDirection.RTL) {
			list.add(new RectF(
					line.x + streamImage.x,
					startRect.top,
					startRect.right,
					startRect.bottom
			));
		} else {
			list.add(new RectF(
					startRect.left,
					startRect.top,
					line.x + line.getWidth() + streamImage.x,
					startRect.bottom
			));
		}
		// Advancing before the loop skips the start line; when the loop stops at idx2, line holds
		// the end line.
		line = streamImage.getTextLineAt(++idx1);
		while (idx1 < idx2) {
			RectF rect = new RectF(
					line.x,
					line.y + line.getAscent(),
					line.x + line.getWidth(),
					line.y + line.getDescent()
			);
			// Middle rectangles are built in stream coordinates, then shifted by the stream
			// image's position.
			rect.offset(streamImage.x, streamImage.y);
			list.add(rect);
			line = streamImage.getTextLineAt(++idx1);
		}
		if (direction == LayoutDirection.RTL) {
			list.add(new RectF(
					endRect.right,
					endRect.top,
					line.x + line.getWidth() + streamImage.x,
					endRect.bottom
			));
		} else {
			list.add(new RectF(
					line.x + streamImage.x,
					endRect.top,
					endRect.left,
					endRect.bottom
			));
		}
		return list;
	}
	
	public PointF touchPointToLocal(PointF point) {
		return translate != null ? 
				new PointF((point.x - translate.x) / zoomFactor, (point.y - translate.y) / zoomFactor) :
					new PointF(point.x / zoomFactor, point.y / zoomFactor);
	}
	
	private RectF pointerBounds(TextPointer pointer) {
		StreamImage streamImage = imageForPointer(pointer);
		TextLine line = streamImage.getTextLineAt(lineIndexFromPointer(pointer, streamImage));
		// Converts the stream index into a paragraph-relative offset; a pointer at 14 in a
		// paragraph starting at 10 gives offset 4.
		RectF rect = line.indexBounds(pointer.getIndex() - line.getParagraph().start.getIndex());
		rect.offset(streamImage.x, streamImage.y);
		return rect;
	}
	
	/**
	 * Returns the line just before the first line whose absolute begin index exceeds the pointer.
	 * With lines beginning at 0, 20 and 40, pointer 25 gives 1. A pointer before the first line
	 * gives -1, and one past every begin gives the last line.
	 */
	private int lineIndexFromPointer(TextPointer pointer, StreamImage streamImage) {
		for (int i = 0; i < streamImage.numLines(); i++) {
			TextLine line = streamImage.getTextLineAt(i);
			if (line.getParagraph().start.getIndex() + line.getBeginIndex() > pointer.getIndex()) {
				return i - 1;				
			}
		}
		return streamImage.numLines() - 1;
	}
	
	public StreamImage imageForPointer(TextPointer pointer) {
		for (StreamImage streamImage : images) {
			if (streamImage.start.getStream() == pointer.getStream())
				return streamImage;
		}
		return null;
	}
	
	private TextLine nearestLine(StreamImage streamImage, PointF point, int direction) {
		TextLine nearestLine = null;
		// Direction 1 keeps the lowest line whose top is at or above the point and whose right
		// edge reaches it. Any other value keeps the topmost line whose bottom is at or below the
		// point and whose left edge is at or before it.
		if (direction == 1) {
			for (int i = 0; i < streamImage.numLines(); i++) {
				TextLine line = streamImage.getTextLineAt(i);
				if (point.y >= line.y + line.getAscent() && point.x <= line.x + line.getWidth()) {
					nearestLine = line;
				}
			}
		} else {
			for (int i = streamImage.numLines() - 1; i >= 0; i--) {
				TextLine line = streamImage.getTextLineAt(i);
				if (point.y <= line.y + line.getDescent() && point.x >= line.x) {
					nearestLine = line;
				}
			}
		}
		return nearestLine;
	}
	
	/**
	 * Rightmost edge of any stream image, or 0 when the page has none.
	 */
	public float getWidth() {
		float rMax = 0f;
		for (StreamImage streamImage : images) {
			float br = streamImage.right();
			if (br > rMax) rMax = br;
		}
		return rMax;
	}
	
	/**
	 * Lowest edge of any stream image, or 0 when the page has none.
	 */
	public float getHeight() {
		float bMax = 0f;
		for (StreamImage streamImage : images) {
			float bb = streamImage.bottom();
			if (bb > bMax) bMax = bb;
		}
		return bMax;
	}
}
