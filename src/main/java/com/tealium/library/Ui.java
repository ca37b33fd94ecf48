package com.tealium.library;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.IOException;
import java.io.InputStream;

final class Ui {

	private Ui() {
	}

	static int dpToPx(View view, int dp) {
		return Math.round(dp * view.getResources().getDisplayMetrics().density);
	}

	static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Loads an image shipped on the class path, such as "img/launcher.png"; null if it is not there.
	 */
	static Drawable loadDrawable(String path, String name) {
		final InputStream in = Ui.class.getClassLoader().getResourceAsStream(path);

		if (in == null) {
			return null;
		}

		try {
			return Drawable.createFromStream(in, name);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// Nothing is left to do with the stream.
			}
		}
	}

	static final class IdGenerator {

		int nextId() {
			return View.generateViewId();
		}
	}
}
