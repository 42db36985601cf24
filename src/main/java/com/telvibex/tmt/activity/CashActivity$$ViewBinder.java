/*
 * Copies the views of CashActivity's layout into the activity's fields and attaches its four click
 * handlers, using the ButterKnife Finder to look each view up by id in source. bind must run once
 * the activity's content view exists, because every lookup is required. unbind sets each field
 * that bind filled back to null, which drops the activity's references to those views.
 */
package com.telvibex.tmt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.technow.tmt.R;

/**
 * T is bounded by CashActivity, so a subclass instance can also be bound. The binder writes the
 * fields directly, which works because they are package-private and this class is in the same
 * package.
 */
public class CashActivity$$ViewBinder<T extends CashActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each click listener captures target rather than
        // view, so reassigning view later does not change what an earlier listener calls.
        View view;
        // findRequiredView fails instead of returning null when the id is absent from source. The
        // description string only names the field and method for that error message.
        view = finder.findRequiredView(source, R.id.cash_back, "field 'mCashBack' and method 'onBackClicked'");
        // castView casts the found view to the declared type of the target field, here ImageView.
        target.mCashBack = finder.castView(view, R.id.cash_back, "field 'mCashBack'");
        // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so the
        // handler does not fire twice for one burst of clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The p0 argument is ignored, and the call goes straight to the activity's
                // handler.
                target.onBackClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.cash_title, "field 'mCashTitle'");
        target.mCashTitle = finder.castView(view, R.id.cash_title, "field 'mCashTitle'");
        view = finder.findRequiredView(source, R.id.cash_balance, "field 'mCashBalance'");
        target.mCashBalance = finder.castView(view, R.id.cash_balance, "field 'mCashBalance'");
        view = finder.findRequiredView(source, R.id.cash_value, "field 'mAvailableBalance'");
        target.mAvailableBalance = finder.castView(view, R.id.cash_value, "field 'mAvailableBalance'");
        view = finder.findRequiredView(source, R.id.cash_tips_text, "field 'mCashBalanceTipsText'");
        target.mCashBalanceTipsText = finder.castView(view, R.id.cash_tips_text, "field 'mCashBalanceTipsText'");
        view = finder.findRequiredView(source, R.id.input_cash_value_container, "field 'mInputCashValueContainer'");
        target.mInputCashValueContainer = finder.castView(view, R.id.input_cash_value_container, "field 'mInputCashValueContainer'");
        view = finder.findRequiredView(source, R.id.input_edit_cash_value, "field 'mInputEditCashValue'");
        target.mInputEditCashValue = finder.castView(view, R.id.input_edit_cash_value, "field 'mInputEditCashValue'");
        view = finder.findRequiredView(source, R.id.pty_tm_name, "field 'mPtyTmName'");
        target.mPtyTmName = finder.castView(view, R.id.pty_tm_name, "field 'mPtyTmName'");
        view = finder.findRequiredView(source, R.id.input_pay_tm_container, "field 'mInputPayTmContainer'");
        target.mInputPayTmContainer = finder.castView(view, R.id.input_pay_tm_container, "field 'mInputPayTmContainer'");
        view = finder.findRequiredView(source, R.id.input_edit_pty_tm_value, "field 'mInputEditPtyTmValue'");
        target.mInputEditPtyTmValue = finder.castView(view, R.id.input_edit_pty_tm_value, "field 'mInputEditPtyTmValue'");
        view = finder.findRequiredView(source, R.id.contacts_num_name, "field 'mContactsNumName'");
        target.mContactsNumName = finder.castView(view, R.id.contacts_num_name, "field 'mContactsNumName'");
        view = finder.findRequiredView(source, R.id.input_phone_num_container, "field 'mInputPhoneNumContainer'");
        target.mInputPhoneNumContainer = finder.castView(view, R.id.input_phone_num_container, "field 'mInputPhoneNumContainer'");
        view = finder.findRequiredView(source, R.id.input_edit_mobile_number, "field 'mInputEditMobileNumber'");
        target.mInputEditMobileNumber = finder.castView(view, R.id.input_edit_mobile_number, "field 'mInputEditMobileNumber'");
        // The account and mobile display views get both a field and a click handler. Each handler
        // opens the edit screen for that value.
        view = finder.findRequiredView(source, R.id.show_pay_tm_account, "field 'mShowPayTmAccount' and method 'onPayTmAccountClicked'");
        target.mShowPayTmAccount = finder.castView(view, R.id.show_pay_tm_account, "field 'mShowPayTmAccount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayTmAccountClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.show_pay_tm_mobile, "field 'mShowPayTMMobile' and method 'onPayTmMobileClicked'");
        target.mShowPayTMMobile = finder.castView(view, R.id.show_pay_tm_mobile, "field 'mShowPayTMMobile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPayTmMobileClicked();
            }
        });
        // The Next button is bound to onClickNext, where all of the form validation happens.
        view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClickNext'");
        target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNext();
            }
        });
        // cash_navi is declared as a plain View, so no castView step is needed.
        view = finder.findRequiredView(source, R.id.cash_navi, "field 'cash_navi'");
        target.cash_navi = view;
    }

    @Override
    public void unbind(T target) {
        target.mCashBack = null;
        target.mCashTitle = null;
        target.mCashBalance = null;
        target.mAvailableBalance = null;
        target.mCashBalanceTipsText = null;
        target.mInputCashValueContainer = null;
        target.mInputEditCashValue = null;
        target.mPtyTmName = null;
        target.mInputPayTmContainer = null;
        target.mInputEditPtyTmValue = null;
        target.mContactsNumName = null;
        target.mInputPhoneNumContainer = null;
        target.mInputEditMobileNumber = null;
        target.mShowPayTmAccount = null;
        target.mShowPayTMMobile = null;
        target.mBtnNext = null;
        target.cash_navi = null;
    }
}
