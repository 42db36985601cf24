/*
 * Carries the entries of a server sticker list in one field; content stays null until setContent
 * is called.
 */
package com.telvibex.tmt.shortvideo.edit.paster.bean;

import java.util.List;

/**
 * The sticker list from the server (sdkFilterListUrl).
 */
public class PasterPage {

    private List<PasterInfo> content;

    public PasterPage() {
    }

    public List<PasterInfo> getContent() {
        return content;
    }

    public void setContent(List<PasterInfo> content) {
        this.content = content;
    }
}
