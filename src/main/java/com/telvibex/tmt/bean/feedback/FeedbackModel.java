/*
 * Keeps one feedback entry with its attached image paths and its replies as plain fields. Every
 * setter stores what it is given without checks or copies, so unset fields stay null or 0 and the
 * lists are shared with whoever set them.
 */
package com.telvibex.tmt.bean.feedback;

import java.util.List;

/**
 * A feedback the user sent: its text, when (milliseconds), the urls of the attached images and
 * the replies to it.
 */
public class FeedbackModel {

    private String id;
    private String content;
    private long createDate;
    /**
     * Held in the order given; null, not empty, when no images were set.
     */
    private List<String> imgPaths;
    /**
     * Null until setReplyList is called; the list is kept in the order the caller supplied.
     */
    private List<FeedbackReplyModel> replyList;

    public FeedbackModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<String> getImgPaths() {
        return imgPaths;
    }

    public void setImgPaths(List<String> imgPaths) {
        this.imgPaths = imgPaths;
    }

    public List<FeedbackReplyModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<FeedbackReplyModel> replyList) {
        this.replyList = replyList;
    }
}
