/*
 * Plain holder of three texts with paired getters and setters and no checks, so each getter
 * returns null until its setter has run.
 */
package com.telvibex.tmt.bean.vipHelp;

/**
 * One VIP privilege: icon url, title and a longer description.
 */
public class VipInfo {

    private String icon;
    private String title;
    private String desc;

    public VipInfo() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
