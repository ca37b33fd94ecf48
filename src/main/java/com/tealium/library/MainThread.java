package com.tealium.library;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class MainThread {

	private static final Map<Object, Boolean> registered =
		Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	private MainThread() {
	}

	static Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}

	// Records an object as living on the main thread; it is held weakly and nothing reads it back.
	static void register(Object object) {
		registered.put(object, Boolean.TRUE);
	}
}
