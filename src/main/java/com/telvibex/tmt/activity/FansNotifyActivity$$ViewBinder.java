/*
 * Binds the views of the fans notification layout to the fields of a FansNotifyActivity and wires
 * two click handlers, then clears those fields on unbind. bind looks up each id as a required
 * view, casts it where the field is narrower than View, and stores it on the target. List row
 * clicks pass only the position to the target's onItemClick, and clicks on the error image call
 * loadingDataErrorImgOnClick. unbind nulls the same eight fields that bind sets but leaves the
 * listeners attached.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class FansNotifyActivity$$ViewBinder<T extends FansNotifyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and only feeds the error ButterKnife raises when
        // the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.fans_notify_swipe_container, "field 'swipeLayout'");
        target.swipeLayout = finder.castView(view, R.id.fans_notify_swipe_container, "field 'swipeLayout'");
        view = finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
        target.bbclip_title = finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
        // One lookup serves both the mListView field and its item-click handler, so the
        // description names both.
        view = finder.findRequiredView(source, R.id.fans_notify_listview, "field 'mListView' and method 'onItemClick'");
        target.mListView = finder.castView(view, R.id.fans_notify_listview, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        // Only the position is forwarded; the adapter view, row view and row id
                        // are dropped.
                        target.onItemClick(p2);
                    }
                });
        view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
        // No castView here because the field is declared as a plain View.
        target.mStatusbarColorView = view;
        view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
        target.mNavbarColorView = view;
        view = finder.findRequiredView(source, R.id.loading_data_error_img, "field 'moading_dataView' and method 'loadingDataErrorImgOnClick'");
        target.moading_dataView = view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession,
        // so a fast double tap on the error image sends one retry.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View p0
                    ) {
                        target.loadingDataErrorImgOnClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
        target.user_progress = finder.castView(view, R.id.user_progress, "field 'user_progress'");
        view = finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
        target.loading_error = view;
    }

    @Override
    public void unbind(T target) {
        // Clears every field assigned in bind so the activity no longer holds its views.
        target.swipeLayout = null;
        target.bbclip_title = null;
        target.mListView = null;
        target.mStatusbarColorView = null;
        target.mNavbarColorView = null;
        target.moading_dataView = null;
        target.user_progress = null;
        target.loading_error = null;
    }
}
