package com.tealium.library;

import android.graphics.Point;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Follows the touch a host view took, as long as it stays a tap.
 */
final class TouchTracker {

	private final Point startPoint = new Point();
	private int slop;
	private boolean tracking;

	// Every touch that a view took is tracked.
	boolean start(View view, Point point) {
		startPoint.set(point.x, point.y);
		slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		tracking = true;
		return true;
	}

	// False once the pointer has gone further than the touch slop: a drag, not a tap.
	boolean move(Point point) {
		if (tracking && (Math.abs(point.x - startPoint.x) > slop || Math.abs(point.y - startPoint.y) > slop)) {
			tracking = false;
		}

		return tracking;
	}

	void cancel() {
		tracking = false;
	}

	// The tap ended without the renderer taking it; it is only forgotten.
	void end(Point point) {
		tracking = false;
	}
}
