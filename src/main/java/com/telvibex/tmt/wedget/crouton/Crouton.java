/*
 * Builds the message view in code on each show: a centred, padded TextView whose colours, text
 * size and duration come from the style. It is tagged so later croutons can find and remove it.
 * show places it at the top with layout params that match the group's type, slides it in from one
 * own height above, and posts hide after the duration. hide slides it back up and removes it when
 * the animation ends, but only if it is still in the same group. A null style becomes Style.CUSTOM
 * in the constructor.
 */
package com.telvibex.tmt.wedget.crouton;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short message bar that slides in at the top of a given view group and leaves by itself after
 * the style's duration. A newer crouton in the same group replaces the one showing. Without a
 * group the message falls back to a Toast.
 */
public class Crouton {

    private static final long SLIDE_MILLIS = 250;

    private final Context context;

    private final CharSequence text;

    private final Style style;

    private final ViewGroup group;

    private Crouton(Context context, CharSequence text, Style style, ViewGroup group) {
        this.context = context;
        this.text = text;
        this.style = style == null ? Style.CUSTOM : style;
        this.group = group;
    }

    public static Crouton makeText(Context context, CharSequence text, Style style, ViewGroup group) {
        return new Crouton(context, text, style, group);
    }

    public static Crouton makeText(Context context, int textResId, Style style, ViewGroup group) {
        // The resource is resolved here, so the text is fixed when the crouton is made.
        return new Crouton(context, context.getString(textResId), style, group);
    }

    /**
     * The text is the string resource formatted with arg.
     */
    public static Crouton makeText(Context context, int textResId, String arg, Style style, ViewGroup group) {
        return new Crouton(context, context.getString(textResId, arg), style, group);
    }

    public void show() {
        if (group == null) {
            // The Toast ignores the style, including its duration.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs before the new view is added, so the tag search never removes the view about to be
        // shown.
        removeShowing();

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        final TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(style.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
        view.setBackgroundColor(style.backgroundColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        // The class object is a marker compared by identity; removeShowing treats any child of the
        // group with this tag as a showing crouton.
        view.setTag(Crouton.class);

        // In a LinearLayout index 0 puts the bar above the other children and pushes them down.
        // RelativeLayout and FrameLayout overlay it at the top. Any other group gets plain params
        // at the end of its children.
        if (group instanceof LinearLayout) {
            group.addView(view, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (group instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            group.addView(view, params);
        } else if (group instanceof FrameLayout) {
            group.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        } else {
            group.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The fractions are of the view's own height, so -1 to 0 starts it fully above its final
        // place.
        view.startAnimation(slide(-1f, 0f));
        // If a newer crouton removes this view first, the delayed hide finds a different parent
        // and does nothing.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(view);
            }
        }, style.durationMillis);
    }

    private void removeShowing() {
        // Goes backwards so that removing a child does not shift the indexes still to visit.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getTag() == Crouton.class) {
                child.clearAnimation();
                group.removeView(child);
            }
        }
    }

    private void hide(final View view) {
        if (view.getParent() != group) {
            return;
        }
        Animation out = slide(0f, -1f);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted, since a view cannot leave its parent while it is drawing.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again, since another show may have removed the view while it was
                        // sliding out.
                        if (view.getParent() == group) {
                            group.removeView(view);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(out);
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SLIDE_MILLIS);
        // Fill-after keeps the final offset, so after sliding out the view stays above its place
        // until the posted removal, instead of snapping back.
        animation.setFillAfter(true);
        return animation;
    }
}
