/*
 * Attaches BaseFragment's five view fields to views found by id in the given source, and detaches
 * them again. bind uses findRequiredView, which fails when an id is missing from the layout.
 * castView types the refresh layout and the list, while the error view, error button and progress
 * view stay plain Views.
 */
package com.telvibex.tmt.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.technow.tmt.R;

public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
  }

  @Override
  public void unbind(T target) {
    target.swipeLayout = null;
    target.mRecyclerView = null;
    target.loading_error = null;
    target.loading_data_error_btn = null;
    target.user_progress = null;
  }
}
