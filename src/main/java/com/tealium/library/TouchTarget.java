package com.tealium.library;

/**
 * A view that takes touches over the host; close() takes it away.
 */
interface TouchTarget {

	void close();
}
