/*
 * Wires the views of the MusicCategoryActivity layout into the activity's fields and attaches a
 * click handler that calls its back method. bind looks up each view by resource id and casts those
 * whose fields are typed narrower than View. unbind then nulls the same fields, so the activity
 * stops holding references to the old view tree.
 */
package com.telvibex.tmt.shortvideo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class MusicCategoryActivity$$ViewBinder<T extends MusicCategoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted
        // description names the field in that error, so renaming a field or id here must match the
        // layout and the activity.
        view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
        target.mStatusbarColorView = view;
        view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
        target.mNavbarColorView = view;
        view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
        // castView converts the found view to the declared type of bbclip_title, and the
        // description again names the field if the cast fails.
        target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
        target.swipeLayout = finder.castView(view, R.id.swipe_container, "field 'swipeLayout'");
        view = finder.findRequiredView(source, R.id.recycle_list, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycle_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
        target.loading_error = view;
        view = finder.findRequiredView(source, R.id.loading_data_error_btn, "field 'loading_data_error_btn'");
        target.loading_data_error_btn = view;
        view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
        target.user_progress = view;

        // The back view is looked up only to attach the listener and is not stored, so unbind has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.back, "method 'back'");
        // The debouncing listener ignores further clicks until its reset is posted to the main
        // thread, so a quick double tap calls back() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared here; the click listener set in bind stays on the back view.
        target.mStatusbarColorView = null;
        target.mNavbarColorView = null;
        target.bbclip_title = null;
        target.swipeLayout = null;
        target.mRecyclerView = null;
        target.loading_error = null;
        target.loading_data_error_btn = null;
        target.user_progress = null;
    }
}
