package com.tealium.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the inspector over an activity's content.
 */
public final class Inspector {

	// The panel of an inspector that went away with its activity, by activity class.
	private static final Map<Class<?>, FloatingPanel.State> saved = new HashMap<Class<?>, FloatingPanel.State>();

	private Inspector() {
	}

	/**
	 * Puts the inspector over the activity's content: a launcher icon that opens a panel whose log
	 * tab lists the primary lines, then the secondary ones. Call on the main thread after
	 * setContentView. A touch that no view of the activity takes, the tools tab or the close button
	 * removes it. An inspector that goes away with its activity, as on rotation, comes back as it was
	 * at the activity's next attach.
	 */
	public static void attach(Activity activity, List<String> primary, List<String> secondary) {
		final ViewGroup host = (ViewGroup) activity.findViewById(android.R.id.content);
		final Link link = new Link();

		link.key = activity.getClass();
		link.state = saved.remove(link.key);
		link.overlay = new OverlayLayout(activity, link, host);
		link.panel = new FloatingPanel(entries(primary), entries(secondary), link.overlay, link);
		link.overlay.addView(link.panel);
		link.overlay.setOnHierarchyChangeListener(link);
		link.overlay.getViewTreeObserver().addOnGlobalLayoutListener(link);
		link.overlay.addOnAttachStateChangeListener(link);

		host.addView(link.overlay);
	}

	private static List<LogEntry> entries(List<String> lines) {
		final List<LogEntry> entries = new ArrayList<LogEntry>();

		for (String line : lines) {
			entries.add(new LogEntry(line));
		}

		return entries;
	}

	private static final class Link implements DismissListener, PanelCallback,
			ViewGroup.OnHierarchyChangeListener, ViewTreeObserver.OnGlobalLayoutListener,
			View.OnAttachStateChangeListener {

		private OverlayLayout overlay;
		private FloatingPanel panel;
		private Class<?> key;
		private FloatingPanel.State state;

		public void onDismiss() {
			overlay.removeOnAttachStateChangeListener(this);
			overlay.dismiss();
		}

		public void close() {
			overlay.removeOnAttachStateChangeListener(this);
			overlay.close();
		}

		public void onChildViewAdded(View parent, View child) {
		}

		// The panel's close button takes it off the overlay; the overlay goes with it.
		public void onChildViewRemoved(View parent, View child) {
			overlay.close();
		}

		// The panel is placed once the overlay has the host's size.
		public void onGlobalLayout() {
			if (overlay.getWidth() > 0) {
				Ui.removeOnGlobalLayoutListener(overlay.getViewTreeObserver(), this);
				if (null == state) {
					panel.reposition();
				} else {
					panel.restoreState(state);
				}
			}
		}

		public void onViewAttachedToWindow(View view) {
		}

		// Leaving the window with the panel still on it means the activity went away, not the
		// inspector.
		public void onViewDetachedFromWindow(View view) {
			if (overlay.getChildCount() > 0) {
				saved.put(key, panel.saveState());
			}
		}
	}
}
