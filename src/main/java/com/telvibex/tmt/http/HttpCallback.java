/*
 * Callback that receives either a status code with the body text, or an exception.
 */
package com.telvibex.tmt.http;

public interface HttpCallback {
    void onSuccess(int statusCode, String content);
    void onFailure(Exception exception);
}
