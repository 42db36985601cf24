package com.telvibex.tmt.bean.feedback;

/**
 * A reply of the support team to a feedback; createDate is in milliseconds.
 */
public class FeedbackReplyModel {

    private String content;
    private long createDate;

    public FeedbackReplyModel() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
