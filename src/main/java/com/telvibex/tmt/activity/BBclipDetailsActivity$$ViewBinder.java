/*
 * Binds the clip details screen's views onto a BBclipDetailsActivity. bind looks up each required
 * id in the source and casts views to their declared types, such as the heart view, vertical
 * pager, refresh layout, timer text and view stub. It also hooks the back button and the red
 * package layout to the activity's back and onRedPackage methods through debouncing click
 * listeners. unbind clears all twelve fields bind set and leaves the listeners on their views.
 * Each lookup throws if its id is missing, so the layout must contain every id.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.initview.VerticalViewPager;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.view.HeartView;
import com.technow.tmt.R;

public class BBclipDetailsActivity$$ViewBinder<T extends BBclipDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navbar_color_view, "field 'mNavBarColorView'");
    target.mNavBarColorView = view;
    view = finder.findRequiredView(source, R.id.statusbar_color_view, "field 'mStatusbarColorView'");
    target.mStatusbarColorView = view;
    view = finder.findRequiredView(source, R.id.main_heartview, "field 'mHeartView'");
    // The explicit type argument fixes castView's generic result. If the found view is of another
    // class, the cast fails with a message naming the field.
    target.mHeartView = finder.<HeartView>castView(view, R.id.main_heartview, "field 'mHeartView'");
    // The back view is stored as mBack and also gets a listener, so one lookup serves the field
    // and the method binding.
    view = finder.findRequiredView(source, R.id.back, "field 'mBack' and method 'back'");
    target.mBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.normal_bottom_fill_blank, "field 'mNormalBottomView'");
    target.mNormalBottomView = view;
    view = finder.findRequiredView(source, R.id.vertical_view_pager, "field 'mVerticalViewPager'");
    target.mVerticalViewPager = finder.<VerticalViewPager>castView(view, R.id.vertical_view_pager, "field 'mVerticalViewPager'");
    view = finder.findRequiredView(source, R.id.red_package_view, "field 'mRedPackageView'");
    target.mRedPackageView = finder.<FrameLayout>castView(view, R.id.red_package_view, "field 'mRedPackageView'");
    // Two related ids are used here: red_package_view is the frame stored as mRedPackageView, and
    // red_package is the layout whose click calls onRedPackage.
    view = finder.findRequiredView(source, R.id.red_package, "field 'mRedPackage' and method 'onRedPackage'");
    target.mRedPackage = finder.<RelativeLayout>castView(view, R.id.red_package, "field 'mRedPackage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onRedPackage();
      }
    });
    view = finder.findRequiredView(source, R.id.timer_digital, "field 'mTimerDigital'");
    target.mTimerDigital = finder.<FrameLayout>castView(view, R.id.timer_digital, "field 'mTimerDigital'");
    view = finder.findRequiredView(source, R.id.splash_time, "field 'mTasksTimerView'");
    target.mTasksTimerView = finder.<TextView>castView(view, R.id.splash_time, "field 'mTasksTimerView'");
    // The field holds the ViewStub itself, not its content. Once the stub is inflated it is
    // replaced in the hierarchy, and this reference no longer points at a displayed view.
    view = finder.findRequiredView(source, R.id.vs_video_play_guide, "field 'mVSVidepPlayGuide'");
    target.mVSVidepPlayGuide = finder.<ViewStub>castView(view, R.id.vs_video_play_guide, "field 'mVSVidepPlayGuide'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = finder.<MaterialRefreshLayout>castView(view, R.id.swipe_container, "field 'swipeLayout'");
  }

  /**
   * Clears all twelve fields in the same order bind set them; the two click listeners remain
   * attached to their views.
   */
  @Override public void unbind(T target) {
    target.mNavBarColorView = null;
    target.mStatusbarColorView = null;
    target.mHeartView = null;
    target.mBack = null;
    target.mNormalBottomView = null;
    target.mVerticalViewPager = null;
    target.mRedPackageView = null;
    target.mRedPackage = null;
    target.mTimerDigital = null;
    target.mTasksTimerView = null;
    target.mVSVidepPlayGuide = null;
    target.swipeLayout = null;
  }
}
