package com.tealium.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab whose content is a list of text lines, built each time it is shown.
 */
abstract class ListTab extends LogTab {

	ListTab(Context context, int id, int belowId, Tab tab, String label) {
		super(context, id, belowId, tab, label);
	}

	abstract List<String> lines();

	@Override
	final View createContent() {
		final TextView text = new TextView(getContext());
		text.setTextSize(12);
		text.setTextColor(Color.rgb(204, 204, 204));
		text.setText(TextUtils.join("\n", lines()));
		return text;
	}

	/**
	 * The overview tab: the activity the panel is over.
	 */
	static ListTab createOverview(Context context, int id, int belowId) {
		return new ListTab(context, id, belowId, Tab.OVERVIEW, "Overview") {
			List<String> lines() {
				final List<String> lines = new ArrayList<String>();
				lines.add("Activity: " + getContext().getClass().getName());
				lines.add("Package: " + getContext().getPackageName());
				return lines;
			}
		};
	}

	/**
	 * The view tab: the host's view tree, one view a line, without the inspector's own views.
	 */
	static ListTab createView(Context context, int id, int belowId) {
		return new ListTab(context, id, belowId, Tab.VIEW, "View") {
			List<String> lines() {
				final List<String> lines = new ArrayList<String>();
				addViews(getRootView().findViewById(android.R.id.content), "", lines);
				return lines;
			}
		};
	}

	private static void addViews(View view, String indent, List<String> lines) {
		if (view == null || view instanceof OverlayLayout) {
			return;
		}

		lines.add(indent + view.getClass().getSimpleName() + " " + idName(view));

		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;

			for (int i = 0; i < group.getChildCount(); ++i) {
				addViews(group.getChildAt(i), indent + "  ", lines);
			}
		}
	}

	static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "(no id)";
		}

		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			// An id set in code has no resource name.
			return "0x" + Integer.toHexString(view.getId());
		}
	}
}
