package com.tealium.library;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Shows the selected tab's content, right of the column of tabs and above the corner triangle.
 */
final class TabBar extends ScrollView {

	private LogTab selected;

	TabBar(Context context, int firstTabId, int triangleId) {
		super(context);

		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.RIGHT_OF, firstTabId);
		lp.addRule(RelativeLayout.ALIGN_TOP, firstTabId);
		lp.addRule(RelativeLayout.ABOVE, triangleId);
		setLayoutParams(lp);
	}

	// A null tab clears the selection and the content.
	void select(LogTab tab) {
		if (selected != null) {
			selected.setBackgroundColor(0);
		}

		selected = tab;
		removeAllViews();

		if (tab != null) {
			tab.setBackgroundColor(Color.rgb(96, 96, 96));
			addView(tab.createContent());
		}
	}

	LogTab.Tab getSelectedTab() {
		return selected == null ? null : selected.getTab();
	}

	void refresh() {
		select(selected);
	}
}
