/*
 * Carries two independent flags for the message red dot; the constructor overwrites both false
 * defaults, so every event sets each flag explicitly.
 */
package com.telvibex.tmt.eventbus;

public class MessageChangedEvent {
    //拉取到新消息 设置消息红点为true
    public boolean newMessageChanged = false;

    //新消息被全部阅读 设置消息红点为false
    public boolean readMessageChanged = false;

    public MessageChangedEvent(boolean hasNewMessageChanged, boolean hasReadMessageChanged) {
        this.newMessageChanged = hasNewMessageChanged;
        this.readMessageChanged = hasReadMessageChanged;
    }
}
