package com.telvibex.tmt.bean.comment;

/**
 * A reply to a comment (parent holds the comment's id). replyToUser is the author the reply
 * answers, null or anonymous for a guest.
 */
public class SubComment extends CommentContent {

    private Author replyToUser;

    public SubComment() {
    }

    public Author getReplyToUser() {
        return replyToUser;
    }

    public void setReplyToUser(Author replyToUser) {
        this.replyToUser = replyToUser;
    }
}
