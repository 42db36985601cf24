/*
 * Uploads files to S3 with short-lived session credentials that a server issues and that are
 * persisted in SharedPreferences through UploadPreferences. The public request methods put their
 * files into a list and pass it to dispatchUpload. That method either uploads at once or first
 * fetches and stores new credentials, then picks a single-file or a video upload by directory.
 * Uploads run on the shared executor, each getting its AmazonS3Client through obtainClient, and
 * results reach the listener through mainHandler. The cached s3Client is the shared state: storing
 * new credentials or wiping clears it, so the next upload builds a client from the stored
 * credentials.
 */
package com.telvibex.tmt.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSONObject;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.concurrent.ExecutorHolder;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpCallback;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class S3Uploader {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so a thread that sees it
     * non-null also sees its constructed fields.
     */
    private static volatile S3Uploader instance = null;

    /**
     * Built from the stored credentials; null means it must be rebuilt, and clearCredentials sets
     * it to null whenever the stored credentials change.
     */
    private volatile AmazonS3Client s3Client = null;
    private SharedPreferences preferences = null;
    private Context appContext = null;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance; the listener callbacks run there.
     */
    private Handler mainHandler = new Handler();

    private S3Uploader(Context context) {
        appContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context is kept, and later calls return the same instance.
     */
    public static S3Uploader getInstance(Context aAppContext) {
        if (null == S3Uploader.instance) {
            synchronized (S3Uploader.class) {
                if (null == S3Uploader.instance) {
                    S3Uploader.instance = new S3Uploader(aAppContext);
                }
            }
        }

        // Runs on every call; it makes a network request only when stored credentials are expired
        // or absent, and it does not wait for the answer.
        instance.refreshCredentials();

        return instance;
    }

    /**
     * Builds a client only when none is cached, so repeated calls reuse one client until
     * clearCredentials. When the endpoint preference is blank the client keeps the region's
     * endpoint; otherwise it targets that endpoint with path-style access.
     */
    public void validateCredentials() {
        if (null == s3Client) {
            AWSCredentials credentials = UploadPreferences.getCredentialsFromSharedPreferences(preferences);
            AmazonS3Client client = new AmazonS3Client(credentials);
            client.setRegion(Region.getRegion(UploadPreferences.REGION));
            String endpoint = UploadPreferences.getEndpoint(preferences);
            if (!StringUtils.isBlank(endpoint)) {
                client.setEndpoint(endpoint);
                client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            // Set up before it is shared: a credentials refresh on another thread may clear the field.
            s3Client = client;
        }
    }

    public void clearCredentials() {
        s3Client = null;
    }

    /**
     * Loops because another thread can clear s3Client between validateCredentials and the read;
     * each pass rebuilds from the stored credentials until a non-null client is seen. In this file
     * it is only called inside executor tasks.
     */
    private AmazonS3Client obtainClient() {
        AmazonS3Client client;
        do {
            validateCredentials();
            client = s3Client;
        } while (null == client);
        return client;
    }

    /**
     * Returns true only when the app token check passes and the user is logged in. A failed token
     * check also shows a no-network toast, while a failed login check returns false with no
     * message here.
     */
    public static boolean checkUploadEnv(Context context) {

        boolean bool = false;

        if (!AppTokenManager.checkApptoken(context, true)) {
            ToastUtils.showMessage(context, R.string.toast_not_network);
        } else if (!LoginChecker.checkLogin(context)) {

        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * Resets both stored upload status flags to idle; it does not touch credentials or the cached
     * client.
     */
    public void resetPublish() {
        UploadPreferences.setVideoUploadStatus(preferences, UploadPreferences.UPLOAD_STATUS_IDLE);
        UploadPreferences.setCoverUploadStatus(preferences, UploadPreferences.UPLOAD_STATUS_IDLE);
    }

    /**
     * Removes the stored credentials and drops the cached client, so the next upload needs fresh
     * credentials from the server.
     */
    public void wipe() {
        UploadPreferences.wipe(preferences);
        clearCredentials();
    }

    /**
     * Passed as the first argument to StatusListener.onStatusChange; the server response codes
     * 20001 and 20002 are reported separately, as 1 and 2.
     */
    public interface UploadStatusCodes {
        int STATUS_CREDENTIALS_FAILED = 1104;
        int STATUS_UPLOAD_DONE = 1105;
        int STATUS_UPLOAD_ERROR = 1106;
    }

    //路由分发，直接为获取AWS凭证，再根据参数，分发上传文件
    public void requestUploadHeadFile(int requestCode, File file, StatusListener listener) {
        dispatchSingleFile(requestCode, file, UploadPreferences.DIR_HEAD, listener);
    }

    public void requestUploadCoverFile(int requestCode, File file, StatusListener listener) {
        dispatchSingleFile(requestCode, file, UploadPreferences.DIR_COVER, listener);
    }

    /**
     * The list is read by index: the first file is paired with VIDEO_FILE_NAME and the second with
     * COVER_FILE_NAME, so it needs at least two files.
     */
    public void requestUploadVideo(int requestCode, List<File> files, StatusListener listener) {
        dispatchUpload(requestCode, files, UploadPreferences.DIR_WORKS, listener);
    }

    //开局检测Credentials，过期则重新获取
    private void refreshCredentials() {
        if (UploadPreferences.areCredentialsExpired(preferences)) {
            Map<String, String> params = new HashMap<>(2);
            params.put("appToken", UserUtils.getAppToken());
            params.put("authToken", UserUtils.getAuthToken());
            params.put("authUserId", UserUtils.getAuthUserId());
            HttpUtils.getRequestData(true, ApiParams.awsTokenUrl, appContext, params, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, final String response) {
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject js = JSONObject.parseObject(response);
                        String code = js.getString("code");
                        if (null != code) {
                            if ("20001".equals(code)) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppTokenManager.resetApptoken(appContext);
                                    }
                                });
                            } else if ("20002".equals(code)) {

                            } else if ("200".equals(code)) {
                                try {
                                    String data = js.getString("data");
                                    String s3Data = PayloadUnwrapper.unwrap(data, UserUtils.getAuthUserId());
                                    JSONObject s3Json = JSONObject.parseObject(s3Data);
                                    // Credentials are stored only when all four keys are present
                                    // and non-null; otherwise nothing changes.
                                    if (s3Json.containsKey("accessKey") && s3Json.containsKey("secretKey")
                                            && s3Json.containsKey("securityToken") && s3Json.containsKey("expirationDate")) {
                                        String accessKey = s3Json.getString("accessKey");
                                        String secretKey = s3Json.getString("secretKey");
                                        String securityToken = s3Json.getString("securityToken");
                                        String expiredDate = s3Json.getString("expirationDate");
                                        if (null != accessKey && null != secretKey && null != securityToken && null != expiredDate) {
                                            UploadPreferences.storeCredentialsInSharedPreferences(preferences, accessKey, secretKey, securityToken, expiredDate);
                                            // Makes obtainClient build a new client from the
                                            // credentials just stored.
                                            clearCredentials();
                                        }
                                    }
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    KLog.e("S3Upload", e);
                }
            });
        }
    }

    //凭证有效直接上传，否则先重新获取
    private void dispatchUpload(final int requestCode, final List<File> files, final String dir, final StatusListener listener) {
        // This is also true when no credentials were ever stored, since areCredentialsExpired
        // returns true when no expiry exists.
        if (UploadPreferences.areCredentialsExpired(preferences)) {
            //清除旧凭证
            wipe();
            fetchCredentialsThenUpload(requestCode, files, dir, listener);
        } else {
            // Head and cover upload only the first file to the resource bucket, and works uploads
            // the list under a per-upload prefix. Any other directory, such as DIR_CONTACT,
            // uploads nothing and calls no listener.
            if (UploadPreferences.DIR_HEAD.equals(dir) || UploadPreferences.DIR_COVER.equals(dir)) {
                uploadNormalFile(files.get(0), dir, listener);
            } else if (UploadPreferences.DIR_WORKS.equals(dir)) {
                // The prefix is works/userId/millis; for user 42 at t = 1234 it is
                // "works/42/1234", so each video upload gets its own prefix.
                long t = System.currentTimeMillis();
                uploadVideoFile(files, dir + "/" + UserUtils.getAuthUserId() + "/" + t, listener);
            }
        }
    }

    //再次获取
    private void fetchCredentialsThenUpload(final int requestCode, final List<File> files, final String dir, final StatusListener listener) {
        Map<String, String> params = new HashMap<>(2);
        params.put("appToken", UserUtils.getAppToken());
        params.put("authToken", UserUtils.getAuthToken());
        params.put("authUserId", UserUtils.getAuthUserId());
        HttpUtils.getRequestData(true, ApiParams.awsTokenUrl, appContext, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, final String response) {
                if (!StringUtils.isEmpty(response)) {
                    JSONObject js = JSONObject.parseObject(response);
                    String code = js.getString("code");
                    if (null != code) {
                        // Code 20001 reports status 1 and 20002 reports status 2 with the request
                        // code, on mainHandler's thread. Code 200 stores the credentials and
                        // uploads, and any other non-null code reports STATUS_CREDENTIALS_FAILED.
                        // An empty response or a missing code calls no listener.
                        if ("20001".equals(code)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStatusChange(1, requestCode);
                                }
                            });
                        } else if ("20002".equals(code)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onStatusChange(2, requestCode);
                                }
                            });
                        } else if ("200".equals(code)) {
                            storeCredentialsAndUpload(js, requestCode, files, dir, listener);
                        } else {
                            notifyUploadFailed(requestCode, listener);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure is logged and then reported as STATUS_CREDENTIALS_FAILED, the
                // same as an unknown response code.
                KLog.e("S3Upload", e);
                notifyUploadFailed(requestCode, listener);
            }
        });
    }

    /**
     * Reads each credential key on its own, unlike the combined check in refreshCredentials, then
     * starts the upload with the new credentials.
     */
    private void storeCredentialsAndUpload(JSONObject js, final int requestCode, final List<File> files, final String dir, final StatusListener listener) {
        String data = js.getString("data");
        try {
            String s3Data = PayloadUnwrapper.unwrap(data, UserUtils.getAuthUserId());
            JSONObject s3Json = JSONObject.parseObject(s3Data);
            String accessKey = null;
            String secretKey = null;
            String securityToken = null;
            String expiredDate = null;
            if (s3Json.containsKey("accessKey")) {
                accessKey = s3Json.getString("accessKey");
            }
            if (s3Json.containsKey("secretKey")) {
                secretKey = s3Json.getString("secretKey");
            }
            if (s3Json.containsKey("securityToken")) {
                securityToken = s3Json.getString("securityToken");
            }
            if (s3Json.containsKey("expirationDate")) {
                expiredDate = s3Json.getString("expirationDate");
            }
            // If any of the four fields is missing, nothing is uploaded and no listener is called.
            // When unwrapping or parsing throws, STATUS_CREDENTIALS_FAILED is reported.
            if (null != accessKey && null != secretKey && null != securityToken && null != expiredDate) {
                UploadPreferences.storeCredentialsInSharedPreferences(preferences, accessKey, secretKey, securityToken, expiredDate);
                // Clearing before the upload makes it build its client from the credentials just
                // stored, not from one cached before they were stored.
                clearCredentials();
                // Mirrors the directory choice in dispatchUpload; a directory added there needs
                // the same branch here.
                if (UploadPreferences.DIR_HEAD.equals(dir) || UploadPreferences.DIR_COVER.equals(dir)) {
                    uploadNormalFile(files.get(0), dir, listener);
                } else if (UploadPreferences.DIR_WORKS.equals(dir)) {
                    long t = System.currentTimeMillis();
                    uploadVideoFile(files, dir + "/" + UserUtils.getAuthUserId() + "/" + t, listener);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            notifyUploadFailed(requestCode, listener);
        }

    }

    /**
     * The request code is passed with STATUS_CREDENTIALS_FAILED so the caller can tell which
     * request failed; it is delivered on mainHandler's thread.
     */
    private void notifyUploadFailed(final int requestCode, final StatusListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChange(UploadStatusCodes.STATUS_CREDENTIALS_FAILED, requestCode);
            }
        });
    }

    /**
     * Wraps one file in a list so head and cover uploads share dispatchUpload with video uploads;
     * the upload reads it back at index 0.
     */
    private void dispatchSingleFile(int requestCode, File file, String dir, StatusListener listener) {
        List<File> files = new ArrayList<>();
        files.add(file);
        dispatchUpload(requestCode, files, dir, listener);
    }

    //上传单文件至head和cover 普通资源
    public void uploadNormalFile(final File file, final String dir, final StatusListener listener) {
        // Runs on the shared executor because building the client and uploading do network work,
        // and obtainClient may loop here until a client is available.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final AmazonS3Client client = obtainClient();

                final String fileName = S3ObjectUploader.createUserFileObjectForBucket(client, UserUtils.getAuthUserId(), UploadPreferences.RES_BUCKET, file, dir);

                // A null name is reported as STATUS_UPLOAD_ERROR; any other name is reported with
                // STATUS_UPLOAD_DONE.
                if (null != fileName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_DONE, fileName);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_ERROR);
                        }
                    });
                }
            }
        });
    }


    //上传多文件至video
    public void uploadVideoFile(final List<File> files, final String dir, final StatusListener listener) {
        // Delegates to uploadVideoFileNew; uploadVideoFileOld is not called from this file.
        uploadVideoFileNew(files, dir, listener);
    }

    public void uploadVideoFileOld(final List<File> files, final String dir, final StatusListener listener) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final AmazonS3Client client = obtainClient();

                // This variant reports the names returned by createVideoFileObjectForBucket and
                // reads the files at index 0 and 1.
                final String[] fileNames = S3ObjectUploader.createVideoFileObjectForBucket(client, UploadPreferences.VIDEO_BUCKET, dir, files.get(0), files.get(1), UploadPreferences.VIDEO_FILE_NAME, UploadPreferences.COVER_FILE_NAME);

                if (null != fileNames) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_DONE, fileNames);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_ERROR);
                        }
                    });
                }
            }
        });
    }

    public void uploadVideoFileNew(final List<File> files, final String dir, final StatusListener listener) {
        // The reported names are built here from dir, not taken from the upload call. For dir
        // "works/42/1234" the listener gets "works/42/1234/bbc" and "works/42/1234/cover.jpg", and
        // the upload's returned name is only checked for null.
        final String[] fileNames = {dir + "/bbc", dir + "/cover.jpg"};
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final AmazonS3Client client = obtainClient();

                final String fileName = S3ObjectUploader.createVideoCoverFileObjectForBucket(client, UploadPreferences.VIDEO_BUCKET, dir, files.get(0), files.get(1), UploadPreferences.VIDEO_FILE_NAME, UploadPreferences.COVER_FILE_NAME);

                if (null != fileName) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_DONE, fileNames);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStatusChange(UploadStatusCodes.STATUS_UPLOAD_ERROR);
                        }
                    });
                }
            }
        });
    }

    public static boolean isLoggedIn() {
        return UserUtils.isLogin();
    }

    public interface UploadResultListener {
        void onSuccess();

        void onFail();
    }
}
