/*
 * Sends form-encoded or multipart POST requests through one of two lazily built, statically cached
 * OkHttp clients, and hands each outcome to a response handler or a plain callback. Each sender
 * first checks connectivity and a non-empty URL. It then turns the parameter map into a body: a
 * plain query string, or a JSON object encrypted with the user's DES key. The request is enqueued
 * asynchronously. HttpResponseHandler variants move results to their own thread, while the
 * HttpCallback variant is called straight from OkHttp's thread.
 */
package com.telvibex.tmt.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telvibex.tmt.App;
import com.telvibex.tmt.utils.DesUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.okhttp.StreamUtils;
import com.bravetra.fine.utils.klog.KLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Connecting时间 单位：秒
     */
    private static final int CONNECT_TIMEOUT_SECONDS = 10;

    /**
     * 写数据时间 单位：秒
     */
    private static final int WRITE_TIMEOUT_SECONDS = 60;

    /**
     * 读数据时间 单位：秒
     */
    private static final int READ_TIMEOUT_SECONDS = 60;

    /**
     * 每个域名最大的连接数
     */
    private static final int MAX_REQUESTS_PER_HOST = 10;

    /**
     * Charset for URL-encoding parameter values and encrypted output.
     */
    private static final String CHARSET = "UTF-8";
    /**
     * httpclient 针对https使用assets中的证书进行验证
     */
    private static OkHttpClient secureClient;

    /**
     * httpclient 不额外配置证书
     */
    private static OkHttpClient plainClient;

    /**
     * Form content type for post and getRequestData bodies; postFile builds a multipart body
     * instead.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded;");

    private static String TAG = "HttpUtils";

    /**
     * Each flavour of client is built on its first request and reused afterwards, so its timeouts,
     * trust setup and per-host limit of 10 are fixed at first use.
     */
    public static OkHttpClient getClient(Context context, boolean checkCertificate) {
        OkHttpClient client;
        OkHttpClient.Builder builder;
        if (checkCertificate) {
            if (secureClient == null) {
                builder = new OkHttpClient.Builder();
                builder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                builder.writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);

                // Loads one X.509 certificate from the app's assets into a fresh empty keystore,
                // so a trust manager built from that store anchors trust on that certificate
                // alone.
                try {
                    InputStream is = context.getAssets().open("bbclip.crt");
                    X509Certificate cert;
                    try {
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        cert = (X509Certificate) cf.generateCertificate(is);
                    } finally {
                        is.close();
                    }
                    new KeyStore.TrustedCertificateEntry(cert);
                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null);
                    keyStore.setCertificateEntry("bbclip_ca", cert);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory
                            .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    // The custom socket factory is installed only when the factory yields exactly
                    // one X509TrustManager; otherwise the builder keeps its default trust.
                    if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                        X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                        sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                    }
                    // Strict hostname checking is set only if every earlier step in this try
                    // succeeded.
                    builder.hostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                secureClient = builder.build();
                // The limit is set on the built client's dispatcher, which that client keeps using
                // for enqueued calls, so setting it after build still applies.
                secureClient.dispatcher().setMaxRequestsPerHost(MAX_REQUESTS_PER_HOST);
            }
            client = secureClient;
        } else {
            // The plain client has the same timeouts and per-host limit but platform default
            // trust.
            if (plainClient == null) {
                builder = new OkHttpClient.Builder();
                builder.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                builder.writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                plainClient = builder.build();
                plainClient.dispatcher().setMaxRequestsPerHost(MAX_REQUESTS_PER_HOST);
            }
            client = plainClient;
        }
        return client;
    }


    /**
     * 判断是否有网络
     *
     * @param context 上下文信息
     * @return 有网络返回true，否则返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context falls back to the application context. Any exception, including a missing
        // service, yields false instead of propagating.
        boolean isAvailable = false;
        try {
            final Context ctx = context == null ? App.getApp() : context;
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The network must be both available and connected, so one that is still connecting
            // counts as absent here, unlike in the two checks below.
            isAvailable = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        } catch (Exception e) {
            KLog.v("ConnectivityManager", e.getMessage());
        }
        return isAvailable;
    }

    public static boolean isMobileDataEnable(Context context){
        final Context ctx = context == null ? App.getApp() : context;
        ConnectivityManager mobileConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This check has no try/catch, so an exception from the system service reaches the caller;
        // a connecting mobile network counts as enabled.
        NetworkInfo mobileInfo = mobileConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo != null && mobileInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiDataEnable(Context context){
        final Context ctx = context == null ? App.getApp() : context;
        ConnectivityManager mobileConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = mobileConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    }


    /**
     * 以POST方式发送请求数据
     *
     * @param checkCertificate  是否验证证书
     * @param context           the specific Context object
     * @param url    url地址
     * @param parameters  参数
     * @param handler   请求后的回调
     * @return Call
     */
    public static Call post(boolean checkCertificate, Context context, String url, Map<String, String> parameters, final HttpResponseHandler handler) {
        Call call = null;
        // Both early exits call handleFailure with a null request and null exception, which
        // reaches onFailure(null, null) through the handler. They return null instead of a Call.
        if (!isNetworkAvailable(context)) {
            handler.handleFailure(null, null);
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            handler.handleFailure(null, null);
            return null;
        }

        // With null or empty parameters, the body is an empty form and nothing is logged.
        String enumString = "";
        if (null != parameters && parameters.size() > 0) {
            // A security interface gets a single arg field holding encrypted JSON; other URLs get
            // key=value pairs.
            if (ApiParams.isSecurityInterface(url)) {
                enumString = mapToEncryptString(UserUtils.getDesKey(), parameters);
            } else {
                enumString = mapToQueryString(parameters);
            }
            KLog.e("duanqianqian", url + "?" + enumString);
        }
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, enumString);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept-Encoding", "gzip")
                .build();

        call = getClient(context, checkCertificate).newCall(request);
        // Both callbacks run on an OkHttp worker thread, and the handler decides whether to move
        // the result to its Looper thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                KLog.e("duanqianqian", "onResponse");

                handler.handleResponse(call.request(), response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e("duanqianqian", "onFailure");
                handler.handleFailure(call.request(), e);
            }
        });

        // The caller can cancel the request through the returned Call.
        return call;
    }

    /**
     * Joins entries, in the map's iteration order, as key=value pairs separated by &. Values are
     * URL-encoded, keys are not, and the final & is stripped; an empty map gives "". Under
     * paster_resType a comma list becomes repeated resType pairs: "a,b" gives
     * "paster_resType=a&resType=b". Because split drops trailing empty pieces, "a," gives just
     * "paster_resType=a".
     */
    public static String mapToQueryString(Map<String, String> map) {
        StringBuilder string = new StringBuilder();
        String retRes = "";
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                string.append(entry.getKey()).append("=");
                String value = entry.getValue();
                //逗号分隔的多个值拆成多个resType参数
                if (entry.getKey().equals("paster_resType")) {
                    String enckey = "resType";
                    if (value.contains(",")) {
                        String[] valueArray = value.split(",");
                        for (int j = 0; j < valueArray.length; j++) {
                            string.append(URLEncoder.encode(valueArray[j], CHARSET)).append("&");
                            if (j < (valueArray.length - 1)) {
                                string.append(enckey).append("=");
                            }
                        }
                    } else {
                        string.append(URLEncoder.encode(value, CHARSET)).append("&");
                    }
                } else {
                    string.append(URLEncoder.encode(value, CHARSET)).append("&");
                }
            }

            if (string.length() > 0) {
                retRes = string.substring(0, string.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retRes;
    }

    /**
     * Packs every entry into one JSON object and encrypts its bytes through DesUtils.encryptDes,
     * passing 0 as the last argument. The result is URL-encoded into the single form field arg. On
     * an exception, the trace is printed and whatever the builder holds is returned.
     */
    public static String mapToEncryptString(String key, Map<String, String> map) {
        StringBuilder string = new StringBuilder();
        JSONObject jsonObject = new JSONObject();


        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                jsonObject.put(entry.getKey(), value);
            }

            string.append("arg=").append(URLEncoder.encode(DesUtils.encryptDes(key, jsonObject.toString().getBytes(), 0), CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string.toString();
    }

    /**
     * Uses the same JSON packing as mapToEncryptString, but passes 2 to encryptDes and returns the
     * encrypted text without arg= or URL encoding, as postFile puts it in its own multipart field.
     */
    public static String mapToEncrypt(String key, Map<String, String> map) {
        StringBuilder string = new StringBuilder();
        JSONObject jsonObject = new JSONObject();

        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();

                jsonObject.put(entry.getKey(), value);
            }

            string.append(DesUtils.encryptDes(key, jsonObject.toString().getBytes(), 2));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string.toString();
    }

    /**
     * Delegates to post unchanged and returns its Call, or null on an early exit.
     */
    public static Call getRequestData(boolean checkCertificate, String path, Context context, Map<String, String> params, HttpResponseHandler httpResponseHandler) {
        return post(checkCertificate, context, path, params, httpResponseHandler);
    }

    /**
     * This variant reports to an HttpCallback directly on OkHttp's thread. Its early exits pass a
     * NoNetworkException or NoUrlException instead of nulls. It returns nothing, so the caller has
     * no Call to cancel.
     */
    public static void getRequestData(boolean checkCertificate, String path, Context context, Map<String, String> params, final HttpCallback httpResponse) {
        if (!isNetworkAvailable(context)) {
            httpResponse.onFailure(new NoNetworkException());
            return;
        }

        if (TextUtils.isEmpty(path)) {
            httpResponse.onFailure(new NoUrlException());
            return;
        }
        String enumString = "";

        if (null != params && params.size() > 0) {
            if (ApiParams.isSecurityInterface(path)) {
                enumString = mapToEncryptString(UserUtils.getDesKey(), params);
            } else {
                enumString = mapToQueryString(params);
            }
            KLog.e("duanqianqian", path + "?" + enumString);
        }
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, enumString);
        Request request = new Request.Builder()
                .url(path)
                .post(body)
                .addHeader("Accept-Encoding", "gzip")
                .build();

        getClient(context, checkCertificate).newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // onSuccess fires for every status code, including error codes; only a failure
                    // to read the body becomes onFailure.
                    httpResponse.onSuccess(response.code(), StreamUtils.readStream2String(response.body().byteStream()));
                } catch (IOException e) {
                    httpResponse.onFailure(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                httpResponse.onFailure(e);
            }
        });
    }

    /**
     * 以POST方式发送包含文件的请求
     *
     * @param checkCertificate 是否验证证书
     * @param context  上下文信息
     * @param url     url地址
     * @param parameters      参数
     * @param file     上传的文件
     * @param handler  请求后的回调
     * @return Call
     */
    public static Call postFile(boolean checkCertificate, Context context, String url, Map<String, String> parameters, File file, final StringResponseHandler handler) {

        // Unlike post, this always encrypts the parameters with mapToEncrypt whatever the URL, and
        // always adds the arg part, even when it is empty. No gzip header is sent.
        Call call = null;

        if (!isNetworkAvailable(context)) {
            handler.handleFailure(null, null);
            return call;
        }

        if (TextUtils.isEmpty(url)) {
            handler.handleFailure(null, null);
            return call;
        }

        String enumString = "";
        if (null != parameters && parameters.size() > 0) {
            enumString = mapToEncrypt(UserUtils.getDesKey(), parameters);
        }
        // The MIME type comes from the file's extension; an unknown extension leaves the file part
        // without a content type.
        String fileExtension = getFileExtension(file.getName());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(fileExtension);

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("ufile", file.getName(), RequestBody.create(type == null ? null : MediaType.parse(type), file));
        requestBody.addFormDataPart("arg", enumString);
        KLog.i("shibin", "HttpUtils.postFile: ====" + enumString);
        RequestBody body = requestBody.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        call = getClient(context, checkCertificate).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                KLog.e("duanqianqian", "onResponse");

                // For a StringResponseHandler, handleResponse is the override that reads the body
                // once with the false flag.
                handler.handleResponse(call.request(), response);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e("duanqianqian", "onFailure");
                handler.handleFailure(call.request(), e);
            }
        });

        return call;
    }


    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot comes first:
     * "a.tar.gz" gives "gz", while ".profile" and "notes" give "".
     */
    private static String getFileExtension(String fileName) {
        String end = "";

        int len = fileName.lastIndexOf(".");
        if (len > 0) {
            end = fileName.substring(len + 1);
        }
        return end;
    }


}
