/*
 * Draggable inspector panel that lives inside an OverlayLayout and switches between a small
 * launcher icon and an expanded window with a tab bar of overview, view, element, log and tools
 * tabs. Position and size are kept in the position and size points and pushed into FrameLayout
 * margins and dimensions, so the panel's parent is expected to be a FrameLayout. Touches on the
 * panel body drag it, a short tap on the icon expands it, and a bottom-right handle resizes it.
 * State snapshots let callers save the panel, with position stored as a fraction of the parent,
 * and restore it later, while setAnchor and refresh move onto the main thread before touching
 * views.
 */
package com.tealium.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements its own click and touch listeners so the close, minimize, tab and resize child views
 * all route back into this one instance.
 */
@SuppressLint("ViewConstructor")
final class FloatingPanel extends RelativeLayout implements View.OnClickListener, View.OnTouchListener,
    ViewTreeObserver.OnGlobalLayoutListener, AnchorListener, Refreshable {

    /**
     * mode starts as null until the first collapse or expand, since the constructor sets neither
     * value.
     */
    enum DisplayMode {
        COLLAPSED, EXPANDED
    }

    /**
     * Immutable snapshot taken by saveState and replayed by restoreState; the location is stored
     * as a fraction of the parent so the panel lands in the same relative spot after the parent
     * changes size.
     */
    static final class State {

        private final Point size;
        private final PointF location;
        private final DisplayMode mode;
        private final LogTab.Tab tab;

        private State(FloatingPanel panel) {
            // Copied so later resizes of the panel do not change the snapshot.
            size = new Point(panel.size);

            final View parent = (View) panel.getParent();

            // Without a measured parent the fraction cannot be computed, so the location falls
            // back to the top-left corner.
            if (parent == null || 0 == parent.getWidth() || 0 == parent.getHeight()) {
                location = new PointF(0, 0);
            } else {
                // For example, a panel at (300, 200) in a 1000 by 800 parent is stored as (0.3,
                // 0.25); restoreState multiplies these back by the parent's size at that time.
                location = new PointF((float) panel.position.x / parent.getWidth(),
                    (float) panel.position.y / parent.getHeight());
            }

            mode = panel.mode;
            // The tab is read before saveState clears the selection, and stays null when collapsed
            // because no tab bar exists then.
            tab = (panel.mode == DisplayMode.COLLAPSED) ? null : panel.tabBar.getSelectedTab();
        }

        @Override
        public final String toString() {
            // Location is printed as whole percentages, so 0.257 shows as 25%.
            return "State: {\r\n\tsize : (" + size.x + ", " + size.y + "),\r\n\t loc : (" + (int) (
                location.x * 100) + "%, " + (int) (location.y * 100) + "%),\r\n\tmode : " + mode + "\r\n\t tab : "
                + tab + "\r\n}";
        }
    }

    /**
     * All three are in pixels, converted from density-independent units in the constructor so they
     * scale with screen density.
     */
    private final int minWidth, minHeight, dragSlop;

    private final int collapsedSize;

    private final Renderer renderer;
    private final List<LogEntry> primaryItems, secondaryItems;

    /**
     * downPoint holds where a gesture began, size the current layout width and height, and
     * position the current left and top margins inside the parent.
     */
    private final Point downPoint, size, position;

    /**
     * Last raw screen coordinates seen, shared by the drag handler and the resize handler to
     * compute per-event deltas.
     */
    private float touchX, touchY;

    /**
     * Parent width from the previous layout pass; onGlobalLayout only re-clamps the position when
     * it changes.
     */
    private int lastParentWidth = 0;

    /**
     * Null while collapsed or before the first expand, which refresh checks before forwarding.
     */
    private TabBar tabBar;

    private final PanelCallback callback;

    private ListTab overviewTab;
    private ListTab viewTab;
    private ElementTab elementTab;
    private LogTab logTab;
    private ToolsTab toolsTab;

    private DisplayMode mode;

    /**
     * Weak so the panel does not keep an inspected view alive; expand reads it to open the element
     * tab for that view.
     */
    private WeakReference<View> anchorRef;

    FloatingPanel(List<LogEntry> primaryEntries, List<LogEntry> secondaryEntries,
        OverlayLayout parent, PanelCallback callback) {
        super(parent.getContext());

        this.callback = callback;

        minWidth = Ui.dpToPx(this, 256);
        minHeight = Ui.dpToPx(this, 256);
        dragSlop = Ui.dpToPx(this, 3);

        collapsedSize = Ui.dpToPx(this, 50);

        // The renderer is built around the overlay, which calls its draw and touch methods.
        renderer = new Renderer(parent);

        primaryItems = primaryEntries;
        secondaryItems = secondaryEntries;

        downPoint = new Point();
        size = new Point();
        position = new Point();

        // Zero-size FrameLayout params are set here because setPosition and setSize later cast and
        // edit them in place.
        setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        setPadding(0, 0, 0, 0);

        // Stays registered for the panel's life; the close path and OverlayLayout.dismiss remove
        // it.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void setPosition(int x, int y) {
        position.set(x, y);
        // Margins place the panel inside its FrameLayout parent; onGlobalLayout sets top-left
        // gravity so they measure from that corner.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    private void collapse(boolean animate) {
        if (mode == DisplayMode.COLLAPSED) {
            return;
        }

        // Mode is set before setSize so the expanded minimum-size clamp does not apply to the icon
        // size.
        mode = DisplayMode.COLLAPSED;

        // Dropping the tab references makes refresh and applyState skip work until the next expand
        // rebuilds them.
        overviewTab = null;
        viewTab = null;
        elementTab = null;
        logTab = null;
        toolsTab = null;
        tabBar = null;

        final LauncherIcon icon = new LauncherIcon(getContext(), collapsedSize);

        if (animate) {
            // The start scale makes the shrunken view first appear at its old size; for a 400 px
            // panel and a 100 px icon it animates from 4x down to 1x, pivoting on the top-left
            // corner.
            final float scaleX = (float) size.x / collapsedSize;
            final float scaleY = (float) size.y / collapsedSize;

            removeAllViews();
            setSize(collapsedSize, collapsedSize);

            final ScaleAnimation transform =
                new ScaleAnimation(scaleX, 1, scaleY, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            transform.setDuration(500);

            transform.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The icon is added only once the shrink finishes, so the animation runs on an
                    // empty panel.
                    addView(icon);
                }
            });

            startAnimation(transform);
        } else {
            removeAllViews();
            addView(icon);

            setSize(collapsedSize, collapsedSize);
        }
    }

    private void setSize(int x, int y) {
        // Clamping applies only when expanded, since the collapsed icon is smaller than the
        // minimum window size.
        if (mode == DisplayMode.EXPANDED) {
            x = x < minWidth ? minWidth : x;
            y = y < minHeight ? minHeight : y;
        }

        size.set(x, y);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = size.x;
        lp.height = size.y;

        setLayoutParams(lp);
    }

    private void applyState(State state) {
        if (state == null) {
            return;
        }

        // A collapsed state needs nothing here because collapse has already set the icon size.
        if (state.mode == DisplayMode.EXPANDED) {
            setSize(state.size.x, state.size.y);

            if (null != state.tab) {
                final View tabToSelect;
                // Each saved tab kind maps to the view built by expand, and the selection goes
                // through onClick so it takes the same path as a user tap on that tab.
                switch (state.tab) {
                    case OVERVIEW:
                        tabToSelect = overviewTab;
                        break;
                    case VIEW:
                        tabToSelect = viewTab;
                        break;
                    case ELEMENT:
                        tabToSelect = elementTab;
                        break;
                    case LOG:
                        tabToSelect = logTab;
                        break;
                    case TOOLS:
                        tabToSelect = toolsTab;
                        break;
                    default:
                        return;
                }

                onClick(tabToSelect);
            }
        }
    }

    private void expand(State state) {
        if (mode == DisplayMode.EXPANDED) {
            return;
        }

        // Also false when mode is still null, so a first expansion from nothing skips the grow
        // animation.
        final boolean wasCollapsed = mode == DisplayMode.COLLAPSED;

        mode = DisplayMode.EXPANDED;

        // Removes the launcher icon or any earlier content before the window's views are built.
        removeAllViews();

        final Context context = getContext();

        // Fresh ids on every build; each tab is passed the id of the view created just before it,
        // so the creation order below matters.
        final Ui.IdGenerator ids = new Ui.IdGenerator();

        final PaintDrawable background = new PaintDrawable(Color.rgb(64, 64, 64));
        background.setCornerRadius(10);
        Ui.setBackground(this, background);

        final CloseButton close = new CloseButton(context, ids.nextId());
        close.setOnClickListener(this);

        final MinimizeButton minimize = new MinimizeButton(context, ids.nextId());
        minimize.setOnClickListener(this);

        final CornerTriangle triangle = new CornerTriangle(context, ids.nextId());

        overviewTab = ListTab.createOverview(context, ids.nextId(), close.getId());
        overviewTab.setOnClickListener(this);

        viewTab = ListTab.createView(context, ids.nextId(), overviewTab.getId());
        viewTab.setOnClickListener(this);

        elementTab = new ElementTab(context, ids.nextId(), viewTab.getId());
        elementTab.setOnClickListener(this);

        MainThread.register(elementTab);

        logTab = LogTab.create(context, ids.nextId(), elementTab.getId(), primaryItems, secondaryItems);
        logTab.setOnClickListener(this);

        toolsTab = new ToolsTab(context, ids.nextId(), logTab.getId(), callback);
        toolsTab.setOnClickListener(this);

        // Plain view acting as the bottom-right resize handle; its touches go to onTouch.
        final View resize = new View(context);

        final int btnSize = Ui.dpToPx(resize, 37);
        final int btnMargin = Ui.dpToPx(resize, 5);

        final LayoutParams resizeLp = new LayoutParams(btnSize, btnSize);
        resizeLp.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
        resizeLp.addRule(ALIGN_PARENT_BOTTOM);
        resizeLp.addRule(ALIGN_PARENT_RIGHT);
        resize.setLayoutParams(resizeLp);
        resize.setOnTouchListener(this);

        tabBar = new TabBar(context, overviewTab.getId(), triangle.getId());

        // Children are added after all ids exist, with the handle last so it is drawn above the
        // others.
        addView(close);
        addView(minimize);
        addView(new TitleView(context, close.getId(), minimize.getId()));
        addView(triangle);
        addView(overviewTab);
        addView(viewTab);
        addView(elementTab);
        addView(logTab);
        addView(toolsTab);
        addView(tabBar);
        addView(resize);

        // A saved state restores size and tab; otherwise the window opens at minimum size on the
        // element tab for the anchor, or on the overview tab if there is no anchor or it has been
        // collected.
        if (null != state) {
            applyState(state);
        } else {
            setSize(minWidth, minHeight);

            final View anchor = null == anchorRef ? null : anchorRef.get();

            onClick((null == anchor) ? overviewTab : elementTab.tabFor(anchor));

            if (wasCollapsed) {
                // The grow animation starts at the icon's size; with a 50 dp icon and a 256 dp
                // minimum it scales from about 0.2 up to 1 on both axes, which works because the
                // minimum width and height are equal.
                final float scaleX = (float) collapsedSize / (float) minWidth;
                final float scaleY = scaleX;

                final ScaleAnimation transform =
                    new ScaleAnimation(scaleX, 1, scaleY, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                transform.setDuration(500);

                startAnimation(transform);
            }
        }
    }

    final State saveState() {
        // The snapshot is taken first so it records the selected tab before the selection is
        // cleared below.
        final State state = new State(this);

        if (mode == DisplayMode.EXPANDED) {
            tabBar.select(null);
        }

        renderer.clear();

        return state;
    }

    @Override
    public final void setAnchor(final View anchor) {
        // Callers may be on any thread; the call is re-posted to the main thread handler and
        // repeated there.
        if (!ViewUtils.isMainThread()) {
            MainThread.getHandler().post(new Runnable() {
                public void run() {
                    setAnchor(anchor);
                }
            });
            return;
        }

        // When mode is still null the anchor is only stored and used by the next expand.
        anchorRef = new WeakReference<View>(anchor);

        if (mode == DisplayMode.COLLAPSED) {
            expand(null);
        } else if (mode == DisplayMode.EXPANDED) {
            onClick(elementTab.tabFor(anchor));
        }
    }

    final void restoreState(final State state) {
        if (null == state) {
            return;
        }

        final View parent = ViewUtils.getParentView(this);

        if (null != parent) {
            // A parent that has not been measured yet has zero width, so the position is applied
            // on its first layout pass instead, and the one-shot listener removes itself
            // afterwards.
            if (0 < parent.getWidth()) {
                setPosition((int) (parent.getWidth() * state.location.x),
                    (int) (parent.getHeight() * state.location.y));
            } else {
                parent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            setPosition((int) (parent.getWidth() * state.location.x),
                                (int) (parent.getHeight() * state.location.y));
                            Ui.removeOnGlobalLayoutListener(parent.getViewTreeObserver(), this);
                        }
                    });
            }
        }

        // Mode changes only when it differs; an already expanded panel just reapplies size and
        // tab, and an already collapsed one needs nothing more.
        if (state.mode == DisplayMode.EXPANDED && mode != DisplayMode.EXPANDED) {
            expand(state);
        } else if (state.mode == DisplayMode.COLLAPSED && mode != DisplayMode.COLLAPSED) {
            collapse(false);
        } else if (state.mode == DisplayMode.EXPANDED) {
            applyState(state);
        }
    }

    @Override
    public final void refresh() {
        if (!ViewUtils.isMainThread()) {
            MainThread.getHandler().post(new Runnable() {
                public void run() {
                    refresh();
                }
            });
            return;
        }

        // Nothing to refresh while collapsed because the tab bar is dropped then.
        if (null == tabBar) {
            return;
        }

        tabBar.refresh();
    }

    final Renderer getRenderer() {
        return renderer;
    }

    final void reposition() {
        if (null == getParent()) {
            return;
        }

        // A panel that has never been shown is first set up as the launcher icon so size has a
        // value before centering.
        if (null == mode) {
            collapse(false);
        }

        final View parent = (View) getParent();

        // Centers the panel: in a 1080 px wide parent a 150 px panel gets x = 540 - 75 = 465.
        setPosition((int) (parent.getWidth() / 2.0f - size.x / 2.0f),
            (int) (parent.getHeight() / 2.0f - size.y / 2.0f));
    }

    @Override
    public final void onClick(final View view) {
        if (view instanceof MinimizeButton) {
            collapse(true);
        } else if (view instanceof CloseButton) {
            // Renderer output is cleared right away so it does not linger while the panel shrinks.
            renderer.clear();

            final ScaleAnimation transform =
                new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            transform.setDuration(500);
            transform.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The parent is read only when the 500 ms shrink ends, and removal is skipped
                    // if the panel has no parent by then.
                    final ViewGroup parent = (ViewGroup) getParent();

                    if (null != parent) {
                        // The layout listener is removed before detaching so onGlobalLayout is not
                        // left registered on the tree.
                        Ui.removeOnGlobalLayoutListener(getViewTreeObserver(), FloatingPanel.this);
                        parent.removeView(FloatingPanel.this);
                    }
                }
            });

            startAnimation(transform);
        } else if (view instanceof LogTab) {
            tabBar.select((LogTab) view);
        }
    }

    public final void onGlobalLayout() {
        final ViewGroup parent = (ViewGroup) getParent();

        if (null == parent) {
            return;
        }

        // Runs only when the parent width changes, such as after a rotation, and keeps the panel
        // inside the new bounds: going from 1080 to 720 px with a 300 px panel at x = 900 gives
        // maxX = 420, so x becomes 420.
        if (lastParentWidth != parent.getWidth()) {
            lastParentWidth = parent.getWidth();

            final int maxX = lastParentWidth - getWidth();
            final int maxY = parent.getHeight() - getHeight();

            position.x = position.x < 0 ? 0 : position.x > maxX ? maxX : position.x;

            position.y = position.y < 0 ? 0 : position.y > maxY ? maxY : position.y;

            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.leftMargin = position.x;
            lp.topMargin = position.y;
            // Top-left gravity makes the margins act as coordinates from the parent's top-left
            // corner.
            lp.gravity = Gravity.TOP | Gravity.LEFT;

            setLayoutParams(lp);
        }
    }

    // Touches on the bottom-right handle resize the panel.
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        // There is no break after ACTION_DOWN, so the down event falls into the move case with a
        // zero delta and just reapplies the current size.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the handle moves as the panel grows,
                // which would shift coordinates measured inside the handle.
                final float x = event.getRawX();
                final float y = event.getRawY();

                // Size grows by the finger's travel since the last event; a 700 px panel dragged
                // 30 px left becomes 670 px, and anything below the minimum is held at the
                // minimum.
                final float width = size.x + (x - touchX);
                final float height = size.y + (y - touchY);

                setSize(width < minWidth ? minWidth : (int) width, height < minHeight ? minHeight
                    : (int) height);

                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
        }

        // Consuming every event keeps the whole gesture on the handle.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // downPoint stays fixed for the gesture while touchX and touchY follow the finger,
                // so ACTION_UP can tell a tap from a drag.
                downPoint.set((int) event.getRawX(), (int) event.getRawY());
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int diffX = (int) (event.getRawX() - touchX);
                final int diffY = (int) (event.getRawY() - touchY);

                // Sub-pixel moves leave touchX and touchY unchanged, so the fractions build up
                // into a whole-pixel step instead of being dropped.
                if (0 == diffX && 0 == diffY) {
                    break;
                }

                position.x += diffX;
                position.y += diffY;

                touchX = event.getRawX();
                touchY = event.getRawY();

                setPosition(position.x, position.y);

                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap is a gesture whose last tracked point stays within dragSlop (3 dp) of the
                // down point; only then does the icon open the window, so dragging the icon just
                // moves it.
                if (mode == DisplayMode.COLLAPSED && Math.abs(downPoint.x - touchX) < dragSlop
                    && Math.abs(downPoint.y - touchY) < dragSlop) {
                    expand(null);
                }
                break;
            }
        }

        // Returning true keeps the rest of the gesture coming to this view even when no child
        // handled it.
        return true;
    }

    /**
     * Image sized to the collapsed panel and pinned to all four parent edges so it fills the icon
     * square.
     */
    static final class LauncherIcon extends ImageView {
        public LauncherIcon(Context context, int collapsedSize) {
            super(context);

            final LayoutParams lp = new LayoutParams(collapsedSize, collapsedSize);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(ALIGN_PARENT_TOP);
            lp.addRule(ALIGN_PARENT_LEFT);
            setImageDrawable(Ui.loadDrawable("img/launcher.png", "launcher"));
            setPadding(0, 0, 0, 0);
            setScaleType(ScaleType.FIT_CENTER);
            setBackgroundColor(0);
            setLayoutParams(lp);
        }
    }

    /**
     * Top-right button whose click collapses the panel.
     */
    static final class MinimizeButton extends ControlButton {
        MinimizeButton(Context context, int id) {
            super(context, id);
            setText("_");

            final LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(ALIGN_PARENT_TOP);
        }
    }

    /**
     * Top-left button whose click shrinks and removes the panel.
     */
    static final class CloseButton extends ControlButton {
        CloseButton(Context context, int id) {
            super(context, id);
            setText("X");

            final LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.addRule(ALIGN_PARENT_TOP);
        }
    }

    /**
     * Shared look for the two title-bar buttons: transparent, a 37 dp square layout and bold grey
     * text; subclasses add their position rules to the params set here.
     */
    abstract static class ControlButton extends TextView {
        ControlButton(Context context, int id) {
            super(context);

            setBackgroundColor(0);
            setMinWidth(Ui.dpToPx(this, 25));
            setMinHeight(Ui.dpToPx(this, 25));
            setGravity(Gravity.CENTER);
            setTextSize(18);
            setTextColor(Color.rgb(128, 128, 128));
            setPadding(0, 0, 0, 0);
            setTypeface(null, Typeface.BOLD);

            final int defaultSize = Ui.dpToPx(this, 37);
            setLayoutParams(new LayoutParams(defaultSize, defaultSize));
            setId(id);
        }
    }

    /**
     * Title text stretched between the close and minimize buttons and aligned to the close
     * button's bottom edge.
     */
    static final class TitleView extends TextView {
        TitleView(Context context, int closeId, int minimizeId) {
            super(context);

            setText("Sample Inspector");
            setTextSize(13);
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setTextColor(Color.rgb(204, 204, 204));
            setSingleLine();

            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(lp);

            // Rules are added after setLayoutParams but on the same params object, so they still
            // take effect at the next layout.
            lp.addRule(ALIGN_PARENT_TOP);
            lp.addRule(RIGHT_OF, closeId);
            lp.addRule(LEFT_OF, minimizeId);
            lp.addRule(ALIGN_BOTTOM, closeId);
        }
    }

    /**
     * White triangle drawn in the bottom-right corner of the expanded panel.
     */
    static final class CornerTriangle extends View implements ViewTreeObserver.OnGlobalLayoutListener {
        private Paint fillPaint = new Paint();

        private Path trianglePath;

        CornerTriangle(Context context, int id) {
            super(context);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);

            trianglePath = new Path();

            getViewTreeObserver().addOnGlobalLayoutListener(this);

            setId(id);

            final int defaultSize = Ui.dpToPx(this, 10);
            final int btnMargin = Ui.dpToPx(this, 5);

            final LayoutParams lp = new LayoutParams(defaultSize, defaultSize);
            lp.setMargins(btnMargin, btnMargin, btnMargin, btnMargin);
            setLayoutParams(lp);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
        }

        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(trianglePath, fillPaint);
        }

        /**
         * Width and height are known only after layout, so the path is built on the first pass and
         * the listener removed so points are not appended again on later passes.
         */
        public final void onGlobalLayout() {
            Ui.removeOnGlobalLayoutListener(getViewTreeObserver(), this);

            // Points go bottom-left, top-right, bottom-right and back, filling the lower-right
            // half of the square.
            trianglePath.moveTo(0, getHeight());
            trianglePath.lineTo(getWidth(), 0);
            trianglePath.lineTo(getWidth(), getHeight());
            trianglePath.lineTo(0, getHeight());
        }
    }
}
