/*
 * Looks up eight views of RewardDialogActivity by resource id from the given source and stores
 * each, cast to its field's type, in the matching field of the target. unbind sets the same eight
 * fields back to null. bind has to run before the activity touches these fields, and after unbind
 * they read as null again.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class RewardDialogActivity$$ViewBinder<T extends RewardDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_bg, "field 'mActivityBg'");
    target.mActivityBg = finder.castView(view, R.id.activity_bg, "field 'mActivityBg'");
    view = finder.findRequiredView(source, R.id.bg_lay, "field 'mLayRewardBg'");
    target.mLayRewardBg = finder.castView(view, R.id.bg_lay, "field 'mLayRewardBg'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'mImageDetele'");
    target.mImageDetele = finder.castView(view, R.id.iv_close, "field 'mImageDetele'");
    view = finder.findRequiredView(source, R.id.share_button, "field 'mBtShare'");
    target.mBtShare = finder.castView(view, R.id.share_button, "field 'mBtShare'");
    view = finder.findRequiredView(source, R.id.reward_info, "field 'mRewardInfo'");
    target.mRewardInfo = finder.castView(view, R.id.reward_info, "field 'mRewardInfo'");
    view = finder.findRequiredView(source, R.id.layout_rules, "field 'mLLayoutRules'");
    target.mLLayoutRules = finder.castView(view, R.id.layout_rules, "field 'mLLayoutRules'");
    view = finder.findRequiredView(source, R.id.iv_close_rules, "field 'mImageCloseRules'");
    target.mImageCloseRules = finder.castView(view, R.id.iv_close_rules, "field 'mImageCloseRules'");
    view = finder.findRequiredView(source, R.id.rule_text_view, "field 'mRuleTextView'");
    target.mRuleTextView = finder.castView(view, R.id.rule_text_view, "field 'mRuleTextView'");
  }

  @Override
  public void unbind(T target) {
    target.mActivityBg = null;
    target.mLayRewardBg = null;
    target.mImageDetele = null;
    target.mBtShare = null;
    target.mRewardInfo = null;
    target.mLLayoutRules = null;
    target.mImageCloseRules = null;
    target.mRuleTextView = null;
  }
}
