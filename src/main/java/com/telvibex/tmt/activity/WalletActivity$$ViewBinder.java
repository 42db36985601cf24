/*
 * Binds the wallet screen's views to the fields of a WalletActivity and wires its two click
 * handlers. bind looks up each view by resource id through the Finder, casts it to the field's
 * type and stores it on the target. The two clickable views, the rules icon and the withdraw
 * button, get debounced listeners that forward the clicked view to methods on the target. unbind
 * nulls the same thirteen fields, so it has to be kept in step with bind whenever a field is added
 * or removed.
 */
package com.telvibex.tmt.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.technow.tmt.R;

/**
 * The generic bound lets the same binder fill any subclass of WalletActivity, writing straight
 * into its package-private fields.
 */
public class WalletActivity$$ViewBinder<T extends WalletActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the inflated layout, and the quoted text
    // names the field or method in that error, so it should match the field names in
    // WalletActivity.
    view = finder.findRequiredView(source, R.id.tag_bar_name, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tag_bar_name, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.image_right, "field 'tvTitleRight'");
    target.tvTitleRight = finder.castView(view, R.id.image_right, "field 'tvTitleRight'");
    view = finder.findRequiredView(source, R.id.back, "field 'mImageBack'");
    target.mImageBack = finder.castView(view, R.id.back, "field 'mImageBack'");
    // This view gets both a field and a click handler, so the same lookup result is cast for the
    // field and then given a listener.
    view = finder.findRequiredView(source, R.id.wallet_rules, "field 'tvWalletRules' and method 'onClickWalletRules'");
    target.tvWalletRules = finder.castView(view, R.id.wallet_rules, "field 'tvWalletRules'");
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a fast
    // double tap opens the rules dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickWalletRules(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.earned, "field 'tvEarned'");
    target.tvEarned = finder.castView(view, R.id.earned, "field 'tvEarned'");
    view = finder.findRequiredView(source, R.id.balance, "field 'tvBalance'");
    target.tvBalance = finder.castView(view, R.id.balance, "field 'tvBalance'");
    view = finder.findRequiredView(source, R.id.withdraw, "field 'tvWithdraw'");
    target.tvWithdraw = finder.castView(view, R.id.withdraw, "field 'tvWithdraw'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipe_container, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.recycle_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycle_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.user_progress, "field 'user_progress'");
    target.user_progress = finder.castView(view, R.id.user_progress, "field 'user_progress'");
    view = finder.findRequiredView(source, R.id.data_error, "field 'mLoadingDataError'");
    target.mLoadingDataError = finder.castView(view, R.id.data_error, "field 'mLoadingDataError'");
    view = finder.findRequiredView(source, R.id.activity_tips, "field 'mActivityTips'");
    target.mActivityTips = finder.castView(view, R.id.activity_tips, "field 'mActivityTips'");
    // The same pattern as the rules icon: the field is cast first, then a debounced listener
    // forwards the clicked view to onClickWalletOut.
    view = finder.findRequiredView(source, R.id.bt_withdraw, "field 'mWithdrawButon' and method 'onClickWalletOut'");
    target.mWithdrawButon = finder.castView(view, R.id.bt_withdraw, "field 'mWithdrawButon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickWalletOut(p0);
      }
    });
  }

  /**
   * Clears every field set in bind so the activity no longer holds the views; the click listeners
   * stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvTitleRight = null;
    target.mImageBack = null;
    target.tvWalletRules = null;
    target.tvEarned = null;
    target.tvBalance = null;
    target.tvWithdraw = null;
    target.swipeLayout = null;
    target.mRecyclerView = null;
    target.user_progress = null;
    target.mLoadingDataError = null;
    target.mActivityTips = null;
    target.mWithdrawButon = null;
  }
}
