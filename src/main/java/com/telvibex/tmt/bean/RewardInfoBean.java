package com.telvibex.tmt.bean;

import java.util.List;

/**
 * One page of reward transaction records (transactionRecordsUrl). first and last mark the first
 * and the final page.
 */
public class RewardInfoBean {

    private boolean first;
    private boolean last;
    private List<TransactionRecords> content;

    public RewardInfoBean() {
    }

    public void setContent(List<TransactionRecords> content) {
        this.content = content;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * One transaction: when (milliseconds), its type ("CASH_OUT" or a reward type) and its amount.
     */
    public static class TransactionRecords {

        private String id;
        private long createdAt;
        private String type;
        private int value;

        public TransactionRecords() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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
}
