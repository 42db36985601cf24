/*
 * Wraps one nickname string, stored exactly as the constructor receives it.
 */
package com.telvibex.tmt.eventbus;

public class NickNameEvent {

    public String nickName;

    public NickNameEvent(String nickName) {
        this.nickName = nickName;
    }
}
