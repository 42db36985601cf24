/*
 * Shows a bar of five editing tool buttons, keeps at most one of them selected, passes each tap to
 * an OnToolsClickListener, and fades the whole bar in or out. Each constructor inflates the layout
 * and wires the buttons, so the fields are set before any public method runs. Clicks and
 * cancelAllSelected share the buttons' selected state. The two fade methods share fadeAnimator,
 * and each cancels the other's running fade before deciding whether to start its own.
 */
package com.telvibex.tmt.shortvideo.edit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.technow.tmt.R;

/**
 * 菜单目录
 */

public class TSToolsView extends FrameLayout implements View.OnClickListener {

    private ImageButton filterButton;
    private ImageButton motionButton;
    private ImageButton musicButton;
    private ImageButton pasterButton;
    private ImageButton soundButton;

    /**
     * Receives one callback per tap and must be set before the first click, since each onClick
     * case calls it directly.
     */
    private OnToolsClickListener clickListener;

    /**
     * Holds the most recent fade started by either fade method, so the next call can cancel it; it
     * is never reset to null.
     */
    private ObjectAnimator fadeAnimator;

    public TSToolsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TSToolsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TSToolsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout as a child of this FrameLayout, so
        // the returned view is this and findViewById on it finds the buttons.
        View rootView = View.inflate(getContext(), R.layout.ts_layout_tools_view, this);
        motionButton = rootView.findViewById(R.id.btn_motion);
        filterButton = rootView.findViewById(R.id.btn_filter);
        musicButton = rootView.findViewById(R.id.btn_music);
        pasterButton = rootView.findViewById(R.id.btn_paster);
        soundButton = rootView.findViewById(R.id.btn_sound);

        bindClickListeners();
    }

    private void bindClickListeners() {
        motionButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        pasterButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All five buttons are cleared first, so only the tapped one ends up selected and the bar
        // acts like a radio group. For example, tapping music after filter leaves only musicButton
        // selected.
        filterButton.setSelected(false);
        motionButton.setSelected(false);
        musicButton.setSelected(false);
        pasterButton.setSelected(false);
        soundButton.setSelected(false);
        // Each case marks its own button and then calls the matching listener method; a view with
        // any other id leaves every button cleared and calls nothing.
        switch (v.getId()) {
            case R.id.btn_motion:
                motionButton.setSelected(true);
                clickListener.onClickMotion();
                break;
            case R.id.btn_filter:
                filterButton.setSelected(true);
                clickListener.onClickFilter();
                break;
            case R.id.btn_music:
                musicButton.setSelected(true);
                clickListener.onClickMusic();
                break;
            case R.id.btn_paster:
                pasterButton.setSelected(true);
                clickListener.onClickPaster();
                break;
            case R.id.btn_sound:
                soundButton.setSelected(true);
                clickListener.onClickSoundEffects();
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnToolsClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Clears every highlight the same way onClick does first, but calls no listener method.
     */
    public void cancelAllSelected() {
        filterButton.setSelected(false);
        motionButton.setSelected(false);
        musicButton.setSelected(false);
        pasterButton.setSelected(false);
        soundButton.setSelected(false);
    }

    public void hideToolsViewAnim() {
        this.hideToolsViewAnim(500L);
    }

    public void hideToolsViewAnim(long dur) {
        // A running fade is cancelled first, so its listener settles the view before this one starts.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // This check comes after the cancel because cancelling a running show fade sets the view
        // VISIBLE at alpha 1, so the hide then fades from 1 to 0. An INVISIBLE view also passes
        // this check and ends up GONE.
        if (this.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        showAnimator.setDuration(dur);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both pin alpha at 0 and set GONE, so the view settles hidden even
                // when the fade is cut short.
                setAlpha(0F);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(0F);
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stored before starting, so a later show or hide call can cancel this fade.
        fadeAnimator = showAnimator;
        showAnimator.start();
    }

    public void showToolsViewAnim() {
        this.showToolsViewAnim(500L);
    }

    public void showToolsViewAnim(long dur) {
        // A running fade is cancelled first, so its listener settles the view before this one starts.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        // Only a GONE or INVISIBLE view is faded in. A VISIBLE view with no fade running keeps its
        // current alpha.
        if (this.getVisibility() == View.VISIBLE) {
            return;
        }
        // The view is made VISIBLE before the fade so the rising alpha is drawn. A hide fade
        // cancelled just above has set the view GONE, so a show that follows a hide still runs.
        this.setVisibility(VISIBLE);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        showAnimator.setDuration(dur);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both pin alpha at 1 and set VISIBLE, so an interrupted show
                // leaves a fully opaque view for the next hide to fade out.
                setAlpha(1F);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(1F);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator = showAnimator;
        showAnimator.start();
    }

    /**
     * Shows or hides one button by its id, and any id other than the five buttons is ignored.
     * Hiding a button leaves its selected state as it was.
     */
    public void setChildVisibility(int viewId, int visibility) {
        switch (viewId) {
            case R.id.btn_motion:
                motionButton.setVisibility(visibility);
                break;
            case R.id.btn_filter:
                filterButton.setVisibility(visibility);
                break;
            case R.id.btn_music:
                musicButton.setVisibility(visibility);
                break;
            case R.id.btn_paster:
                pasterButton.setVisibility(visibility);
                break;
            case R.id.btn_sound:
                soundButton.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the owner of the bar; onClick calls one of the first five methods, one for
     * each button.
     */
    public interface OnToolsClickListener {
        void onClickMotion();

        void onClickFilter();

        void onClickMusic();

        void onClickPaster();

        void onClickSoundEffects();

        void onClickCover();
    }

}
