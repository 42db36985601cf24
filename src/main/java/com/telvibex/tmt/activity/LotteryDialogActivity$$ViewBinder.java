/*
 * Connects the lottery dialog activity to its layout. bind looks up each required view by id in
 * source, casts it to the field's type and stores it on the target. It also attaches debounced
 * click listeners that forward to the activity's handlers. unbind clears the same fourteen fields
 * and must follow bind; the listeners already set on the views are left in place.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class LotteryDialogActivity$$ViewBinder<T extends LotteryDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so
    // every view here must exist in the layout; the description only feeds that error message.
    view = finder.findRequiredView(source, R.id.lottery_title, "field 'mTVLotteryTitle'");
    target.mTVLotteryTitle = finder.castView(view, R.id.lottery_title, "field 'mTVLotteryTitle'");
    view = finder.findRequiredView(source, R.id.lottery_no_won, "field 'mTVLotteryNoWon'");
    target.mTVLotteryNoWon = finder.castView(view, R.id.lottery_no_won, "field 'mTVLotteryNoWon'");
    view = finder.findRequiredView(source, R.id.lottery, "field 'mLottery'");
    target.mLottery = finder.castView(view, R.id.lottery, "field 'mLottery'");
    view = finder.findRequiredView(source, R.id.bonus, "field 'mTVBonus'");
    target.mTVBonus = finder.castView(view, R.id.bonus, "field 'mTVBonus'");
    view = finder.findRequiredView(source, R.id.lottery_start, "field 'mImgStart' and method 'onClickStartLottery'");
    target.mImgStart = finder.castView(view, R.id.lottery_start, "field 'mImgStart'");
    // The debouncing listener ignores clicks that arrive in quick succession after one it has
    // accepted, so one tap starts one spin and one lottery request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStartLottery(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.relat_close, "field 'mClose' and method 'onClickFinish'");
    target.mClose = finder.castView(view, R.id.relat_close, "field 'mClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFinish(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lin_bonus, "field 'mLayBonus' and method 'onClickWallet'");
    target.mLayBonus = finder.castView(view, R.id.lin_bonus, "field 'mLayBonus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickWallet(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lottery_dialog_zhuanpan, "field 'mImgZhuanpan'");
    target.mImgZhuanpan = finder.castView(view, R.id.lottery_dialog_zhuanpan, "field 'mImgZhuanpan'");
    view = finder.findRequiredView(source, R.id.lottery_zhizhen, "field 'mImgZhizhen'");
    target.mImgZhizhen = finder.castView(view, R.id.lottery_zhizhen, "field 'mImgZhizhen'");
    view = finder.findRequiredView(source, R.id.lottery_end, "field 'mImgLotteryEnd'");
    target.mImgLotteryEnd = finder.castView(view, R.id.lottery_end, "field 'mImgLotteryEnd'");
    view = finder.findRequiredView(source, R.id.lottery_result_tip, "field 'mTVLotteryResultTip'");
    target.mTVLotteryResultTip = finder.castView(view, R.id.lottery_result_tip, "field 'mTVLotteryResultTip'");
    view = finder.findRequiredView(source, R.id.lottery_no_permission, "field 'mLotteryNoPermission'");
    target.mLotteryNoPermission = finder.castView(view, R.id.lottery_no_permission, "field 'mLotteryNoPermission'");
    view = finder.findRequiredView(source, R.id.lottery_value, "field 'mLotteryValue'");
    target.mLotteryValue = finder.castView(view, R.id.lottery_value, "field 'mLotteryValue'");
    // This view and lay_shere_whatsapp both call the same no-argument handler; the clicked View is
    // dropped because onClickVideoShare takes no parameter.
    view = finder.findRequiredView(source, R.id.whatsapp, "field 'mShareWhatsApp' and method 'onClickVideoShare'");
    target.mShareWhatsApp = finder.castView(view, R.id.whatsapp, "field 'mShareWhatsApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickVideoShare();
      }
    });
    // This id is looked up only to receive a click listener; no field is assigned from it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.lay_shere_whatsapp, "method 'onClickVideoShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickVideoShare();
      }
    });
  }

  /**
   * Nulls every field that bind assigned so the activity stops holding the views; a handler that
   * touches these fields after unbinding would meet null.
   */
  @Override public void unbind(T target) {
    target.mTVLotteryTitle = null;
    target.mTVLotteryNoWon = null;
    target.mLottery = null;
    target.mTVBonus = null;
    target.mImgStart = null;
    target.mClose = null;
    target.mLayBonus = null;
    target.mImgZhuanpan = null;
    target.mImgZhizhen = null;
    target.mImgLotteryEnd = null;
    target.mTVLotteryResultTip = null;
    target.mLotteryNoPermission = null;
    target.mLotteryValue = null;
    target.mShareWhatsApp = null;
  }
}
