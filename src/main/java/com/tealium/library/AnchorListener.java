package com.tealium.library;

import android.view.View;

/**
 * Told of the host view a tap picked.
 */
interface AnchorListener {

	void setAnchor(View anchor);
}
