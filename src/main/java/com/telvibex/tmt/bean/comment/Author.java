package com.telvibex.tmt.bean.comment;

/**
 * The writer of a comment, or the user a reply answers. An anonymous (guest) author has no
 * profile to open. commentAvatar.cache is the cached head image, profileUrl the fallback.
 */
public class Author {

    private String id;
    private String name;
    private String profileUrl;
    private boolean anonymous;
    private CommentAvatar commentAvatar;

    public Author() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public CommentAvatar getCommentAvatar() {
        return commentAvatar;
    }

    public void setCommentAvatar(CommentAvatar commentAvatar) {
        this.commentAvatar = commentAvatar;
    }

    public static class CommentAvatar {

        private String cache;

        public CommentAvatar() {
        }

        public String getCache() {
            return cache;
        }

        public void setCache(String cache) {
            this.cache = cache;
        }
    }
}
