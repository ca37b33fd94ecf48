/*
 * Exercises the Inspector overlay in a Robolectric activity, sending touches through the window
 * and checking where the floating panel ends up. `start` attaches the Inspector with two log lists
 * and binds the overlay (the content view's last child) and the panel (the overlay's first child).
 * Every touch goes to the decor view and then idles the main looper. The tests cover the collapsed
 * launcher icon, expanding it, switching tabs, minimising, closing, dragging, resizing and
 * clamping to a narrower host. They also check taps that pass through to the app, dismissal when
 * no view takes a touch, and state that survives activity recreation.
 */
package com.tealium.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravenix.app.R;
import com.dravenix.app.mobile.MainActivity;
import com.dravenix.app.mobile.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

// Wide enough for the panel, which expands rightwards from the centred icon, to fit.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class InspectorTest {

	/**
	 * These are rebound on every `start`, so a test that calls `start` twice (recreate) checks the
	 * new activity's overlay and panel.
	 */
	private Activity activity;
	private OverlayLayout overlay;
	private FloatingPanel panel;

	private void start(Activity started) {
		activity = started;
		Inspector.attach(activity, Arrays.asList("first line"), Arrays.asList("second line"));
		final ViewGroup host = activity.findViewById(android.R.id.content);
		// The overlay is found as the last child of android.R.id.content, so `attach` must add it
		// after the activity's own views.
		overlay = (OverlayLayout) host.getChildAt(host.getChildCount() - 1);
		panel = (FloatingPanel) overlay.getChildAt(0);
		// Idling lets the posted layout pass run, so `getLeft`, `getTop` and `getWidth` are
		// non-zero when read.
		idle();
	}

	private static void idle() {
		// A 100 ms advance runs posted work and layout but stays short of the 500 ms animations.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Sends one event to the window at screen point (x, y). */
	private void touch(int action, int x, int y) {
		final long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant with metaState 0. Dispatching from the
		// decor view lets the overlay see the event as a real touch would.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle();
	}

	private void tap(View view) {
		final int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Press and release at the view's centre. For a view at screen (100, 300) that is 40 by
		// 20, both events land at (120, 310).
		touch(MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	private void drag(View view, int dx, int dy) {
		final int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Grabbing 5 px inside the top-left corner keeps the point on small views such as the
		// resize handle. The move then jumps by (dx, dy) in a single event.
		touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		touch(MotionEvent.ACTION_MOVE, at[0] + 5 + dx, at[1] + 5 + dy);
		touch(MotionEvent.ACTION_UP, at[0] + 5 + dx, at[1] + 5 + dy);
	}

	/** Lets the 500 ms animations run to their end. */
	private static void finishAnimations() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Searches only the panel's direct children and returns the first instance of the type, or
	 * null.
	 */
	private <T extends View> T child(Class<T> type) {
		for (int i = 0; i < panel.getChildCount(); ++i) {
			if (type.isInstance(panel.getChildAt(i))) {
				return type.cast(panel.getChildAt(i));
			}
		}
		return null;
	}

	private LogTab tab(LogTab.Tab which) {
		for (int i = 0; i < panel.getChildCount(); ++i) {
			final View view = panel.getChildAt(i);
			if (view instanceof LogTab && ((LogTab) view).getTab() == which) {
				return (LogTab) view;
			}
		}
		return null;
	}

	private String content() {
		// Reads the text of the TabBar's first child, which these tests treat as the selected
		// tab's content.
		return ((TextView) child(TabBar.class).getChildAt(0)).getText().toString();
	}

	private static Activity terms() {
		return Robolectric.buildActivity(TermsConditionsActivity.class).setup().get();
	}

	private View resizeHandle() {
		// The resize handle is expected to be the panel's last child.
		return panel.getChildAt(panel.getChildCount() - 1);
	}

	private int dp(int dp) {
		return Ui.dpToPx(panel, dp);
	}

	@Test
	public void showsIconExpandsSelectsTabsMinimisesAndCloses() {
		start(terms());

		assertNotNull(((FloatingPanel.LauncherIcon) panel.getChildAt(0)).getDrawable());
		assertEquals(dp(50), panel.getWidth());
		// The collapsed icon is centred in the overlay. With an overlay 1000 px wide and a 50 px
		// icon, left = (1000 - 50) / 2 = 475.
		assertEquals((overlay.getWidth() - dp(50)) / 2, panel.getLeft());
		assertEquals((overlay.getHeight() - dp(50)) / 2, panel.getTop());

		tap(panel);
		assertEquals("Sample Inspector", child(FloatingPanel.TitleView.class).getText().toString());
		assertEquals(LogTab.Tab.OVERVIEW, child(TabBar.class).getSelectedTab());
		assertTrue(content().contains(TermsConditionsActivity.class.getName()));

		tap(tab(LogTab.Tab.LOG));
		assertEquals(LogTab.Tab.LOG, child(TabBar.class).getSelectedTab());
		// The Log tab joins both lists passed to `attach`, one entry per line.
		assertEquals("first line\nsecond line", content());

		tap(child(FloatingPanel.MinimizeButton.class));
		finishAnimations();
		// The 600 ms wait lets the minimise animation finish before the icon and its 50 dp width
		// are checked.
		assertTrue(panel.getChildAt(0) instanceof FloatingPanel.LauncherIcon);
		assertEquals(dp(50), panel.getWidth());

		tap(panel);
		tap(child(FloatingPanel.CloseButton.class));
		finishAnimations();
		assertNull(panel.getParent());
		// Closing detaches both the panel from the overlay and the overlay from the host.
		assertNull(overlay.getParent());
	}

	@Test
	public void dragMovesCornerResizesAndANarrowerHostKeepsItInside() {
		start(terms());
		tap(panel);
		final int left = panel.getLeft();
		final int top = panel.getTop();

		drag(child(FloatingPanel.TitleView.class), -40, 30);
		assertEquals(left - 40, panel.getLeft());
		assertEquals(top + 30, panel.getTop());

		drag(resizeHandle(), 60, 50);
		assertEquals(dp(256) + 60, panel.getWidth());
		assertEquals(dp(256) + 50, panel.getHeight());
		drag(resizeHandle(), -500, -500);
		// Dragging -500 px shrinks the panel no further than its 256 dp default size.
		assertEquals(dp(256), panel.getWidth());
		assertEquals(dp(256), panel.getHeight());

		final ViewGroup host = activity.findViewById(android.R.id.content);
		// Narrowing the host to 50 px short of the panel's right edge forces a relayout. The
		// overlay must follow the host's width and the panel must be moved back inside it.
		host.getLayoutParams().width = panel.getRight() - 50;
		host.requestLayout();
		idle();
		assertEquals(host.getWidth(), overlay.getWidth());
		assertEquals(host.getWidth(), panel.getRight());
	}

	@Test
	public void aTapReachesTheHostViewAndAnchorsThePanel() {
		start(terms());
		final View accept = activity.findViewById(R.id.terms_conditions_accept_btn);

		// The tap passes through the overlay to the Accept button, which starts MainActivity. The
		// panel then shows the Element tab describing the tapped view.
		tap(accept);
		assertEquals(MainActivity.class.getName(),
			shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LogTab.Tab.ELEMENT, child(TabBar.class).getSelectedTab());
		assertTrue(content().contains("Id: terms_conditions_accept_btn"));
		assertTrue(content().contains("Text: Accept"));
	}

	@Test
	public void aTouchNoViewTakesDismissesTheOverlay() {
		final Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		// A bare TextView does not consume the down, so no view takes the touch.
		plain.setContentView(new TextView(plain));
		start(plain);

		touch(MotionEvent.ACTION_DOWN, 10, 200);
		assertNull(overlay.getParent());
	}

	@Test
	public void aReleaseAfterTheTouchedViewDeclinedAMoveKeepsTheOverlay() {
		final Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		// This view takes only ACTION_DOWN and declines the later move. The test asserts the
		// overlay stays attached anyway.
		plain.setContentView(new View(plain) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});
		start(plain);

		touch(MotionEvent.ACTION_DOWN, 10, 200);
		touch(MotionEvent.ACTION_MOVE, 10, 200);
		touch(MotionEvent.ACTION_UP, 10, 200);
		assertNotNull(overlay.getParent());
	}

	@Test
	public void restoreStateBringsBackSizePlaceModeAndTab() {
		final ActivityController<TermsConditionsActivity> controller =
			Robolectric.buildActivity(TermsConditionsActivity.class).setup();
		start(controller.get());
		tap(panel);
		drag(child(FloatingPanel.TitleView.class), -100, -50);
		drag(resizeHandle(), 30, 20);
		tap(tab(LogTab.Tab.LOG));
		final int left = panel.getLeft();
		final int top = panel.getTop();

		// `recreate` builds a new activity instance, and `start` attaches a fresh Inspector to it.
		// The later assertions compare the new panel with the position, size and tab recorded
		// before recreation.
		start(controller.recreate().get());

		assertEquals(left, panel.getLeft());
		assertEquals(top, panel.getTop());
		assertEquals(dp(256) + 30, panel.getWidth());
		assertEquals(dp(256) + 20, panel.getHeight());
		assertEquals("Sample Inspector", child(FloatingPanel.TitleView.class).getText().toString());
		assertEquals(LogTab.Tab.LOG, child(TabBar.class).getSelectedTab());
	}
}
