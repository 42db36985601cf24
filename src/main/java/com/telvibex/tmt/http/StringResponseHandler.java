/*
 * Overrides handleResponse to read the body once, passing false, with no retry. A read failure is
 * posted with the exception, request and body, so dispatchMessage also logs the body before
 * reporting the failure.
 */
package com.telvibex.tmt.http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import com.telvibex.tmt.okhttp.StreamUtils;

public class StringResponseHandler extends HttpResponseHandler {

    @Override
    protected void handleResponse(Request request, Response response) {
        try {
            postMessage(createMessage(HttpResponseHandler.SUCCESS_CODE, new Object[] { new Integer(response.code()), response.headers(), StreamUtils.readStream2String(response.body().byteStream(), false) }));
        } catch (IOException e) {
            postMessage(createMessage(HttpResponseHandler.FAILURE_CODE, new Object[] { e, request, response.body() }));
        }
    }
}
