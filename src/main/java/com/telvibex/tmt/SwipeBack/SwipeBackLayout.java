/*
 * Lets a drag from an enabled screen edge move the activity's content and close the activity once
 * the content has fully left the screen. attachToActivity must run first: it moves the decor
 * view's first child into this layout, and touch handling stays off until it does. Touches go to a
 * ViewDragHelper whose DragCallback picks the edge, clamps the content's position and stores it in
 * contentLeft and contentTop, which onLayout reapplies. scrollPercent, derived from that position,
 * drives the shadow and scrim drawn in drawChild and calls finishActivity when it reaches 1, while
 * computeScroll drives the settle animation after release.
 */
package com.telvibex.tmt.SwipeBack;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that a drag from a tracked screen edge slides the content away
 * and, once it has left the screen, finishes the activity; a drag from the right edge slides back
 * and calls the activity's onRightSlide instead.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

    public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

    /**
     * Mask of every supported edge; setEdgeTrackingEnabled ANDs with it to drop any other bits.
     */
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    /** A release past this share of the width (or height) finishes the activity. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    /** A fling faster than this (dp per second) finishes the activity too. */
    private static final int MIN_FLING_VELOCITY_DP = 400;

    /**
     * Converted to pixels in the constructor and added to the travel distance, so the content must
     * move its full size plus the shadow to reach a scrollPercent of 1.
     */
    private static final int SHADOW_WIDTH_DP = 12;

    /**
     * Scrim alpha at the start of a drag; drawScrim fades it linearly to 0 as scrollPercent
     * approaches 1.
     */
    private static final int FULL_SCRIM_ALPHA = 0x99;

    private final ViewDragHelper dragHelper;

    private final GradientDrawable shadowLeft;

    private final GradientDrawable shadowRight;

    private final GradientDrawable shadowBottom;

    private final int shadowSize;

    private Activity activity;

    private View contentView;

    /**
     * Edges a drag may start from; 0 disables the gesture in both touch methods.
     */
    private int edgeFlag;

    /**
     * The single edge of the current drag, chosen on touch-down; it selects the clamp direction,
     * the shadow, the scrim region and what a release does, and is not cleared when the drag ends.
     */
    private int trackingEdge;

    /**
     * Distance moved divided by the content's size plus shadowSize; 1 or more means the content is
     * fully off screen.
     */
    private float scrollPercent;

    /**
     * Last position reported by the drag; onLayout places the content here so a relayout does not
     * snap it back to 0.
     */
    private int contentLeft;

    private int contentTop;

    /**
     * True only while onLayout runs, so requestLayout calls made by the child during layout are
     * dropped.
     */
    private boolean inLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // The fling threshold is in pixels per second: at density 2, 400 dp becomes 800 px/s.
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * density);
        // At density 3 the 12 dp shadow is 36 px.
        shadowSize = (int) (SHADOW_WIDTH_DP * density);
        // Semi-transparent black fading to transparent; each orientation puts the dark end against
        // the content edge the shadow is drawn beside.
        int[] colors = new int[]{0x44000000, 0x00000000};
        shadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        shadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shadowBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Only the left edge is tracked until a caller changes it.
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /**
     * Chooses the edges a drag may start from: a combination of EDGE_LEFT, EDGE_RIGHT and
     * EDGE_BOTTOM. 0 turns swiping off.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags & EDGE_ALL;
        dragHelper.setEdgeTrackingEnabled(edgeFlag);
    }

    public boolean isEnableGesture() {
        return edgeFlag != 0;
    }

    /**
     * Moves the activity's content from its decor view into this layout, and puts this layout in
     * its place.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's windowBackground resource id; getResourceId yields 0 when the theme
        // has none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // Returns when the decor is empty or this layout is already its child, so a second call
        // does nothing.
        if (decorChild == null || decorChild == this) {
            return;
        }
        // Gives the moved content its own background, because the window background stays on the
        // decor behind it; white is used only when neither exists.
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        } else if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        // The child is removed first because a view with a parent cannot be added to another
        // parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // No exit animation is played, since the content has already slid off screen.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no edges enabled or nothing attached, touches go to the children untouched.
        if (!isEnableGesture() || contentView == null) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // ViewDragHelper can lose track of a pointer on some multi-touch sequences.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnableGesture() || contentView == null) {
            return super.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture's events coming here.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            // Only the content is laid out, at its stored offset and measured size.
            contentView.layout(contentLeft, contentTop, contentLeft + contentView.getMeasuredWidth(),
                    contentTop + contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        // Skips layout requests made while this layout is laying out the content.
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isContent = child == contentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // Shadow and scrim appear only while the content is off its resting place and a drag or
        // settle is running; once idle they are not drawn.
        if (isContent && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            drawShadow(canvas, child);
            drawScrim(canvas, child);
        }
        return ret;
    }

    private void drawShadow(Canvas canvas, View child) {
        if ((trackingEdge & EDGE_LEFT) != 0) {
            shadowLeft.setBounds(child.getLeft() - shadowSize, child.getTop(), child.getLeft(), child.getBottom());
            shadowLeft.draw(canvas);
        } else if ((trackingEdge & EDGE_RIGHT) != 0) {
            shadowRight.setBounds(child.getRight(), child.getTop(), child.getRight() + shadowSize, child.getBottom());
            shadowRight.draw(canvas);
        } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
            shadowBottom.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + shadowSize);
            shadowBottom.draw(canvas);
        }
    }

    private void drawScrim(Canvas canvas, View child) {
        // For example, scrollPercent 0.5 gives alpha (int)(153 * 0.5) = 76, and shifting it into
        // the top byte makes black at that alpha.
        int alpha = (int) (FULL_SCRIM_ALPHA * (1 - scrollPercent));
        int color = alpha << 24;
        canvas.save();
        // Clips to the strip the content has uncovered, so only the revealed area darkens: left of
        // the content, right of it, or below it.
        if ((trackingEdge & EDGE_LEFT) != 0) {
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
        } else if ((trackingEdge & EDGE_RIGHT) != 0) {
            canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
        } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
            canvas.clipRect(child.getLeft(), child.getBottom(), getRight(), getHeight());
        }
        canvas.drawColor(color);
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the settle animation still moves the view; posting
        // an invalidate calls computeScroll again on the next frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        private boolean finishing;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            if (view != contentView) {
                return false;
            }
            // True when the pointer went down at any enabled edge; if several match, left wins
            // over right and right over bottom, and finishing is reset for the new drag.
            boolean edgeTouched = dragHelper.isEdgeTouched(edgeFlag, pointerId);
            if (edgeTouched) {
                if (dragHelper.isEdgeTouched(EDGE_LEFT, pointerId)) {
                    trackingEdge = EDGE_LEFT;
                } else if (dragHelper.isEdgeTouched(EDGE_RIGHT, pointerId)) {
                    trackingEdge = EDGE_RIGHT;
                } else if (dragHelper.isEdgeTouched(EDGE_BOTTOM, pointerId)) {
                    trackingEdge = EDGE_BOTTOM;
                }
                finishing = false;
            }
            return edgeTouched;
        }

        /**
         * A touch went down at a tracked edge. While a child takes the touch, ViewDragHelper asks
         * for the clamped position before tryCaptureView, so the edge is noted here already.
         */
        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            // Same priority as tryCaptureView when several edge bits are set; finishing is not
            // reset here.
            if ((edgeFlags & EDGE_LEFT) != 0) {
                trackingEdge = EDGE_LEFT;
            } else if ((edgeFlags & EDGE_RIGHT) != 0) {
                trackingEdge = EDGE_RIGHT;
            } else if ((edgeFlags & EDGE_BOTTOM) != 0) {
                trackingEdge = EDGE_BOTTOM;
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper tests touch slop only along axes with a nonzero range, so a disabled
            // axis never starts a drag over children that take touches.
            return (edgeFlag & (EDGE_LEFT | EDGE_RIGHT)) != 0 ? child.getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return (edgeFlag & EDGE_BOTTOM) != 0 ? child.getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // Left edge keeps left within 0 to width: with width 1080, a finger at 1200 gives
                // 1080 and at -30 gives 0.
                return Math.min(child.getWidth(), Math.max(left, 0));
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                // Right edge keeps left within -width to 0, so the content moves leftward.
                return Math.min(0, Math.max(left, -child.getWidth()));
            }
            // Without a horizontal tracking edge the content cannot move sideways.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if ((trackingEdge & EDGE_BOTTOM) != 0) {
                // Bottom edge keeps top within -height to 0, so the content moves up.
                return Math.min(0, Math.max(top, -child.getHeight()));
            }
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Saved for onLayout.
            contentLeft = left;
            contentTop = top;
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // With width 1080 and shadow 36, left 558 gives 558 / 1116 = 0.5.
                scrollPercent = Math.abs((float) left / (contentView.getWidth() + shadowSize));
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                scrollPercent = Math.abs((float) left / (contentView.getWidth() + shadowSize));
            } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
                scrollPercent = Math.abs((float) top / (contentView.getHeight() + shadowSize));
            }
            invalidate();
            // The drag clamp stops at the content's size, so the share stays below 1 while
            // dragging; it reaches 1 when a release settles the content to its size plus
            // shadowSize, which only the left and bottom edges do. finishing keeps finishActivity
            // to one call per drag.
            if (scrollPercent >= 1 && !finishing) {
                finishing = true;
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int left = 0;
            int top = 0;
            if ((trackingEdge & EDGE_LEFT) != 0) {
                // Any rightward fling, or no velocity past 30%, slides the content out: at width
                // 1080, left 400 gives 400 / 1116 ≈ 0.36, so it settles at 1116. A leftward fling
                // always returns to 0.
                left = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? width + shadowSize : 0;
            } else if ((trackingEdge & EDGE_RIGHT) != 0) {
                // The content slides back and the activity's onRightSlide runs instead of closing.
                if ((xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD)) && activity instanceof SwipeBackActivity) {
                    ((SwipeBackActivity) activity).onRightSlide();
                }
            } else if ((trackingEdge & EDGE_BOTTOM) != 0) {
                // An upward fling, or no velocity past 30%, slides the content up off screen; a
                // downward fling returns it.
                top = yvel < 0 || (yvel == 0 && scrollPercent > SCROLL_THRESHOLD) ? -(height + shadowSize) : 0;
            }
            // The right edge leaves left and top at 0, so its content always settles back.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Also finishes when the settle ends fully off screen, sharing the finishing flag with
            // onViewPositionChanged.
            if (state == ViewDragHelper.STATE_IDLE && scrollPercent >= 1 && !finishing) {
                finishing = true;
                finishActivity();
            }
        }
    }
}
