/*
 * Static view helpers: a main-thread check against the main looper's thread, and a parent lookup
 * that gives null for non-View parents.
 */
package com.tealium.library;

import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

final class ViewUtils {

	private ViewUtils() {
	}

	static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	static View getParentView(View view) {
		final ViewParent parent = view.getParent();

		return parent instanceof View ? (View) parent : null;
	}
}
