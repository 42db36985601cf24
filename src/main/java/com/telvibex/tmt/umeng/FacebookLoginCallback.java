/*
 * Receives Facebook login results: token and identity on success, numeric status codes otherwise.
 */
package com.telvibex.tmt.umeng;

public interface FacebookLoginCallback {

    /**
     * token和facebook id能在服务端验证实现一次登录
     *
     * @param accessToken 实现登录的token
     */
    void onFacebookLogin(String accessToken, String uid, String nickName, String avatar, boolean isCancel);

    void onStatusChange(int status, Object obj);
}
