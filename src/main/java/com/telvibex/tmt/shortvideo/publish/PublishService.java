/*
 * Runs one recording's publish in three stages: wait until the generated video, the cover and the
 * publish parameters are ready, upload both files through S3Uploader, then post a save request to
 * the backend. The flags videoState, coverState and paramsReady are set by publish or quickPublish
 * and by the VideoEditWrapper generation callbacks, and each of these then calls dispatchPublish,
 * which starts the upload only when all three are done. Uploader and HTTP results arrive as status
 * codes in onStatusChange, which moves publishState between pending, uploaded and saved. Listeners
 * are notified through a Handler, and success or failure also removes this service from
 * PublishManager and VideoEditWrapper.
 */
package com.telvibex.tmt.shortvideo.publish;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.SelectedWorkEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.shortvideo.VideoEditWrapper;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.upload.S3Uploader;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传服务
 */
public class PublishService
        implements StatusListener,
        VideoEditWrapper.GenerateCoverCallback,
        VideoEditWrapper.GenerateVideoCallback {

    /**
     * Values of publishState: pending means the files still have to be uploaded, uploaded means
     * only the save request remains, and saved means the work is published.
     */
    protected static final int STATE_PENDING = 0;
    protected static final int STATE_UPLOADED = 2;
    protected static final int STATE_SAVED = 3;

    /**
     * Values shared by videoState, coverState and paramsReady.
     */
    private static final int STEP_NONE = 0;
    private static final int STEP_DONE = 1;
    private static final int STEP_ERROR = 2;

    private long recordTime;
    private int publishState;
    private int recordType;
    private float ratio;

    private String workVideoPath;
    private String workCoverPath;
    private String recordCoverPath;
    private String description;
    private String musicId;
    private String joinerVideoId;
    private String joinerSourceId;
    private String joinerSourcePath;

    private int coverState = STEP_NONE;
    private int videoState = STEP_NONE;
    private int paramsReady = STEP_NONE;
    private String uploadedVideoName;//视频上传成功后的名称
    private String uploadedCoverName;//封面上传成功后的名称

    private S3Uploader uploader;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the service, so
     * construction needs a thread with a Looper, and every posted notification runs there.
     */
    private Handler handler = new Handler();
    /**
     * addPublishListener keeps each listener in this list at most once.
     */
    private List<PublishListener> listeners = new ArrayList<>();

    /**
     * Set only by stop and never cleared; it blocks dispatchPublish but not the status handling of
     * an upload already under way.
     */
    private boolean stopped = false;

    public PublishService(Context context, long recordTime, boolean listenGenerate) {
        this.recordTime = recordTime;
        this.uploader = S3Uploader.getInstance(context);
        // Registers with VideoEditWrapper under recordTime so this service hears when video and
        // cover generation ends; PublishManager's own calls pass false.
        if (listenGenerate) {
            registerGenerateCallbacks();
            setGenerateCoverListener();
        }
    }

    public void stop() {
        stopped = true;
    }

    public int getPublishStatus() {
        return publishState;
    }

    /**
     * Each notify method posts to the handler, so listeners run on the handler's thread after the
     * current call returns.
     */
    private void notifyPublishBegin() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onPublishBegin(recordTime);
                }
            }
        });
    }

    private void notifyPublishing() {
        // Detaching from VideoEditWrapper as the upload begins keeps later generation callbacks
        // for this recordTime from reaching this service and dispatching again.
        removeVideoAndCoverListener();
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onPublishing(
                            recordType,
                            recordTime,
                            workVideoPath,
                            workCoverPath,
                            description,
                            ratio,
                            musicId,
                            joinerVideoId,
                            joinerSourceId,
                            joinerSourcePath);
                }
            }
        });
    }

    private void notifyPublishFail() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onPublishFail(recordTime);
                }

                // Cleanup runs inside the posted task, after every listener has seen the failure;
                // after that PublishManager no longer holds this service.
                PublishManager.getInstance().clear(recordTime);
                VideoEditWrapper.getInstance().clear(recordTime);
            }
        });
    }

    private void notifyPublishSuccess(final WorkModel videoModel) {
        // Local files for recordTime are deleted and the event is posted at once on the calling
        // thread; only the listener calls wait for the handler.
        StorageUtils.deleteDiskPath(App.getApp(), recordTime);
        if (videoModel != null) {
            EventBus.getDefault().post(new SelectedWorkEvent(videoModel));
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onPublishSuccess(recordTime);
                }
                PublishManager.getInstance().clear(recordTime);
                VideoEditWrapper.getInstance().clear(recordTime);
            }
        });
    }

    // 生成视频成功
    private void notifyGenerateVideoComplete2(final String videoPath) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onGenerateVideoComplete(recordTime, videoPath);
                }
            }
        });
    }

    // 生成视频失败
    private void notifyGenerateVideoError2() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onGenerateVideoError(recordTime);
                }
            }
        });
    }

    // 生成封面成功
    private void notifyGenerateCoverComplete2(final String coverPath) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onGenerateCoverComplete(recordTime, coverPath);
                }
            }
        });
    }

    // 生成封面失败
    private void notifyGenerateCoverError2() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (PublishListener listener : listeners) {
                    listener.onGenerateCoverError(recordTime);
                }
            }
        });
    }

    /**
     * Removing first keeps each listener once and moves it to the end. A late subscriber is then
     * told the current state directly, on the caller's thread: a finished or failed cover,
     * otherwise the original recorded cover if one is set, then a finished or failed video.
     * Nothing is replayed for steps still pending.
     */
    public void addPublishListener(PublishListener listener) {
        listeners.remove(listener);
        listeners.add(listener);

        if (coverState == STEP_DONE) {//封面已完成，局部回调到指定对象
            listener.onGenerateCoverComplete(
                    recordTime,
                    workCoverPath);
        } else if (coverState == STEP_ERROR) {//出错，局部回调到指定对象
            listener.onGenerateCoverError(recordTime);
        } else if (recordCoverPath != null) {//原始录制封面
            listener.onGenerateOriginCoverComplete(recordTime, recordCoverPath);
        }

        if (videoState == STEP_DONE) {
            listener.onGenerateVideoComplete(
                    recordTime,
                    workVideoPath);
        } else if (videoState == STEP_ERROR) {
            listener.onGenerateVideoError(recordTime);
        }
    }

    public void removePublishListener(PublishListener listener) {
        listeners.remove(listener);
    }

    public void removeVideoAndCoverListener() {
        removeGenerateVideoListener();
        removeGenerateCoverListener();
    }

    public void quickPublish(int recordType, String workVideoPath, String workCoverPath, String description,
                             float ratio, String musicId, String joinerVideoId, String joinerSourceId, String joinerSourcePath) {
        // Video and cover are marked done because their files are supplied ready-made, so
        // dispatchPublish starts the upload at once.
        publishState = PublishService.STATE_PENDING;
        videoState = STEP_DONE;
        coverState = STEP_DONE;
        paramsReady = STEP_DONE;
        this.workVideoPath = workVideoPath;
        this.workCoverPath = workCoverPath;
        this.description = description;
        this.ratio = ratio;
        this.musicId = musicId;
        this.recordType = recordType;
        this.joinerVideoId = joinerVideoId;
        this.joinerSourceId = joinerSourceId;
        this.joinerSourcePath = joinerSourcePath;
        notifyPublishBegin();
        dispatchPublish();
    }

    public void publish(int recordType, String workVideoPath, String workCoverPath, String recordCoverPath,
                        float ratio, String descrption, String musicId, String joinerVideoId, String joinerSourceId, String joinerSourcePath) {
        // Video and cover states are left alone, so the upload starts here only if both generation
        // callbacks have already arrived; otherwise the later callback dispatches it.
        this.publishState = PublishService.STATE_PENDING;
        this.paramsReady = STEP_DONE;
        this.workVideoPath = workVideoPath;
        this.workCoverPath = workCoverPath;
        this.recordCoverPath = recordCoverPath;
        this.description = descrption;
        this.ratio = ratio;
        this.musicId = musicId;
        this.recordType = recordType;
        this.joinerVideoId = joinerVideoId;
        this.joinerSourceId = joinerSourceId;
        this.joinerSourcePath = joinerSourcePath;
        notifyPublishBegin();
        KLog.e("dev_user", "publish");
        dispatchPublish();
    }

    /**
     * Called after every step completes. It uploads only once video, cover and params are all
     * done, and any throwable is printed and reported as a publish failure.
     */
    private void dispatchPublish() {
        if (stopped) {
            return;
        }
        try {
            // When pending, the upload waits for all three steps; when uploaded, only the save
            // request is sent again, with the names kept from the upload; when saved, nothing
            // happens.
            if (publishState == STATE_PENDING) {
                // uploading
                if (videoState == STEP_DONE && coverState == STEP_DONE && paramsReady == STEP_DONE) {
                    notifyPublishing();//视频、封面、参数一切准备完毕，回调到局部对象
                    uploadVideoAndCover();
                }
            } else if (publishState == STATE_UPLOADED) {
                // save to backend
                requestSaveWorks(new String[]{uploadedVideoName, uploadedCoverName});//上传成功后，请求保存微视
            }
        } catch (Throwable th) {
            th.printStackTrace();
            notifyPublishFail();
        }
    }

    private void uploadVideoAndCover() {
        // A missing file is reported as a generation error rather than a publish failure, and
        // publishState stays pending, so a later dispatch can retry the upload.
        File video = new File(workVideoPath);

        if (!video.exists()) {
            notifyGenerateVideoError2();
            return;
        }

        File cover = new File(workCoverPath);
        if (!cover.exists()) {
            notifyGenerateCoverError2();
            return;
        }

        List<File> files = new ArrayList<>();
        files.add(video);
        files.add(cover);
        // Passing this as the StatusListener makes the uploader's outcome arrive through
        // onStatusChange.
        uploader.requestUploadVideo(35, files, this);
    }

    private void requestSaveWorks(String[] names) {
        String app_token = UserUtils.getAppToken();
        String auth_token = UserUtils.getAuthToken();
        String author_id = UserUtils.getAuthUserId();
        // names[0] is the uploaded video name and names[1] the cover name, the order stored by
        // onStatusChange for 1105.
        Map<String, String> map = ApiParams.saveWorksParamV3(app_token, auth_token, author_id,
                names[0], description, null, -1, names[1], recordType, ratio,
                musicId, joinerVideoId, joinerSourceId, joinerSourcePath);
        // The backend reply comes back through doRequest as a status code in onStatusChange.
        doRequest(ApiParams.publishV2Url, map, 35);
    }

    private void registerGenerateCallbacks() {
        VideoEditWrapper videoEdit = VideoEditWrapper.getInstance();
        videoEdit.addGenerateVideoCallback(recordTime, this);
    }

    public void removeGenerateVideoListener() {
        VideoEditWrapper videoEdit = VideoEditWrapper.getInstance();
        videoEdit.removeGenerateVideoCallback(recordTime, this);
    }

    @Override
    public void onGenerateVideoComplete() {
        KLog.e("dev_user", "onGenerateVideoComplete");
        videoState = STEP_DONE;
        String videoPath = workVideoPath;
        // If publish has not yet supplied a path, the default generated path for recordTime is
        // used and stored, so the later upload reads the same file.
        if (StringUtils.isBlank(videoPath)) {
            videoPath = StorageUtils.getDiskWorkVideoPath(App.getApp(), recordTime);
            workVideoPath = videoPath;
        }
        notifyGenerateVideoComplete2(videoPath);
        dispatchPublish();
    }

    @Override
    public void onGenerateVideoError() {
        KLog.e("dev_user", "onGenerateVideoError");
        // An error does not dispatch, so the upload waits until a complete callback marks the step
        // done.
        videoState = STEP_ERROR;
        notifyGenerateVideoError2();
    }

    public void setGenerateCoverListener() {
        VideoEditWrapper videoEdit = VideoEditWrapper.getInstance();
        videoEdit.addGenerateCoverCallback(recordTime, this);
    }

    public void removeGenerateCoverListener() {
        VideoEditWrapper videoEdit = VideoEditWrapper.getInstance();
        videoEdit.removeGenerateCoverCallback(recordTime, this);
    }

    @Override
    public void onGenerateCoverComplete() {
        KLog.e("dev_user", "onGenerateCoverComplete");
        coverState = STEP_DONE;
        String coverPath = workCoverPath;

        // Same fallback as for the video: the default cover path for recordTime is stored for the
        // upload.
        if (StringUtils.isBlank(coverPath)) {
            coverPath = StorageUtils.getDiskWorkCoverPath(App.getApp(), recordTime);
            workCoverPath = coverPath;
        }
        notifyGenerateCoverComplete2(coverPath);
        dispatchPublish();
    }

    @Override
    public void onGenerateCoverError() {
        KLog.e("dev_user", "onGenerateCoverError");
        coverState = STEP_ERROR;
        notifyGenerateCoverError2();
    }

    @Override
    public void onStatusChange(int status) {
        onStatusChange(status, null);
    }

    @Override
    public void onStatusChange(int status, Object obj) {
        // doRequest produces 1, 2 and 1001 to 1004; the other codes come from the uploader.
        // Upload-side and token failures reset publishState to pending so the next attempt uploads
        // again, while a rejected save keeps it uploaded so only the save is repeated.
        switch (status) {
            case 1104: // 获取上传凭证失败
                KLog.e("dev_user", "publish STATUS_GET_TOKEN_FAIL");
                uploader.wipe();
                publishState = STATE_PENDING;
                notifyPublishFail();
                break;
            case 1105: // 上传成功
                publishState = STATE_UPLOADED;
                // obj must be a String array with the video name first and the cover name second;
                // they are kept so a retried save can reuse them. The save is sent directly,
                // skipping the stopped check in dispatchPublish.
                String[] names = (String[]) obj;
                uploadedVideoName = names[0];
                uploadedCoverName = names[1];
                requestSaveWorks(names);//第一次上传成功获取到保存需要的参数
                break;
            case 1106: // 上传失败
                KLog.e("dev_user", "publish STATUS_UPLOAD_FAIL");
                uploader.wipe();
                publishState = STATE_PENDING;
                notifyPublishFail();
                break;
            case 1001: // 发布成功
                // obj is the response JSONObject that doRequest passes for code "200".
                WorkModel workModel = ResponseJsonParser.instance().readJsonWorksesModel((JSONObject) obj);
                publishState = STATE_SAVED;
                notifyPublishSuccess(workModel);
                break;
            case 1002: // 发布失败
                KLog.e("dev_user", "publish STATUS_PUBLISH_FAIL");
                publishState = STATE_UPLOADED;
                notifyPublishFail();
                break;
            case 1: // apptoken 失效
                KLog.e("dev_user", "publish STATUS_APPTOKEN_FAIL");
                AppTokenManager.resetApptoken(App.getApp());
                publishState = STATE_PENDING;
                notifyPublishFail();
                break;
            case 2: // 登录过期
                KLog.e("dev_user", "publish STATUS_LOGIN_EXPIRED");
                LoginChecker.gotoLogoutLogin(App.getApp());
                AppTokenManager.checkApptoken(App.getApp(), true);
                publishState = STATE_PENDING;
                notifyPublishFail();
                break;
            case 1003: // 解析错误
            // Parse and network errors leave publishState unchanged, so a retry resumes from the
            // stage that failed.
            case 1004: // 网络错误
                KLog.e("dev_user", "status=" + status);
                notifyPublishFail();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the backend reply to a status: code "200" gives 1001 with the parsed object, "20001"
     * gives 1, "20002" gives 2, and any other code gives 1002. A transport failure gives 1004.
     */
    public void doRequest(String url,
                          Map<String, String> params, final int requestCode) {
        HttpUtils.getRequestData(true, url, App.getApp(), params,
                new HttpResponseHandler() {

                    @Override
                    public void onSuccess(int response_code, String data) {
                        JSONObject js;
                        String code;
                        try {
                            if (!StringUtils.isEmpty(data)) {
                                js = JSONObject.parseObject(data);
                                code = js.getString("code");
                                if (code != null) {
                                    if ("20001".equals(code)) {
                                        onStatusChange(1, requestCode);// 调用获取apptoken接口
                                        return;
                                    }
                                    if ("20002".equals(code)) {
                                        onStatusChange(2, requestCode);// 请重新登录
                                        return;
                                    }

                                    if ("200".equals(code)) {// 请求成功
                                        onStatusChange(1001, js);
                                        return;
                                    } else {
                                        onStatusChange(1002, requestCode);
                                        return;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // The raw reply is reported to Umeng and Firebase before falling
                            // through to the parse-error status.
                            UmengEvents.umengNetError(App.getApp(), requestCode,
                                    data);
                            FirebaseLogger.firebaseNetError(App.getApp(), requestCode, data);
                            KLog.e(data);
                        }
                        // Reached on empty data, a reply without a code field or a JSON parse
                        // error, since each handled code returns earlier.
                        onStatusChange(1003, requestCode);
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        onStatusChange(1004, requestCode);
                    }
                });
    }

    public void startGenerateVideoAndCover() {
        // Resets both generation steps so dispatchPublish waits for new complete callbacks;
        // paramsReady and publishState are not changed.
        videoState = STEP_NONE;
        coverState = STEP_NONE;
    }

    public interface PublishListener {
        /**
         * These codes equal the publish status numbers handled in onStatusChange.
         */
        public static final int CODE_PUBLISH_SUCCESS = 1001;
        public static final int CODE_PUBLISH_FAIL = 1002;
        public static final int CODE_PARSE_ERROR = 1003;
        public static final int CODE_NETWORK_ERROR = 1004;

        /**
         * Callbacks run on the service's handler thread, except the state replay that
         * addPublishListener makes directly.
         */
        public void onGenerateVideoComplete(long recordTime, String videoPath);

        public void onGenerateVideoError(long recordTime);

        public void onGenerateCoverComplete(long recordTime, String coverPath);

        public void onGenerateCoverError(long recordTime);

        /**
         * Sent only from addPublishListener, when the cover is neither finished nor failed but a
         * recorded cover path is set.
         */
        public void onGenerateOriginCoverComplete(long recordTime, String coverPath);

        public void onPublishBegin(long recordTime);

        public void onPublishing(int recordType,
                                 long recordTime,
                                 String workVideoPath,
                                 String workCoverPath,
                                 String description,
                                 float ratio,
                                 String musicId,
                                 String joinerVideoId,
                                 String joinerSourceId,
                                 String joinerSourcePath);


        public void onPublishSuccess(long recordTime);

        public void onPublishFail(long recordTime);
    }
}
