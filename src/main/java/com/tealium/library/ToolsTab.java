/*
 * Builds a tab holding a single button; a tap on it calls close() on the PanelCallback passed to
 * the constructor, and that callback decides what closing does.
 */
package com.tealium.library;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The tools tab; its one tool closes the inspector through the callback.
 */
final class ToolsTab extends LogTab {

	/**
	 * Kept so that the button's click listener can still reach it after construction.
	 */
	private final PanelCallback callback;

	ToolsTab(Context context, int id, int belowId, PanelCallback callback) {
		super(context, id, belowId, Tab.TOOLS, "Tools");

		this.callback = callback;
	}

	@Override
	View createContent() {
		final Button close = new Button(getContext());
		close.setText("Close inspector");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				callback.close();
			}
		});
		return close;
	}
}
