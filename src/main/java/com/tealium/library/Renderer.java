package com.tealium.library;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a frame on the overlay around the host view a tap picked, and hands that view to the
 * panel as its anchor.
 */
final class Renderer {

	private final OverlayLayout overlay;
	private final Paint paint = new Paint();
	private final Rect frame = new Rect();
	private final int[] location = new int[2];
	private final int[] overlayLocation = new int[2];

	Renderer(OverlayLayout overlay) {
		this.overlay = overlay;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Ui.dpToPx(overlay, 2));
		paint.setColor(Color.RED);
	}

	void draw(Canvas canvas) {
		if (!frame.isEmpty()) {
			canvas.drawRect(frame, paint);
		}
	}

	void clear() {
		frame.setEmpty();
		overlay.invalidate();
	}

	// A new touch drops the frame of the last one.
	void onTouchDown(MotionEvent event, Point point) {
		clear();
	}

	/**
	 * Takes the release of a tap when a view of the touched one lies under the point (screen
	 * coordinates): frames it and anchors the panel to it.
	 */
	boolean onTouchUp(MotionEvent event, Point point, TouchTracker tracker, View touched) {
		final View view = null == touched ? null : viewAt(touched, point);

		if (null == view) {
			return false;
		}

		view.getLocationOnScreen(location);
		overlay.getLocationOnScreen(overlayLocation);

		final int left = location[0] - overlayLocation[0];
		final int top = location[1] - overlayLocation[1];
		frame.set(left, top, left + view.getWidth(), top + view.getHeight());

		tracker.cancel();

		if (overlay.getChildCount() > 0) {
			((AnchorListener) overlay.getChildAt(0)).setAnchor(view);
		}

		return true;
	}

	// The deepest visible view under the point, or null if the point is outside the view.
	private View viewAt(View view, Point point) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}

		view.getLocationOnScreen(location);

		if (point.x < location[0] || point.y < location[1] || point.x >= location[0] + view.getWidth()
				|| point.y >= location[1] + view.getHeight()) {
			return null;
		}

		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;

			for (int i = group.getChildCount() - 1; i >= 0; --i) {
				final View child = viewAt(group.getChildAt(i), point);

				if (null != child) {
					return child;
				}
			}
		}

		return view;
	}
}
