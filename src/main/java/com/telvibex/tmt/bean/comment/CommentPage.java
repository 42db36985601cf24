package com.telvibex.tmt.bean.comment;

import java.util.List;

/**
 * One page of a work's top-level comments; numberOfElements is the number on this page.
 */
public class CommentPage {

    private List<CommentContent> content;
    private int numberOfElements;

    public CommentPage() {
    }

    public List<CommentContent> getContent() {
        return content;
    }

    public void setContent(List<CommentContent> content) {
        this.content = content;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }
}
