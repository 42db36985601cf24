/*
 * Wraps one UserModel, stored in the public user field as given.
 */
package com.telvibex.tmt.eventbus;

import com.telvibex.tmt.bean.user.UserModel;

public class UserEvent {

    public UserModel user;

    public UserEvent(UserModel userModel) {
        user = userModel;
    }
}
