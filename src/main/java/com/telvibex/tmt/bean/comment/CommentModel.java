package com.telvibex.tmt.bean.comment;

/**
 * The comment a CommentActionEvent is about; it carries the fields of a CommentContent.
 */
public class CommentModel extends CommentContent {

    public CommentModel() {
    }
}
