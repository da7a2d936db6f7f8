/*
 * Lays the children out one viewer width apart and shows one by setting the scroll offset.
 * onInterceptTouchEvent claims a gesture once it moves sideways past the touch slop; onTouchEvent
 * then drags the content and on release chooses a screen for snapTo, whose Scroller animation
 * computeScroll advances each frame. initialize must run before the first touch, since it creates
 * the scroller.
 */
package com.luck.GgridReference.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as screens side by side, each as wide as the viewer. A sideways drag moves
 * them; on release a fling goes to the next or previous screen, else the nearest one is shown.
 */
public class FlingAndScrollViewer extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker velocity;
	/**
	 * Screen last snapped to; layout scrolls back to it and flings count from it.
	 */
	private int currentScreen;
	private int touchSlop;
	private int minFling;
	private float downX;
	private float lastX;

	public FlingAndScrollViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Readies the scrolling and shows the first screen. */
	public void initialize() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minFling = configuration.getScaledMinimumFlingVelocity();
		currentScreen = 0;
	}

	/** The index of the screen shown, 0 for the first child. */
	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = MeasureSpec.getSize(widthSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child gets exactly the viewer's width; the viewer takes the tallest child's
			// height within the parent's limit.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// Skipped while a snap animates, so a relayout does not cut it short.
		if (scroller == null || scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			lastX = downX;
			return false;
		}
		// Taps and small drags stay with the children; only a move past the slop is taken.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollBy((int) (lastX - event.getX()), 0);
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocity.computeCurrentVelocity(1000);
				float speed = velocity.getXVelocity();
				int width = Math.max(1, getWidth());
				// Nearest screen by default: with width 400 and scrollX 250, (250 + 200) / 400
				// gives screen 1.
				int screen = (getScrollX() + width / 2) / width;
				// A fast rightward fling goes back one screen and a leftward one forward, however
				// far the drag went.
				if (speed > minFling) {
					screen = currentScreen - 1;
				} else if (speed < -minFling) {
					screen = currentScreen + 1;
				}
				snapTo(screen);
				velocity.recycle();
				velocity = null;
				break;
		}
		return true;
	}

	private void snapTo(int screen) {
		// Clamping keeps a fling past either end on the end screen.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int distance = currentScreen * getWidth() - getScrollX();
		// Duration in ms equals the distance in pixels, so a 300 px snap takes 300 ms.
		scroller.startScroll(getScrollX(), 0, distance, 0, Math.abs(distance));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
