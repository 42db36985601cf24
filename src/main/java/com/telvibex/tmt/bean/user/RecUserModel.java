package com.telvibex.tmt.bean.user;

/**
 * A recommended user (recommendUserInfoUrl), shown with a few preview works in the follow feed's
 * header. It is a UserModel; the preview works come in its previewWorks.
 */
public class RecUserModel extends UserModel {

    public RecUserModel() {
    }
}
