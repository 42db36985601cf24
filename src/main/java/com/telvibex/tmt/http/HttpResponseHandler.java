/*
 * Turns an OkHttp response or failure into a Message and delivers it to overridable
 * onSuccess/onFailure hooks, on the creating thread when that thread has a Looper. handleResponse
 * or handleFailure packs the outcome into an Object array tagged SUCCESS_CODE or FAILURE_CODE.
 * postMessage queues it on the Looper or, without one, dispatches it at once on the calling
 * thread. dispatchMessage then unpacks it into handleSuccess or reportFailure.
 */
package com.telvibex.tmt.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.telvibex.tmt.okhttp.StreamUtils;
import com.bravetra.fine.utils.klog.KLog;

public class HttpResponseHandler {
    protected static final int SUCCESS_CODE = 0x00;
    protected static final int FAILURE_CODE = 0x01;

    private Handler handler;

    /**
     * The Looper is captured here, so the handler must be created on the thread that should
     * receive callbacks; on a thread without a Looper, handler stays null.
     */
    public HttpResponseHandler() {
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    HttpResponseHandler.this.dispatchMessage(msg);
                }
            };
        }
    }

    public void onSuccess(String content) {
    }

    /**
     * The defaults fall through from three arguments to two to one, so a subclass that overrides
     * any one of these still receives the call.
     */
    public void onSuccess(int statusCode, Headers headers, String content) {
        onSuccess(statusCode, content);
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Request request, IOException e) {
    }

    /**
     * The body is read once and, if that throws, read again with the flag false. res stays null
     * only when both reads throw, and then the second exception is posted with the request and the
     * body.
     */
    void handleResponse(Request request, Response response) {
        String res = null;
        IOException excep = null;
        try {
            res = StreamUtils.readStream2String(response.body().byteStream());
        } catch (IOException e) {
            try {
                res = StreamUtils.readStream2String(response.body().byteStream(), false);
            } catch (IOException e1) {
                excep = e1;
            }
        }

        if (res != null) {
            postMessage(createMessage(HttpResponseHandler.SUCCESS_CODE, new Object[] { new Integer(response.code()), response.headers(), res }));
        } else {
            postMessage(createMessage(HttpResponseHandler.FAILURE_CODE, new Object[] { excep, request, response.body() }));
        }
    }

    protected void handleFailure(Request request, IOException e) {
        postMessage(createMessage(HttpResponseHandler.FAILURE_CODE, new Object[] { e, request }));
    }

    protected void handleSuccess(int statusCode, Headers headers, String responseBody) {

        KLog.v("duanqianqian", "响应:" + responseBody);

        onSuccess(statusCode, headers, responseBody);
    }

    protected void reportFailure(Request request, IOException e) {
        String url = "";
        if (request != null && request.url() != null) {
            url = request.url().toString();
        }
        KLog.e("duanqianqian", "网络异常了:" + url, e);
        onFailure(request, e);
    }

    /**
     * A success array holds the code, headers and body. A failure array holds the exception and
     * request, plus the response body when reading it failed, and the length check tells these
     * apart.
     */
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
        case HttpResponseHandler.SUCCESS_CODE:
            Object[] response = (Object[]) msg.obj;
            handleSuccess(((Integer) response[0]).intValue(), (Headers) response[1], (String) response[2]);
            break;
        case HttpResponseHandler.FAILURE_CODE:
            response = (Object[]) msg.obj;
            if (response.length > 2) {
                KLog.e("duanqianqian", "网络异常了:" + ((ResponseBody)response[2]).toString());
            }
            reportFailure((Request) response[1], (IOException) response[0]);
            break;
        default:
            break;
        }
    }

    protected void postMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    /**
     * With a Handler the message is obtained from it so its target is set; otherwise a bare pooled
     * message is filled in for direct dispatch.
     */
    protected Message createMessage(int responseMessage, Object response) {
        Message msg;
        if (handler != null) {
            msg = handler.obtainMessage(responseMessage, response);
        } else {
            msg = Message.obtain();
            msg.what = responseMessage;
            msg.obj = response;
        }
        return msg;
    }
}
