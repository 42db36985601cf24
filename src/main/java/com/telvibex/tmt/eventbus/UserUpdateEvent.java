/*
 * Pairs a UserModel with an integer key meant to be TYPE_ADD or TYPE_REMOVE; the constructor does
 * not check the key.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.user.UserModel;

public class UserUpdateEvent {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_REMOVE = 1;

    public int key;
    public UserModel user;

    public UserUpdateEvent(int key, UserModel um) {
        this.key = key;
        this.user = um;
    }
}
