package com.telvibex.tmt.bean;

import java.util.List;

/**
 * A list of system notices (notifyListUrl, and the notify part of the launch sync).
 */
public class NotifyListBean {

    private List<NotifyModel> content;

    public NotifyListBean() {
    }

    public List<NotifyModel> getContent() {
        return content;
    }

    public void setContent(List<NotifyModel> content) {
        this.content = content;
    }
}
