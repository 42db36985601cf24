package com.telvibex.tmt.bean;

import java.io.Serializable;

/**
 * One system notice of the right drawer. type says what a tap opens: "NOTIFY_USER_PAGE",
 * "NOTIFY_VIDEOS", "NOTIFY_MUSIC" or "NOTIFY_ACTION"; actionArg names the user, work, music or
 * tag/activity. Notices are cached in the database (DBUtils.saveNotifications); _id is the row
 * key given by the database.
 */
public class NotifyModel implements Serializable {

    private long _id;
    private String type;
    private String title;
    private String description;
    private String iconPath;
    private long createDate;
    private ActionArg actionArg;

    public NotifyModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public ActionArg getActionArg() {
        return actionArg;
    }

    public void setActionArg(ActionArg actionArg) {
        this.actionArg = actionArg;
    }

    /**
     * What a notice opens: the id of a user, work or music, or a tag/activity with its name,
     * description and, for an activity, its bigBannerUrl.
     */
    public static class ActionArg implements Serializable {

        private String id;
        private String name;
        private String description;
        private String bigBannerUrl;

        public ActionArg() {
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBigBannerUrl() {
            return bigBannerUrl;
        }

        public void setBigBannerUrl(String bigBannerUrl) {
            this.bigBannerUrl = bigBannerUrl;
        }
    }
}
