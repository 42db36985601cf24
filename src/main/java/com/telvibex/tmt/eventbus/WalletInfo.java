/*
 * Mutable holder for wallet values: an integer balance and cash-out amount plus payTmAccount and
 * payTmMobile strings. The constructor sets all four, and each field has a plain getter and
 * setter, so any code holding the object can change any value later. No range or null checks are
 * made anywhere.
 */
package com.telvibex.tmt.eventbus;

public class WalletInfo {
    private int balance;
    private int cashOut;
    private String payTmAccount;
    private String payTmMobile;

    public WalletInfo(int balance, int cashOut, String payTmAccount, String payTmMobile) {
        this.balance = balance;
        this.cashOut = cashOut;
        this.payTmAccount = payTmAccount;
        this.payTmMobile = payTmMobile;
    }


    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBalance() {
        return balance;
    }

    public void setCashOut(int cashOut) {
        this.cashOut = cashOut;
    }

    public int getCashOut() {
        return cashOut;
    }

    public String getPayTmAccount() {
        return payTmAccount;
    }

    public void setPayTmAccount(String mPayTmAccount) {
        this.payTmAccount = mPayTmAccount;
    }

    public String getPayTmMobile() {
        return payTmMobile;
    }

    public void setPayTmMobile(String mPayTmMobile) {
        this.payTmMobile = mPayTmMobile;
    }
}
