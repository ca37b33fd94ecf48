/*
 * Transparent layer stretched over a host view group that holds one FloatingPanel, draws the
 * panel's renderer output, and passes touches through to the host's own children. Each global
 * layout copies the host's size onto the overlay. Down events are offered to host children from
 * the top down, and later events go to the child that took the down, while a TouchTracker and the
 * renderer follow the tracked pointer. A down that is not picked up for tracking notifies the
 * dismiss listener, and dismiss posts the overlay's removal to the main thread.
 */
package com.tealium.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

final class OverlayLayout extends FrameLayout
	implements ViewTreeObserver.OnGlobalLayoutListener, Dismissable, TouchTarget {

	/**
	 * Weak so the overlay does not keep the host alive; each use returns early when it has been
	 * cleared.
	 */
	private final WeakReference<ViewGroup> hostRef;
	/**
	 * Reused buffer for getLocationOnScreen, turning overlay-local pointer coordinates into screen
	 * coordinates.
	 */
	private final int[] screenOffset;
	private final Point touchPoint;
	private final TouchTracker touchTracker = new TouchTracker();
	/**
	 * Host child that accepted the current gesture's down event; later events are forwarded to it.
	 */
	private WeakReference<View> touchedRef;
	private final DismissListener dismissListener;
	/**
	 * Id of the pointer being tracked, or -1 when none is.
	 */
	private int pointerId;

	OverlayLayout(Activity activity, DismissListener dismissListener, ViewGroup host) {
		super(activity);

		this.dismissListener = dismissListener;

		hostRef = new WeakReference<ViewGroup>(host);

		// Starts at zero size; onGlobalLayout grows it to match the host.
		setLayoutParams(new ViewGroup.LayoutParams(0, 0));

		touchPoint = new Point();
		screenOffset = new int[] { 0, 0 };

		getViewTreeObserver().addOnGlobalLayoutListener(this);

		setBackgroundColor(0);
	}

	/**
	 * Keeps the overlay to one FloatingPanel child, which onDraw, dismiss and onTouchEvent cast
	 * from getChildAt(0).
	 */
	private void validateChild(View child) {
		if (getChildCount() > 0 || !(child instanceof FloatingPanel)) {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public final void close() {
		dismiss();
	}

	/**
	 * Every addView overload checks the child first so none can bypass the one-panel rule.
	 */
	@Override
	public final void addView(View child) {
		validateChild(child);

		super.addView(child);
	}

	@Override
	public final void addView(View child, int index) {
		validateChild(child);

		super.addView(child, index);
	}

	@Override
	public final void addView(View child, int width, int height) {
		validateChild(child);

		super.addView(child, width, height);
	}

	@Override
	public final void addView(View child, int index, ViewGroup.LayoutParams params) {
		validateChild(child);

		super.addView(child, index, params);
	}

	@Override
	public final void addView(View child, ViewGroup.LayoutParams params) {
		validateChild(child);

		super.addView(child, params);
	}

	@Override
	public final void dismiss() {
		// Posted to the main thread so dismiss can be called from any thread.
		MainThread.getHandler().post(new Runnable() {
			public void run() {
				// The panel's renderer is cleared and its layout listener removed before the
				// overlay is detached.
				if (getChildCount() > 0) {
					((FloatingPanel) getChildAt(0)).getRenderer().clear();
					Ui.removeOnGlobalLayoutListener(getViewTreeObserver(), (FloatingPanel) getChildAt(0));
				}

				final ViewParent parent = getParent();

				if (null == parent) {
					return;
				}

				if (!(parent instanceof ViewGroup)) {
					return;
				}

				Ui.removeOnGlobalLayoutListener(getViewTreeObserver(), OverlayLayout.this);
				((ViewGroup) parent).removeView(OverlayLayout.this);
			}
		});
	}

	/**
	 * Renderer output is drawn after the overlay's own content.
	 */
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (getChildCount() > 0) {
			((FloatingPanel) getChildAt(0)).getRenderer().draw(canvas);
		}
	}

	public final void onGlobalLayout() {
		final ViewGroup host = hostRef.get();

		if (host == null) {
			return;
		}

		// Params are set only when the sizes differ, since each setLayoutParams requests another
		// layout pass.
		if (getWidth() != host.getWidth() || getHeight() != host.getHeight()) {
			final ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = host.getWidth();
			lp.height = host.getHeight();
			setLayoutParams(lp);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		// The pointer index sits in the action's upper bits; the shift and the 255 mask pull it
		// out, while ACTION_MASK keeps only the action kind.
		final int ptrIdx = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 255;
		final int adjustedAction = action & MotionEvent.ACTION_MASK;

		switch (adjustedAction) {
			case MotionEvent.ACTION_DOWN: {
				touchPoint.set((int) event.getRawX(), (int) event.getRawY());
				// Each new gesture resets the tracked pointer and target.
				pointerId = -1;
				touchedRef = null;

				final ViewGroup host = hostRef.get();

				if (host == null) {
					return false;
				}

				// Hand the touch to the topmost host child that accepts it.
				for (int i = host.getChildCount() - 1; i >= 0; --i) {
					final View child = host.getChildAt(i);

					// Skipping itself keeps the event from coming back into this method.
					if (child == OverlayLayout.this) {
						continue;
					}

					if (child.dispatchTouchEvent(event)) {
						touchedRef = new WeakReference<View>(child);

						// The pointer is tracked only when the tracker accepts the child at the
						// down point.
						if (touchTracker.start(child, touchPoint)) {
							pointerId = event.getPointerId(ptrIdx);
						}

						break;
					}
				}

				// Any down that is not tracked, whether or not a child took it, reports a
				// dismissal.
				if (pointerId == -1) {
					dismissListener.onDismiss();
				}

				if (touchedRef == null) {
					// Returning false when no child took the down means the rest of that gesture
					// is not delivered here.
					return false;
				}

				if (getChildCount() > 0) {
					((FloatingPanel) getChildAt(0)).getRenderer().onTouchDown(event, touchPoint);
				}

				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (getChildCount() > 0) {
					// Redraws on every move so renderer output follows the gesture.
					invalidate();
				}

				if (pointerId == event.getPointerId(ptrIdx)) {
					// Local pointer coordinates plus the overlay's screen offset match the raw
					// screen coordinates used at the down.
					getLocationOnScreen(screenOffset);

					touchPoint.set((int) event.getX(ptrIdx) + screenOffset[0],
							(int) event.getY(ptrIdx) + screenOffset[1]);

					// Tracking stops for the rest of the gesture once the tracker rejects a move.
					if (!touchTracker.move(touchPoint)) {
						pointerId = -1;
					}
				}

				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				pointerId = -1;
				touchTracker.cancel();

				break;
			}
			case MotionEvent.ACTION_UP: {
				if (pointerId == event.getPointerId(ptrIdx)) {
					getLocationOnScreen(screenOffset);

					touchPoint.set((int) event.getX(ptrIdx) + screenOffset[0],
							(int) event.getY(ptrIdx) + screenOffset[1]);

					if (getChildCount() > 0) {
						// If the renderer handles the up itself, the tracker's end step is
						// skipped.
						if (((FloatingPanel) getChildAt(0)).getRenderer().onTouchUp(event, touchPoint, touchTracker,
								null == touchedRef ? null : touchedRef.get())) {
							invalidate();
							pointerId = -1;
							break;
						}
					}

					touchTracker.end(touchPoint);
				}

				pointerId = -1;

				break;
			}
		}

		// Each event after the down goes to the touched child here, since the down itself was
		// already dispatched in the loop; once the child declines an event it gets no more.
		final View touched = null == touchedRef ? null : touchedRef.get();

		if (touched != null) {
			if (!touched.dispatchTouchEvent(event)) {
				touchedRef = null;
			}
		}

		return true;
	}
}
