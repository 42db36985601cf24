/*
 * Pairs a CommentModel with an action string; both are set once in the constructor and only
 * exposed through getters, with no setters.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.comment.CommentModel;

public class CommentActionEvent {

    private CommentModel comment;
    private String action;

    public CommentActionEvent(CommentModel comment, String action) {
        this.comment = comment;
        this.action = action;
    }

    public CommentModel getComment() {
        return comment;
    }

    public String getAction() {
        return action;
    }
}
