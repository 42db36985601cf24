package com.telvibex.tmt.bean.comment;

import java.util.List;

/**
 * One page of replies to a comment.
 */
public class CommentListPage {

    private List<SubComment> content;

    public CommentListPage() {
    }

    public List<SubComment> getContent() {
        return content;
    }

    public void setContent(List<SubComment> content) {
        this.content = content;
    }
}
