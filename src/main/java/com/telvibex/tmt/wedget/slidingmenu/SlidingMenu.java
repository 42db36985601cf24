package com.telvibex.tmt.wedget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Two drawers under the content: a left menu and a right (secondary) menu. Opening one slides the
 * content aside, leaving behindOffset pixels of it on screen. While a menu is open, a tap on the
 * visible strip of content closes it, and a horizontal drag moves it.
 *
 * As in the common sliding-menu widget, isMenuShowing() is true for either menu and
 * isSecondaryMenuShowing() only for the right one. Both report the state the menu is heading to,
 * so they change as soon as an animation starts.
 */
public class SlidingMenu extends FrameLayout {

    /** Only the left menu. */
    public static final int LEFT = 0;
    /** Only the right menu. */
    public static final int RIGHT = 1;
    /** Both menus. */
    public static final int LEFT_RIGHT = 2;

    /** A drag opens a menu only when it starts near the screen edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag anywhere on the content opens a menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int STATE_CONTENT = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_SECONDARY = 2;

    private static final int MAX_ANIMATION_MS = 300;

    public interface OnOpenedListener {
        /** A menu finished opening. */
        void onOpened();
    }

    private final FrameLayout contentFrame;
    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;

    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int touchMargin;
    private float fadeDegree = 0.35f;
    private final Paint fadePaint = new Paint();

    /** Horizontal translation of the content: above 0 the left menu shows, below 0 the right. */
    private float offset;
    private int state = STATE_CONTENT;
    private ValueAnimator animator;
    private OnOpenedListener openedListener;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float dragStartX;
    private float dragStartOffset;
    private boolean tracking;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        behindOffset = (int) (60 * density);
        touchMargin = (int) (24 * density);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;

        // The content is the first child, so findViewById meets the activity's views before the
        // menus'. getChildDrawingOrder draws it last, on top of the menus.
        contentFrame = new FrameLayout(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        menuFrame.setVisibility(INVISIBLE);
        secondaryFrame.setVisibility(INVISIBLE);
        setChildrenDrawingOrderEnabled(true);
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's content view into this layout, and puts this layout in its place.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (getParent() != null) {
            return;
        }
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            setContent(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(View view) {
        secondaryFrame.removeAllViews();
        secondaryFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * LEFT, RIGHT or LEFT_RIGHT: which menus can be opened.
     */
    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            throw new IllegalArgumentException("mode must be LEFT, RIGHT or LEFT_RIGHT");
        }
        this.mode = mode;
        showContent(false);
    }

    /**
     * TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN: where a drag on the closed content may open a
     * menu. Any other value lets menus open only from code.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Width of the edge strip that starts a drag in TOUCHMODE_MARGIN.
     */
    public void setTouchMarginWidth(int px) {
        touchMargin = px;
    }

    /**
     * How much of the content stays on screen while a menu is open, in pixels.
     */
    public void setBehindOffset(int px) {
        behindOffset = Math.max(0, px);
        requestLayout();
    }

    /**
     * How dark a menu is while it is only partly open: 0 never, 1 black when closed.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public boolean isMenuShowing() {
        return state != STATE_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return state == STATE_SECONDARY;
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        moveTo(STATE_CONTENT, animate);
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (mode != RIGHT) {
            moveTo(STATE_MENU, animate);
        }
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode != LEFT) {
            moveTo(STATE_SECONDARY, animate);
        }
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private float offsetFor(int targetState) {
        if (targetState == STATE_MENU) {
            return menuWidth();
        } else if (targetState == STATE_SECONDARY) {
            return -menuWidth();
        }
        return 0;
    }

    private void moveTo(final int targetState, boolean animate) {
        cancelAnimation();
        state = targetState;
        float target = offsetFor(targetState);
        if (!animate || getWidth() == 0 || target == offset) {
            setOffset(target);
            if (targetState != STATE_CONTENT) {
                notifyOpened();
            }
            return;
        }
        int width = Math.max(1, menuWidth());
        long duration = (long) (MAX_ANIMATION_MS * Math.min(1f, Math.abs(target - offset) / width));
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(Math.max(100, duration));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (!cancelled && targetState != STATE_CONTENT) {
                    notifyOpened();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void notifyOpened() {
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    private void setOffset(float value) {
        offset = value;
        contentFrame.setTranslationX(value);
        menuFrame.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private float clampOffset(float value) {
        float max = mode == RIGHT ? 0 : menuWidth();
        float min = mode == LEFT ? 0 : -menuWidth();
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int menuSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        menuFrame.measure(menuSpec, heightSpec);
        secondaryFrame.measure(menuSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An open menu stays fully open at the new width.
        if (animator == null && !dragging) {
            setOffset(offsetFor(state));
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int contentIndex = indexOfChild(contentFrame);
        if (contentIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return contentIndex;
        }
        return i >= contentIndex ? i + 1 : i;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Darkens the uncovered part of a menu, more the less it is open.
        if (offset != 0 && fadeDegree > 0) {
            int width = Math.max(1, menuWidth());
            float fraction = Math.min(1f, Math.abs(offset) / width);
            int alpha = (int) (255 * fadeDegree * (1f - fraction));
            if (alpha > 0) {
                fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
                if (offset > 0) {
                    canvas.drawRect(0, 0, offset, getHeight(), fadePaint);
                } else {
                    canvas.drawRect(getWidth() + offset, 0, getWidth(), getHeight(), fadePaint);
                }
            }
        }
    }

    private boolean isOnContent(float x) {
        return x >= offset && x <= offset + getWidth();
    }

    private boolean canStartDrag(float x) {
        if (offset != 0 || state != STATE_CONTENT) {
            return true;
        }
        boolean left = mode != RIGHT;
        boolean right = mode != LEFT;
        switch (touchMode) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return (left && x <= touchMargin) || (right && x >= getWidth() - touchMargin);
            default:
                return false;
        }
    }

    /**
     * Whether a drag with this horizontal direction can move the content from where it is.
     */
    private boolean canDragTowards(float dx) {
        if (offset > 0) {
            return dx < 0 || offset < menuWidth();
        } else if (offset < 0) {
            return dx > 0 || -offset < menuWidth();
        }
        return dx > 0 ? mode != RIGHT : mode != LEFT;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startDrag(float x) {
        cancelAnimation();
        dragging = true;
        dragStartX = x;
        dragStartOffset = offset;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Checks a move for a horizontal drag past the touch slop. Returns true when the drag starts.
     */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            if (canDragTowards(dx)) {
                startDrag(ev.getX());
                return true;
            }
            tracking = false;
        } else if (Math.abs(dy) > touchSlop) {
            tracking = false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = canStartDrag(downX);
                releaseVelocity();
                trackVelocity(ev);
                // While a menu is open, every touch on the content strip belongs to this layout.
                if (isMenuShowing() && isOnContent(downX)) {
                    cancelAnimation();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return tracking && !dragging && checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                releaseVelocity();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && !tracking) {
            // No child took the touch; it may still start a drag from the edge.
            downX = ev.getX();
            downY = ev.getY();
            tracking = canStartDrag(downX);
            releaseVelocity();
        }
        if (!tracking && !dragging) {
            return false;
        }
        trackVelocity(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                }
                if (dragging) {
                    setOffset(clampOffset(dragStartOffset + ev.getX() - dragStartX));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                } else if (isMenuShowing() && isOnContent(ev.getX())) {
                    showContent();
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(0);
                }
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        tracking = false;
        releaseVelocity();
    }

    /**
     * Finishes a drag: a fling decides the direction, otherwise the nearer end wins.
     */
    private void settle(float velocityX) {
        float half = menuWidth() / 2f;
        int target;
        if (offset > 0) {
            if (velocityX > minFlingVelocity) {
                target = STATE_MENU;
            } else if (velocityX < -minFlingVelocity) {
                target = STATE_CONTENT;
            } else {
                target = offset > half ? STATE_MENU : STATE_CONTENT;
            }
        } else if (offset < 0) {
            if (velocityX < -minFlingVelocity) {
                target = STATE_SECONDARY;
            } else if (velocityX > minFlingVelocity) {
                target = STATE_CONTENT;
            } else {
                target = -offset > half ? STATE_SECONDARY : STATE_CONTENT;
            }
        } else {
            target = STATE_CONTENT;
        }
        moveTo(target, true);
    }
}
