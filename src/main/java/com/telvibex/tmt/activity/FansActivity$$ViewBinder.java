/*
 * Wires FansActivity's layout views into its fields. bind looks up each required view by id in
 * source, casts it to the field's type where the field is not a plain View, and stores it on
 * target; it also puts an item-click listener on the list that forwards the clicked position to
 * target.onItemClick. unbind clears the same seven fields to null. Each description string passed
 * to the finder names the field, or field and method, being bound.
 */
package com.telvibex.tmt.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

public class FansActivity$$ViewBinder<T extends FansActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.fans_swipe_container, "field 'swipeLayout'");
        target.swipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.fans_swipe_container, "field 'swipeLayout'");
        view = (View) finder.findRequiredView(source, R.id.bbclip_title, "field 'bbclip_title'");
        target.bbclip_title = (TextView) finder.castView(view, R.id.bbclip_title, "field 'bbclip_title'");
        // The list view is looked up once and used for both the field and the click listener, so
        // its description names both.
        view = (View) finder.findRequiredView(source, R.id.fans_listview, "field 'mListView' and method 'onItemClick'");
        target.mListView = (SwipeListView) finder.castView(view, R.id.fans_listview, "field 'mListView'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the position reaches the activity; the parent, row view and row id are
                // dropped.
                target.onItemClick(p2);
            }
        });
        // The status bar, navigation bar and error views are plain View fields, so they are stored
        // without a cast.
        view = (View) finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
        target.mStatusbarColorView = view;
        view = (View) finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavbarColorView'");
        target.mNavbarColorView = view;
        view = (View) finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
        target.user_progress = (AVLoadingIndicatorView) finder.castView(view, R.id.user_progress, "field 'user_progress'");
        view = (View) finder.findRequiredView(source, R.id.loading_error, "field 'loading_error'");
        target.loading_error = view;
    }

    @Override
    public void unbind(T target) {
        // unbind must clear exactly the fields that bind sets, so a field added to bind needs a
        // matching null here.
        target.swipeLayout = null;
        target.bbclip_title = null;
        target.mListView = null;
        target.mStatusbarColorView = null;
        target.mNavbarColorView = null;
        target.user_progress = null;
        target.loading_error = null;
    }
}
