/*
 * Holds the data of the two notification lists in static nested classes. Each page type pairs a
 * list of entries with a last flag, and each entry type keeps plain fields behind getters and
 * setters. The outer class has no state of its own, and the two page types share the same shape.
 * Nothing here checks or copies input: lists are kept and handed back as the same object, and
 * fields never set stay null, false or 0.
 */
package com.telvibex.tmt.bean;

import java.util.List;

/**
 * Holder of the notification-list pages: FansBean (new followers) and CommentLikeBean (likes and
 * comments on the user's works). Each page has content and a last flag.
 */
public class NotifyBean {

    public NotifyBean() {
    }

    /**
     * One page of new followers (fansNotifyUrl).
     */
    public static class FansBean {

        /**
         * Starts false, so a page whose last value is never set reads as not being the final one.
         */
        private boolean last = false;
        /**
         * Null until setContent is called; getContent returns this same list, so changes made
         * through it show up in the page.
         */
        private List<FansBeanContent> content;

        public FansBean() {
        }

        public List<FansBeanContent> getContent() {
            return content;
        }

        public void setContent(List<FansBeanContent> content) {
            this.content = content;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }

        /**
         * A user who followed the current user, when (milliseconds), and whether the current user
         * follows back.
         */
        public static class FansBeanContent {

            /**
             * Stored as given; nothing checks it for null, or for duplicates across a page.
             */
            private String id;
            private String nickName;
            private String headUrl;
            /**
             * Left at 0 when the value is never set.
             */
            private long attentionnDate;
            /**
             * By JavaBeans naming, getIsAttention and setIsAttention make this the property
             * isAttention, not attention.
             */
            private boolean isAttention;

            public FansBeanContent() {
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getHeadUrl() {
                return headUrl;
            }

            public void setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
            }

            public long getAttentionnDate() {
                return attentionnDate;
            }

            public void setAttentionnDate(long attentionnDate) {
                this.attentionnDate = attentionnDate;
            }

            public boolean getIsAttention() {
                return isAttention;
            }

            public void setIsAttention(boolean isAttention) {
                this.isAttention = isAttention;
            }
        }
    }

    /**
     * One page of likes or comments on the current user's works (likeNotifyUrl,
     * commentNotifyUrl).
     */
    public static class CommentLikeBean {

        /**
         * Same default as in FansBean: false until setLast is called, so an unset page reads as
         * not the final one.
         */
        private boolean last = false;
        /**
         * Null until set, and shared with callers of getContent as in FansBean.
         */
        private List<CommentLike> content;

        public CommentLikeBean() {
        }

        public List<CommentLike> getContent() {
            return content;
        }

        public void setContent(List<CommentLike> content) {
            this.content = content;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }

        /**
         * Who liked or commented (userId, nickName, headUrl), when (milliseconds), on which work,
         * and for a comment its text (message).
         */
        public static class CommentLike {

            private String userId;
            private String nickName;
            private String headUrl;
            /**
             * Stays 0 if never set; the setter takes any long, negative values included.
             */
            private long createDate;
            private String worksId;
            private String worksCover;
            /**
             * No check ties message to whether the entry is a like or a comment; any value set is
             * kept as is.
             */
            private String message;

            public CommentLike() {
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getHeadUrl() {
                return headUrl;
            }

            public void setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
            }

            public long getCreateDate() {
                return createDate;
            }

            public void setCreateDate(long createDate) {
                this.createDate = createDate;
            }

            public String getWorksId() {
                return worksId;
            }

            public void setWorksId(String worksId) {
                this.worksId = worksId;
            }

            public String getWorksCover() {
                return worksCover;
            }

            public void setWorksCover(String worksCover) {
                this.worksCover = worksCover;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
