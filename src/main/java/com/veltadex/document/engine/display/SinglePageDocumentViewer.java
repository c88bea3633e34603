/*
 * Shows one page of a paginated document at a time as an Android view. Horizontal drags and
 * animations turn the page, and fixed-layout pages can also be pinch-zoomed, panned and flung.
 * setDocument picks a paginator and wraps it in a BitmapManager and an AnnotationAdapter. Pages
 * load by index on the UI thread through setPageIndex, or by text pointer on a background task
 * through setPagePointer. onTouchEvent sends events to the selection manager while a selection is
 * active; otherwise they drive page-turn tracking, the gesture detector and, for fixed documents,
 * the pan/zoom handler. addDecoration, removeDecoration and drawing rely on objects that
 * setDocument creates, so it must run first.
 */
package com.veltadex.document.engine.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.veltadex.document.engine.Document;
import com.veltadex.document.engine.FlowDocument;
import com.veltadex.document.engine.R;
import com.veltadex.document.engine.TextPointer;
import com.veltadex.document.engine.TextRange;
import com.veltadex.document.engine.data.AnnotationAdapter;
import com.veltadex.document.engine.layout.DocumentPaginator;
import com.veltadex.document.engine.layout.DoubleFlowDocumentPaginator;
import com.veltadex.document.engine.layout.FixedDocumentPaginator;
import com.veltadex.document.engine.layout.FlowDocumentPaginator;

import java.util.List;

public class SinglePageDocumentViewer extends View implements DocumentViewer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private DocumentPaginator paginator;
	private PageImage currentPage;
	/**
	 * -1 means no page is shown yet; setPageIndex only loads when the index differs, so -1 makes
	 * the first setPageIndex(0) take effect.
	 */
	private int currentIndex = -1;
	private boolean isFixed;
	/**
	 * Last result of currentPage.fitToBounds; for fixed documents, dragging turns the page only
	 * while this is true and pans otherwise.
	 */
	private boolean fitToScreen;
	private BitmapManager bitmapManager;
	private AnimationProvider animationProvider = new AnimationProvider();
	private GestureDetector detector;
	private DocumentViewer.OnTextRangeSelectedListener rangeSelectedListener;
	private DocumentViewer.OnTextRangeTappedListener rangeTappedListener;
	private OnDecorationSelectedListener decorationSelectedListener;
	private SelectionManager selectionManager = new SelectionManager();
	private AnnotationAdapter adapter;

	private float maxScale = 2.0f;
	private boolean isPanning;
	private boolean isZooming;
	private float vDistStart;
	private PointF vTranslateStart;
	private PointF vCenterStart;
	private float scaleStart;
	private long flingStart = 0;
	/**
	 * While both are non-null, onDraw eases the fixed page's translate along the fling;
	 * flingMomentum is half the detector velocity.
	 */
	private PointF flingMomentum, flingFrom;
	private boolean touchEnabled = true;
	private Context context;
	private boolean landscape = false;
	/**
	 * True while a pointer-based page load is running; goToPageAtPointer ignores further calls
	 * until it finishes.
	 */
	private boolean seekMode = false;
	private Drawable darkenOverlay;
	private int previousX, previousY;
	/**
	 * Set on finger down and cleared once the finger moves past touch slop; while it is set, moves
	 * don't scroll and a release doesn't start an animated page turn.
	 */
	private volatile boolean pendingPress;

	public SinglePageDocumentViewer(Context context) {
		super(context);
		this.context = context;
		sharedInitialize();
	}

	public SinglePageDocumentViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		sharedInitialize();
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	/**
	 * Builds the gesture detector that onTouchEvent feeds whenever no selection is active.
	 */
	private void sharedInitialize() {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (currentPage != null && currentPage.translate != null && e1 != null && e2 != null) {
					// A fling needs more than 50 px of travel and more than 500 px/s on either
					// axis, and no pinch in progress. For example, a velocity of 1200 gives
					// momentum 600, and onDrawPanAndZoom then moves translate by 300 over 500 ms.
					if ((Math.abs(e1.getX() - e2.getX()) > 50 || Math.abs(e1.getY() - e2.getY()) > 50) && (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) && !isZooming) {
						flingMomentum = new PointF(velocityX * 0.5f, velocityY * 0.5f);
						flingFrom = new PointF(currentPage.translate.x, currentPage.translate.y);
						flingStart = System.currentTimeMillis();
						invalidate();
						return true;
					}
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (currentPage != null && rangeSelectedListener != null) {
					PointF val = new PointF(e.getX(), e.getY());
					TextRange range = currentPage.rangeFromTouchPoint(val);
					if (range != null) {
						// The decoration path also requires a range-selected listener. If a
						// decoration starts at the pressed range, only the decoration listener
						// hears of it; otherwise a selection begins.
						Decoration deco = adapter.decorationForPointer(range.getStart());
						if (deco != null && decorationSelectedListener != null) {
							decorationSelectedListener.onDecorationSelected(deco, range);
						} else {
							selectionManager.initSelection(currentPage, range);
							invalidate();
							rangeSelectedListener.onRangeSelected(range);
						}
					}
					
				}
				super.onLongPress(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (currentPage != null && rangeTappedListener != null) {
					PointF val = new PointF(e.getX(), e.getY());
					TextRange range = currentPage.rangeFromTouchPoint(val);
					if (range != null) {
						rangeTappedListener.onRangeTapped(range);
					}

				}
				
				return super.onSingleTapUp(e);
			}
		});
	}

	@Override
	public void setDocument(Document document, DisplayOptions options) {
		// Flow documents get a double-page paginator in landscape, so setLandscape must be called
		// before setDocument to have an effect.
		if (document instanceof FlowDocument) {
			paginator = landscape ? new DoubleFlowDocumentPaginator() : new FlowDocumentPaginator();
			isFixed = false;
			FlowDocumentPaginator flowPaginator = (FlowDocumentPaginator)paginator;
			if (options.initialZoom != 1.0) {
				flowPaginator.setZoom(options.initialZoom);
			}
			// Before the first layout the width is 0; onSizeChanged applies the size later.
			if (getWidth() > 0) {
				flowPaginator.setSize(getWidth(), getHeight());
			}
		} else {
			paginator = new FixedDocumentPaginator();
			isFixed = true;
		}
		paginator.setDocument(document);
		bitmapManager = new BitmapManager(paginator, this);
		animationProvider.direction = document.direction;
		adapter = new AnnotationAdapter(context, paginator);
		// currentIndex is reset to -1, so every document loads its page 0 here.
		currentIndex = -1;
		setPageIndex(0);
		// An initial position starts a background load that replaces page 0 when it completes.
		if (options.initialPosition != null) {
			goToPageAtPointer(options.initialPosition);
		}
	}
	
	@Override
	public int getCurrentIndex() {
		return currentIndex;
	}
	@Override
	public TextPointer getCurrentTextPointer() {
		// Null until setDocument has run.
		if (paginator != null) {
			return paginator.pointerAtPageIndex(currentIndex);
		}
		return null;
	}
	
	
	@Override
	public void setRangeSelectedListener(OnTextRangeSelectedListener listener) {
		rangeSelectedListener = listener;
	}
	
	@Override
	public void setRangeTappedListener(OnTextRangeTappedListener listener) {
		rangeTappedListener = listener;
	}
	
	@Override
	public void setDecorationSelectedListener(OnDecorationSelectedListener listener) {
		decorationSelectedListener = listener;
	}
	
	@Override
	public void setIndexChangedListener(OnIndexChangedListener listener) {
		indexChangedListener = listener;
	}
	
	@Override
	public TextRange getSelection() {
		return selectionManager.selection;
	}
	
	@Override
	public void endSelection() {
		selectionManager.terminate();
		invalidate();
	}
	
	@Override
	public void addDecoration(Decoration deco) {
		adapter.addDecoration(deco);
		// Reset so page bitmaps are rendered again with the changed decorations.
		bitmapManager.reset();
		invalidate();
	}
	
	@Override
	public void removeDecoration(Decoration deco) {
		adapter.removeDecoration(deco);
		bitmapManager.reset();
		invalidate();
	}

	@Override
	public void setHighlightedRanges(final List<TextRange> ranges, final int color) {
		if (paginator != null) {
			// Highlight ranges are computed off the UI thread; bitmaps are reset and the view
			// redrawn on the UI thread afterwards.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					paginator.setHighlightedRanges(ranges, color);
					return null;
				}
				
				protected void onPostExecute(Void result) {
					bitmapManager.reset();
					invalidate();
				};
			}.execute();
		}
	}
	
	@Override
	public void clearHighlightedRanges() {
		if (paginator != null) {
			paginator.clearHighlightedRanges();
			bitmapManager.reset();
			invalidate();
		}
	}
	
	@Override
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}
	
	@Override
	public void setMaxZoom(float scale) {
		maxScale = scale;
	}

	
	@Override
	public void setZoom(float zoom) {
		// Only flow documents rezoom. The pointer of the current page is taken before
		// repagination, then the view seeks back to the page that contains it.
		if (paginator != null && ! isFixed) {
			TextPointer pointer = paginator.pointerAtPageIndex(currentIndex);
			((FlowDocumentPaginator)paginator).setZoom(zoom);
			goToPageAtPointer(pointer);
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		// Unless a page turn is animating, the fixed page is refit on every frame; this assumes
		// currentPage is set.
		if (isFixed && ! animationProvider.inProgress()) {
			fitToScreen = currentPage.fitToBounds(getWidth(), getHeight(), maxScale);
		}
		if (isFixed && flingMomentum != null && flingFrom != null) {
			// applies translate
			onDrawPanAndZoom(canvas);
		}
		if (animationProvider.inProgress()) {
			onDrawScrolling(canvas);
		} else {
			onDrawStatic(canvas);
		}
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both branches restore the position by text pointer; flow documents are first repaginated
		// to the new size.
		if (paginator != null) {
			if (isFixed) {
				goToPageAtPointer(paginator.pointerAtPageIndex(currentIndex));
			} else {
				TextPointer pointer = paginator.pointerAtPageIndex(currentIndex);
				((FlowDocumentPaginator)paginator).setSize(w, h);
				goToPageAtPointer(pointer);
			}
		}
	}

	public void goToPageAtIndex(int index) {
		setPageIndex(index);
	}

	public void goToPageAtPointer(TextPointer pointer) {
		// Calls made while a load is pending are dropped.
		if (! seekMode) {
			enterSeekMode();
			setPagePointer(pointer);
		}
	}

	private void setPagePointer(final TextPointer pointer) {
		new AsyncTask<TextPointer, Void, PageImage>() {
			protected PageImage doInBackground(TextPointer... params) {
				return paginator.pageAtPointer(params[0]);
			}
			// Seek mode ends even when the lookup returns null, and in that case the current page
			// stays as it was.
			protected void onPostExecute(PageImage result) {
				exitSeekMode();
				if (result == null) {
					return;
				}
				currentPage = result;
				// The index is worked out from the pointer on the UI thread, after the background
				// page lookup has finished.
				currentIndex = paginator.indexAtPointer(pointer);
				if (indexChangedListener != null) {
					indexChangedListener.onIndexChanged(currentIndex);
				}
				bitmapManager.reset();
				invalidate();
			}
		}.execute(pointer);
	}

	private void setPageIndex(int index) {
		// A repeated index is a no-op; the page is fetched synchronously on the UI thread.
		if (currentIndex != index) {
			currentPage = paginator.pageAtIndex(index);
			currentIndex = index;
			if (indexChangedListener != null) {
				indexChangedListener.onIndexChanged(currentIndex);
			}
			invalidate();
			
			// after a short delay, pre-render the bitmap of the next page
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// currentIndex is read when the task runs, so the prefetch follows whichever
					// page is current 500 ms later.
					if (paginator.pageAtIndex(currentIndex + 1) != null) {
						bitmapManager.setSize(getWidth(), getHeight());
						bitmapManager.getBitmap(currentIndex + 1);
					}
				}
			}, 500);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With touch disabled or no document, events are consumed without any action.
		if (touchEnabled && paginator != null) {
			boolean handled;
			if (selectionManager.isActive()) {
				handled = selectionManager.handleTouchEvent(event);
				invalidate();
			} else { 
				int x = (int) event.getX();
				int y = (int) event.getY(); 
				int action = event.getAction();
				
				int slop = ViewConfiguration.get(context).getScaledTouchSlop();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					pendingPress = true;
					previousX = x;
					previousY = y;
					break;
				case MotionEvent.ACTION_UP:
					// Only a release that ends a drag starts the animated page turn.
					if (! pendingPress) {
						onFingerRelease(x);
					}
					pendingPress = false;
					break;
				case MotionEvent.ACTION_MOVE:
					boolean xMoved = Math.abs(previousX - x) > slop;
					boolean yMoved = Math.abs(previousY - y) > slop;
					// The first move beyond slop starts manual scrolling from the down position,
					// and only for one finger. The flag clears in any case, so later moves still
					// call onFingerMove.
					if (pendingPress && (xMoved || yMoved)) {
						if (event.getPointerCount() == 1) {
							onFingerPress(previousX);
						}
						pendingPress = false;
					}
					if (! pendingPress) {
						onFingerMove(x);
					}
					break;
				}
				
				// A gesture the detector consumes, such as a fling, skips the pan/zoom handler.
				if (detector.onTouchEvent(event)) {
					return true;
				}
				handled = true;
				if (isFixed) {
					return handlePanAndZoomTouchEvent(event);
				}
			}
			return handled;
		} else {
			return true;
		}
    }
	
	private boolean handlePanAndZoomTouchEvent(MotionEvent event) {
		// Any touch stops a fling that is under way.
		this.flingMomentum = null;
		this.flingFrom = null;
		if (currentPage == null || currentPage.translate == null) {
			return true;
		}
		boolean handled;
		int numFingers = event.getPointerCount();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				// A pinch start records the baseline scale, finger distance, translate and
				// midpoint.
				if (numFingers >= 2) {
					float vDist = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
					scaleStart = currentPage.zoomFactor;
					vDistStart = vDist;
					vTranslateStart = new PointF(currentPage.translate.x, currentPage.translate.y);				
					vCenterStart = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					isZooming = true;
					fitToScreen = false;
				} else {
					vTranslateStart = new PointF(currentPage.translate.x, currentPage.translate.y);
					vCenterStart = new PointF(event.getX(), event.getY());
				}
				// falls through to apply the move handling right away

			case MotionEvent.ACTION_MOVE:
				if (numFingers >= 2 && isZooming) {
					float vDist = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
					PointF vCenter = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					// Zoom is the start scale times the ratio of finger distances, capped at
					// maxScale. For example, 1.0 × 300/200 gives 1.5. The offset from translate to
					// the start midpoint (say 100) scales by the same 1.5 to 150, so translate
					// becomes the new midpoint minus 150 and the point under the fingers stays
					// put.
					currentPage.zoomFactor = Math.min(maxScale, vDist / vDistStart * scaleStart);
					float translateXStart = vCenterStart.x - vTranslateStart.x;
					float translateYStart = vCenterStart.y - vTranslateStart.y;
					translateXStart = translateXStart * (currentPage.zoomFactor / scaleStart);
					translateYStart = translateYStart * (currentPage.zoomFactor / scaleStart);
					currentPage.translate.x = vCenter.x - translateXStart;
					currentPage.translate.y = vCenter.y - translateYStart;
					fitToScreen = currentPage.fitToBounds(getWidth(), getHeight(), maxScale);
				} else if (! isZooming && vTranslateStart != null) {
					float eventX = event.getX();
					float eventY = event.getY();
					currentPage.translate.x = vTranslateStart.x + (eventX - vCenterStart.x);
					currentPage.translate.y = vTranslateStart.y + (eventY - vCenterStart.y);
					fitToScreen = currentPage.fitToBounds(getWidth(), getHeight(), maxScale);
					float scaledSlop = ViewConfiguration.get(context).getScaledTouchSlop();
					// Moving past slop marks panning, which makes onDrawStatic draw the scaled
					// bitmap.
					if (Math.abs(vCenterStart.x - eventX) > scaledSlop || Math.abs(vCenterStart.y - eventY) > scaledSlop) {
						isPanning = true;
					}
				}
				invalidate();
				handled = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// getPointerCount still counts the finger being lifted, so lifting one of two
				// fingers reports 2 and zooming continues; only the last lift clears it.
				if (numFingers < 2) {
					isZooming = false;
					isPanning = false;
					invalidate();
				}
				
				handled = true;
				break;
			default:
				handled = true;
				break;
		}
		return handled;
	}

	private boolean onFingerRelease(int x) {
		startAnimatedScrolling(x);
		return true;
	}

	private boolean onFingerPress(int x) {
		// A fixed page turns only while it fits the screen.
		if (isFixed) {
			if (fitToScreen) {
				startManualScrolling(x);
			}
		} else {
			startManualScrolling(x);
		}
		return true;
	}

	private boolean onFingerMove(int x) {
		if (isFixed) {
			if (fitToScreen) {
				scrollManuallyTo(x);
			}
		} else {
			scrollManuallyTo(x);
		}
		return true;
	}

	private void startManualScrolling(int x) {
		animationProvider.setup(bitmapManager, getWidth(), getHeight(), currentIndex);
		animationProvider.startManualScrolling(x);
	}

	private void scrollManuallyTo(int x) {
		// With no page in the drag direction, the animation is ended instead of scrolled.
		if (paginator == null || paginator.pageAtIndex(animationProvider.nextIndex(x)) == null) {
			animationProvider.terminate();
		} else {
			animationProvider.scrollTo(x);
			invalidate();
		}
	}
	private void startAnimatedScrolling(int x) {
		if (paginator == null) {
			return;
		}
		if (paginator.pageAtIndex(animationProvider.nextIndex(x)) == null) {
			animationProvider.terminate();
		} else {
			animationProvider.startAnimatedScrolling(x);
			invalidate();
		}
	}

	protected void onDrawStatic(Canvas canvas) {
		if (bitmapManager == null) {
			return;
		}
		// During a selection the page is drawn directly, between the selection manager's pre- and
		// post-drawing.
		if (selectionManager.isActive()) {
			selectionManager.preDraw(canvas);
			currentPage.draw(canvas);
			selectionManager.postDraw(canvas);
		} else {
			// A zoomed fixed page is drawn as a scaled bitmap while gestures run and redrawn in
			// full when they stop.
			if (isFixed && ! fitToScreen) {
				if (isZooming || isPanning) {
					bitmapManager.setSize(getWidth(), getHeight());
					Bitmap bmp = bitmapManager.getBitmap(currentIndex);
					float vRatio = bmp.getHeight() / currentPage.sourceHeight;
					float hRatio = bmp.getWidth() / currentPage.sourceWidth;
					// src crops the letterbox margins out of the screen-sized bitmap. For example,
					// a 1000×1000 bitmap of a 500×1000 page gives hRatio 2, vRatio 1, ratio 1 and
					// dx 250, so columns 250 to 750 are kept.
					float ratio = Math.min(hRatio, vRatio);
					float dx = (currentPage.sourceWidth * (hRatio - ratio)) / 2f;
					float dy = (currentPage.sourceHeight * (vRatio - ratio)) / 2f;
					Rect src = new Rect((int)dx, (int)dy, (int)(bmp.getWidth() - dx), (int)(bmp.getHeight() - dy));
					RectF dest = new RectF(currentPage.translate.x, currentPage.translate.y,
						currentPage.sourceWidth * currentPage.zoomFactor + currentPage.translate.x,
						currentPage.sourceHeight * currentPage.zoomFactor + currentPage.translate.y);
					canvas.drawBitmap(bmp, src, dest, paint);
				} else {
					canvas.drawColor(currentPage.background);
					currentPage.draw(canvas);
				}
			} else {
				// A page that fits, and any flow page, is drawn as a full-view bitmap at the
				// origin.
				bitmapManager.setSize(getWidth(), getHeight());
				Bitmap bitmap = bitmapManager.getBitmap(currentIndex);
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		}
	}

	private void onDrawScrolling(Canvas canvas) {
		// The mode is saved before the step so that the end of an animation can be recognised.
		AnimationProvider.Mode prevState = animationProvider.mode;
		animationProvider.doStep();
		if (animationProvider.inProgress()) {
			animationProvider.draw(canvas);
			// Only animated modes request further frames; manual scrolling redraws on each move.
			if (animationProvider.mode == AnimationProvider.Mode.AnimatedScrollingBackward || animationProvider.mode == AnimationProvider.Mode.AnimatedScrollingForward) {
				invalidate();
			}
		} else {
			// Only a finished forward animation commits the page change.
			if (prevState == AnimationProvider.Mode.AnimatedScrollingForward) {
				setPageIndex(animationProvider.nextIndex());
			}
			onDrawStatic(canvas);
		}
	}
	
	private void onDrawPanAndZoom(Canvas canvas) {
		fitToScreen = currentPage.fitToBounds(getWidth(), getHeight(), maxScale);
		// At 250 ms the ease has covered 0.75 of the change. After 500 ms the fling state clears,
		// and one more invalidate redraws without the panning path.
		long elapsed = System.currentTimeMillis() - flingStart;
		if (flingMomentum != null && flingFrom != null) {
			if (elapsed < 500) {
				currentPage.translate.x = easeOutQuad(elapsed, flingFrom.x, flingMomentum.x / 2, 500);
				currentPage.translate.y = easeOutQuad(elapsed, flingFrom.y, flingMomentum.y / 2, 500);
				fitToScreen = currentPage.fitToBounds(getWidth(), getHeight(), maxScale);
			} else {
				flingMomentum = null;
				flingFrom = null;
				isPanning = false;
			}
			invalidate();
		}
		
		onDrawStatic(canvas);
	}
	/**
	 * Euclidean distance between the two points.
	 */
	private float distance(float x0, float x1, float y0, float y1) {
		return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
	}

	private void enterSeekMode() {
		seekMode = true;
		// The overlay drawable is loaded once and then sized to the view.
		if (darkenOverlay == null) {
			darkenOverlay = getContext().getResources().getDrawable(R.drawable.transparent_overlay);
		}
		if (darkenOverlay != null) {
			darkenOverlay.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	private void exitSeekMode() {
		seekMode = false;
	}

	/**
	 * Quadratic ease-out, giving start at time 0 and start + change at duration.
	 */
	private float easeOutQuad(long time, float start, float change, long duration) {
		return -change * ((float) time / duration) * (((float) time / duration) - 2) + start;
	}
	/**
	 * Read by setPageIndex and setPagePointer after each page change.
	 */
	private OnIndexChangedListener indexChangedListener;

}
