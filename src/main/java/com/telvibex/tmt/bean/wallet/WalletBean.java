/*
 * Holds the data of one wallet page as plain fields filled through setters. The outer class
 * carries the paging flags, the list of WalletRecords and the optional WalletAccountInfo. Its two
 * nested static classes carry one record and the summary. None of the classes checks or derives
 * anything, so amounts, types and paging flags come out exactly as they were set.
 */
package com.telvibex.tmt.bean.wallet;

import java.util.List;

/**
 * One page of wallet records (transactionRecordsV2Url). The first page (first true) also carries
 * the account summary in firstPageData; last marks the final page.
 */
public class WalletBean {

    /**
     * first and last are set independently and nothing here ties firstPageData to first, so a
     * reader should still null-check firstPageData; nothing stops a one-page list from carrying
     * both flags true.
     */
    private boolean first;
    private boolean last;
    private List<WalletRecords> content;
    private WalletAccountInfo firstPageData;

    public WalletBean() {
    }

    public List<WalletRecords> getContent() {
        return content;
    }

    public void setContent(List<WalletRecords> content) {
        this.content = content;
    }

    public boolean getFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean getLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public WalletAccountInfo getFirstPageData() {
        return firstPageData;
    }

    public void setFirstPageData(WalletAccountInfo firstPageData) {
        this.firstPageData = firstPageData;
    }

    /**
     * One wallet record: when (milliseconds), its type ("CASH_OUT", "SIGN_AWARD", "POST_AWARD",
     * "ACTIVITY") and its amount.
     */
    public static class WalletRecords {

        /**
         * A long, so millisecond times fit without overflow.
         */
        private long createdAt;
        private String type;
        /**
         * A plain int with no unit or sign rule of its own; whether a CASH_OUT record holds a
         * positive or negative number depends on whoever sets it.
         */
        private int value;

        public WalletRecords() {
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * The account summary: total earned, balance, total cashed out (may come negative), the
     * least balance that can be cashed out, the PayTM account, the wallet rules text and the
     * running activities.
     */
    public static class WalletAccountInfo {

        /**
         * All amounts are int, so they hold whole numbers only and any fraction must already be
         * dropped or scaled by whoever sets them.
         */
        private int cashInTotal;
        private int balance;
        private int cashOut;
        private int allowCashOutNum;
        private String payTM;
        private String payTMMobile;
        private String walletInstructions;
        /**
         * Elements are typed only as Object, so code reading them must check each element's
         * runtime type before casting.
         */
        private List<Object> activityData;

        public WalletAccountInfo() {
        }

        public int getCashInTotal() {
            return cashInTotal;
        }

        public void setCashInTotal(int cashInTotal) {
            this.cashInTotal = cashInTotal;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getCashOut() {
            return cashOut;
        }

        public void setCashOut(int cashOut) {
            this.cashOut = cashOut;
        }

        public int getAllowCashOutNum() {
            return allowCashOutNum;
        }

        public void setAllowCashOutNum(int allowCashOutNum) {
            this.allowCashOutNum = allowCashOutNum;
        }

        public String getPayTM() {
            return payTM;
        }

        public void setPayTM(String payTM) {
            this.payTM = payTM;
        }

        public String getPayTMMobile() {
            return payTMMobile;
        }

        public void setPayTMMobile(String payTMMobile) {
            this.payTMMobile = payTMMobile;
        }

        public String getWalletInstructions() {
            return walletInstructions;
        }

        public void setWalletInstructions(String walletInstructions) {
            this.walletInstructions = walletInstructions;
        }

        public List<Object> getActivityData() {
            return activityData;
        }

        public void setActivityData(List<Object> activityData) {
            this.activityData = activityData;
        }
    }
}
