package com.telvibex.tmt.bean.comment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A top-level comment on a work. parent is empty for a top-level comment and holds the parent
 * comment's id for a reply. subcomments are the replies loaded so far, subCommentsCount the
 * number the server knows. createdAt is in milliseconds.
 */
public class CommentContent {

    private String id;
    private String parent;
    private String raw_message;
    private long createdAt;
    private int likes;
    private Author author;
    private List<SubComment> subcomments;
    private int subCommentsCount;

    public CommentContent() {
    }

    /**
     * Appends one reply at the end of the loaded replies.
     */
    public void addLastSubcomments(SubComment subComment) {
        if (subcomments == null) {
            subcomments = new ArrayList<>();
        }
        subcomments.add(subComment);
    }

    /**
     * Appends a page of replies at the end, leaving out the ones already loaded (same id).
     */
    public void addLastSubcommentss(List<SubComment> subComments) {
        if (subComments == null) {
            return;
        }
        if (subcomments == null) {
            subcomments = new ArrayList<>();
        }
        for (SubComment subComment : subComments) {
            if (subComment != null && !hasSubcomment(subComment.getId())) {
                subcomments.add(subComment);
            }
        }
    }

    /**
     * Removes the loaded reply with this id; the reply count goes down with it.
     */
    public void removeSubcomments(String subCommentId) {
        if (subcomments == null || subCommentId == null) {
            return;
        }
        Iterator<SubComment> iterator = subcomments.iterator();
        while (iterator.hasNext()) {
            if (subCommentId.equals(iterator.next().getId())) {
                iterator.remove();
                if (subCommentsCount > 0) {
                    subCommentsCount--;
                }
                return;
            }
        }
    }

    private boolean hasSubcomment(String subCommentId) {
        if (subCommentId == null) {
            return false;
        }
        for (SubComment subComment : subcomments) {
            if (subCommentId.equals(subComment.getId())) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getRaw_message() {
        return raw_message;
    }

    public void setRaw_message(String raw_message) {
        this.raw_message = raw_message;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public List<SubComment> getSubcomments() {
        return subcomments;
    }

    public void setSubcomments(List<SubComment> subcomments) {
        this.subcomments = subcomments;
    }

    public int getSubCommentsCount() {
        return subCommentsCount;
    }

    public void setSubCommentsCount(int subCommentsCount) {
        this.subCommentsCount = subCommentsCount;
    }
}
