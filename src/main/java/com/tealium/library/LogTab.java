package com.tealium.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the panel: a label in the column of tabs, whose content the tab bar shows while it is
 * selected.
 */
abstract class LogTab extends TextView {

	enum Tab {
		OVERVIEW, VIEW, ELEMENT, LOG, TOOLS
	}

	private final Tab tab;

	LogTab(Context context, int id, int belowId, Tab tab, String label) {
		super(context);

		this.tab = tab;

		setId(id);
		setText(label);
		setTextSize(12);
		setTextColor(Color.rgb(204, 204, 204));
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setPadding(Ui.dpToPx(this, 8), 0, 0, 0);
		setSingleLine();

		final RelativeLayout.LayoutParams lp =
			new RelativeLayout.LayoutParams(Ui.dpToPx(this, 80), Ui.dpToPx(this, 37));
		lp.addRule(RelativeLayout.BELOW, belowId);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setLayoutParams(lp);
	}

	final Tab getTab() {
		return tab;
	}

	abstract View createContent();

	/**
	 * The log tab: the primary entries, then the secondary ones.
	 */
	static LogTab create(Context context, int id, int belowId, final List<LogEntry> primary,
			final List<LogEntry> secondary) {
		return new ListTab(context, id, belowId, Tab.LOG, "Log") {
			List<String> lines() {
				final List<String> lines = new ArrayList<String>();

				for (LogEntry entry : primary) {
					lines.add(entry.getText());
				}

				for (LogEntry entry : secondary) {
					lines.add(entry.getText());
				}

				return lines;
			}
		};
	}
}
