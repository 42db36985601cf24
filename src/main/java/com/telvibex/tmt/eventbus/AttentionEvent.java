/*
 * Carries one follow action from attentionUserId to attentionedUserId and how it was triggered,
 * METHOD_BUTTON or METHOD_PAGE; the constructor stores all three unchecked.
 */
package com.telvibex.tmt.eventbus;

public class AttentionEvent {

    /**
     * 点击按钮
     */
    public static final int METHOD_BUTTON = 1;
    /**
     * 多页面（活动页除外）
     */
    public static final int METHOD_PAGE = 2;

    public String attentionUserId;
    public String attentionedUserId;
    public int method;

    public AttentionEvent(String attentionUserId, String attentionedUserId, int method) {
        this.attentionUserId = attentionUserId;
        this.attentionedUserId = attentionedUserId;
        this.method = method;
    }
}
