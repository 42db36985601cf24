/*
 * Defines only string constants whose values are the snake_case forms of their field names; the
 * class itself reads and writes nothing.
 */
package com.telvibex.tmt.global;

/**
 * Each literal-initialized constant is compiled into the code that uses it, so a changed value
 * takes effect there only after recompiling.
 */
public class StorageKeys {

    // page args
    public static final String pageTitle = "page_title";


    public static final String userBalanceValue = "user_balance_value";//用户余额
    public static final String userCashInTotalValue = "user_cash_in_total_value";
    public static final String userCashOutValue = "user_cash_out_value";
    public static final String userShareTimes = "user_share_times";//用户分享次数
    public static final String userActivityMaxEffectiveNum = "user_activity_max_effective_num";//用户活动字段maxEffectiveNum

    public static final String userSuppliedPayTmAccount = "user_supplied_pay_tm_account";
    public static final String userPayTmAccount = "user_pay_tm_account";//用户PayTm账号
    public static final String userPayTmMobile = "user_pay_tm_mobile";//用户PayTm绑定的手机号
    /**
     * 用户提现填写的金额
     */
    public static final String userInputCashValue = "user_input_cash_value";
    /**
     * 最高可提现金额
     */
    public static final String userInputCashValueLimit = "user_input_cash_value_limit";

    public static final String userEditPayTmInfoType = "user_edit_pay_tm_info_type";//修改PayTm账号的操作类型
    /**
     * Unlike its neighbours, this value ends in upper case, and string keys match
     * case-sensitively.
     */
    public static final String userEditPayTmInfoItemTitle = "user_edit_pay_tm_info_ITEM_TITLE";//修改PayTm信息标题
    public static final String userEditPayTmInfo = "user_edit_pay_tm_info";//用户选择的PayTm账号信息
    public static final String userPersonalData = "user_personal_data";//用户的个人资料


}
