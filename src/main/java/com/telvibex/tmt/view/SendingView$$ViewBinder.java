/*
 * Binds SendingView's six view fields to their layout views by id and attaches debounced click
 * handlers to the retry, cover and done views, each forwarding to the matching method on the
 * target. ButterKnife runs bind when SendingView calls ButterKnife.bind from onFinishInflate,
 * after its children exist, and unbind nulls the same six fields.
 */
package com.telvibex.tmt.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class SendingView$$ViewBinder<T extends com.telvibex.tmt.view.SendingView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description when the id is absent, so a layout missing
        // any of these views stops binding instead of leaving a null field behind.
        view = finder.findRequiredView(source, R.id.sending_close, "field 'sending_close'");
        target.sending_close = finder.castView(view, R.id.sending_close, "field 'sending_close'");
        // The one found view is both stored in the field and given the listener, so the click
        // handler sits on exactly the view the target holds.
        view = finder.findRequiredView(source, R.id.sending_again, "field 'sending_again' and method 'sending_againClick'");
        target.sending_again = finder.castView(view, R.id.sending_again, "field 'sending_again'");
        // The debouncing listener drops a rapid second tap, so one quick double tap cannot start
        // two retries.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sending_againClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sending_cover, "field 'sending_cover' and method 'sending_coverClick'");
        target.sending_cover = finder.castView(view, R.id.sending_cover, "field 'sending_cover'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sending_coverClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sending_text, "field 'sending_text'");
        target.sending_text = finder.castView(view, R.id.sending_text, "field 'sending_text'");
        view = finder.findRequiredView(source, R.id.sending_done, "field 'sending_done' and method 'sending_doneClick'");
        target.sending_done = finder.castView(view, R.id.sending_done, "field 'sending_done'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sending_doneClick();
            }
        });
        view = finder.findRequiredView(source, R.id.upload_progress, "field 'upload_progress'");
        target.upload_progress = finder.castView(view, R.id.upload_progress, "field 'upload_progress'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners set in bind stay on the
        // views.
        target.sending_close = null;
        target.sending_again = null;
        target.sending_cover = null;
        target.sending_text = null;
        target.sending_done = null;
        target.upload_progress = null;
    }
}
