/*
 * Connects CashDoneActivity's layout to its fields and click handlers through ButterKnife. bind
 * looks up each required view by id from source and casts it into one of six TextView fields on
 * the target. It also attaches debounced click listeners to the back and confirm views, which call
 * onBackClicked and onBtnSureCLick. unbind clears only the six fields and leaves both listeners on
 * their views.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

public class CashDoneActivity$$ViewBinder<T extends CashDoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted description names
    // the field or method in that error message.
    view = finder.findRequiredView(source, R.id.cash_value, "field 'mTopShowCashValue'");
    target.mTopShowCashValue = finder.castView(view, R.id.cash_value, "field 'mTopShowCashValue'");
    view = finder.findRequiredView(source, R.id.cash_tips_text, "field 'mCashTipsText'");
    target.mCashTipsText = finder.castView(view, R.id.cash_tips_text, "field 'mCashTipsText'");
    view = finder.findRequiredView(source, R.id.show_cash_value, "field 'mShowCashBalance'");
    target.mShowCashBalance = finder.castView(view, R.id.show_cash_value, "field 'mShowCashBalance'");
    view = finder.findRequiredView(source, R.id.show_pay_tm_account, "field 'mShowPayTmAccount'");
    target.mShowPayTmAccount = finder.castView(view, R.id.show_pay_tm_account, "field 'mShowPayTmAccount'");
    view = finder.findRequiredView(source, R.id.show_pay_tm_mobile, "field 'mShowPayTmMobile'");
    target.mShowPayTmMobile = finder.castView(view, R.id.show_pay_tm_mobile, "field 'mShowPayTmMobile'");
    view = finder.findRequiredView(source, R.id.cash_title, "field 'mCashDoneTitle'");
    target.mCashDoneTitle = finder.castView(view, R.id.cash_title, "field 'mCashDoneTitle'");
    view = finder.findRequiredView(source, R.id.cash_back, "method 'onBackClicked'");
    // ButterKnife's debouncing listener ignores repeated clicks that arrive before it re-enables
    // itself, so one rapid double tap reaches onBackClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sure, "method 'onBtnSureCLick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnSureCLick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTopShowCashValue = null;
    target.mCashTipsText = null;
    target.mShowCashBalance = null;
    target.mShowPayTmAccount = null;
    target.mShowPayTmMobile = null;
    target.mCashDoneTitle = null;
  }
}
