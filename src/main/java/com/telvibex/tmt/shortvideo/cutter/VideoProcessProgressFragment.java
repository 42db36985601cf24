/*
 * Builds its layout in code instead of inflating XML and keeps the last progress in a field. It
 * copies that value to the bar and the label on each setProgress call and once when the view is
 * created. onDestroyView drops the view references, so later setProgress calls only store the
 * value. show and dismiss return early on repeated or premature calls from the job's callbacks.
 */
package com.telvibex.tmt.shortvideo.cutter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvibex.tmt.utils.ScreenUtils;

/**
 * Progress dialog of a video job (trim, picture join): a title, a bar and the percent done, and a
 * stop button that runs the caller's listener. Progress may be set before the dialog is shown or
 * after it is gone; it is kept and shown when the view exists.
 */
public class VideoProcessProgressFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String DEFAULT_TITLE = "Generating video...";

    private View.OnClickListener onClickStopListener;
    private int progress;
    private ProgressBar progressBar;
    private TextView percentText;

    /**
     * The framework recreates fragments through this public no-argument constructor; the title
     * survives through the arguments bundle.
     */
    public VideoProcessProgressFragment() {
    }

    public static VideoProcessProgressFragment newInstance(String title) {
        VideoProcessProgressFragment fragment = new VideoProcessProgressFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        // The title goes into the arguments, not a field, so it outlives recreation.
        return fragment;
    }

    public void setOnClickStopListener(View.OnClickListener listener) {
        this.onClickStopListener = listener;
    }

    /**
     * Percent 0..100; values outside are clamped.
     */
    public void setProgress(int progress) {
        // Example: 130 stores 100 and -5 stores 0; the stored value is also what onCreateView
        // shows later.
        this.progress = Math.max(0, Math.min(100, progress));
        updateProgressViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must come before any content is set; the title row is dropped because the layout
        // draws its own title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close the dialog; the stop button is the way to stop.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int padding = ScreenUtils.dip2px(getContext(), 20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xE6222222);

        TextView titleText = new TextView(getContext());
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(16);
        // The arguments are absent when the bare constructor is used, and the default title fills
        // in.
        String title = getArguments() == null ? null : getArguments().getString(KEY_TITLE);
        titleText.setText(title == null ? DEFAULT_TITLE : title);
        root.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The horizontal style gives a bar that shows a value; the default ProgressBar style only
        // spins.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                ScreenUtils.dip2px(getContext(), 220), ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = padding / 2;
        root.addView(progressBar, barParams);

        percentText = new TextView(getContext());
        percentText.setTextColor(Color.WHITE);
        root.addView(percentText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button stopButton = new Button(getContext());
        stopButton.setText(android.R.string.cancel);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the dialog is showing
                // still applies; with none set, the button does nothing.
                if (onClickStopListener != null) {
                    onClickStopListener.onClick(v);
                }
            }
        });
        LinearLayout.LayoutParams stopParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stopParams.topMargin = padding / 2;
        root.addView(stopButton, stopParams);

        // Shows any progress that was set before the view existed.
        updateProgressViews();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Clears the window's own background so that only the root's background and padding
            // show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The destroyed views must not be updated; nulling them makes updateProgressViews skip
        // them.
        progressBar = null;
        percentText = null;
    }

    /**
     * Shows the dialog unless it is already added, so a second click while a job runs opens no
     * second one.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    /**
     * Does nothing when the dialog was never shown. State loss is allowed, since a job may end
     * while the screen is in the background.
     */
    @Override
    public void dismiss() {
        // No manager means the dialog was never added, so there is nothing to dismiss.
        if (getFragmentManager() == null) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    private void updateProgressViews() {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (percentText != null) {
            percentText.setText(progress + "%");
        }
    }
}
