/*
 * Binds the three views of the follow screen's layout onto a FollowFragment after the base binder
 * has bound its own views. unbind clears the same fields, so the fragment keeps no view references
 * after its layout is gone.
 */
package com.telvibex.tmt.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

public class FollowFragment$$ViewBinder<T extends FollowFragment> extends BaseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A required lookup stops binding when the id is missing, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.rec_user_list, "field 'mRecUserList'");
    target.mRecUserList = finder.castView(view, R.id.rec_user_list, "field 'mRecUserList'");
    view = finder.findRequiredView(source, R.id.swipe_container_rec, "field 'swipeLayoutRec'");
    target.swipeLayoutRec = finder.castView(view, R.id.swipe_container_rec, "field 'swipeLayoutRec'");
    view = finder.findRequiredView(source, R.id.swipe_container_rec_layout, "field 'swipe_container_rec_layout'");
    target.swipe_container_rec_layout = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mRecUserList = null;
    target.swipeLayoutRec = null;
    target.swipe_container_rec_layout = null;
  }
}
