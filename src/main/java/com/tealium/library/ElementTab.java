/*
 * Builds the Element tab's text from a weakly held anchor view: tabFor stores the view a tap
 * picked, and lines reads it each time ListTab builds the content.
 */
package com.tealium.library;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The element tab: what the anchored view is.
 */
final class ElementTab extends ListTab {

	/**
	 * Held weakly so the tab does not keep a tapped view and its activity alive; once it is
	 * collected, lines falls back to the tap prompt.
	 */
	private WeakReference<View> anchorRef;

	ElementTab(Context context, int id, int belowId) {
		super(context, id, belowId, Tab.ELEMENT, "Element");
	}

	ElementTab tabFor(View anchor) {
		anchorRef = new WeakReference<View>(anchor);
		return this;
	}

	List<String> lines() {
		final List<String> lines = new ArrayList<String>();
		final View anchor = null == anchorRef ? null : anchorRef.get();

		if (anchor == null) {
			lines.add("Tap a view to see it here.");
			return lines;
		}

		final int[] location = new int[2];
		// Screen coordinates, not relative to the parent.
		anchor.getLocationOnScreen(location);

		lines.add("Class: " + anchor.getClass().getName());
		lines.add("Id: " + idName(anchor));
		lines.add("Position: " + location[0] + ", " + location[1]);
		lines.add("Size: " + anchor.getWidth() + " x " + anchor.getHeight());

		if (anchor instanceof TextView) {
			// Also covers TextView subclasses such as buttons and edit fields.
			lines.add("Text: " + ((TextView) anchor).getText());
		}

		return lines;
	}
}
