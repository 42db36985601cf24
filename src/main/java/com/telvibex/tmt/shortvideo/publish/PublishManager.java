/*
 * Process-wide registry of PublishService instances keyed by recording time, with one shared
 * PublishListener that follows the most recently published recording. makePublishService creates
 * and stores a service; quickPublish and publish move the shared listener from lastRecordTime's
 * service to the new one and then start it. clear drops a service and detaches its generation
 * callbacks, and PublishService calls it after success or failure.
 */
package com.telvibex.tmt.shortvideo.publish;

import android.content.Context;

import com.telvibex.tmt.App;
import com.telvibex.tmt.upload.S3Uploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上传服务管理器
 */
public class PublishManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PublishManager instance;

    /**
     * Recording times in the order they were last published; only its emptiness is read, by
     * addPublishListener.
     */
    private List<Long> recordTimes = new ArrayList<>();
    private HashMap<Long, PublishService> services = new HashMap<>();
    private PublishService.PublishListener publishListener;
    /**
     * Zero means nothing has been published yet, so there is no previous service to take the
     * listener from.
     */
    private long lastRecordTime;

    public static PublishManager getInstance() {
        if (instance == null) {
            synchronized (PublishManager.class) {
                if (instance == null) {
                    instance = new PublishManager();
                }
            }
        }
        return instance;
    }

    private PublishManager() {
    }

    /**
     * Replaces any service already stored for recordTime without stopping or detaching it, and
     * appends the time to recordTimes even if it is already there.
     */
    public PublishService makePublishService(Context context, long recordTime, boolean listenGenerate) {
        PublishService publishService = new PublishService(context, recordTime, listenGenerate);
        services.put(recordTime, publishService);
        recordTimes.add(recordTime);
        return publishService;
    }

    public void addPublishListener(PublishService.PublishListener callback) {
        publishListener = callback;
        // Once a service exists, the listener is attached at once to the service for
        // lastRecordTime, which is created if it is not in the map.
        if (recordTimes.size() > 0) {
            addPublishListener(App.getApp(), lastRecordTime, publishListener);
        }
    }

    /**
     * Clears the global field and detaches the callback from the service for lastRecordTime.
     */
    public void removePublishListener(PublishService.PublishListener callback) {
        removePublishListener(lastRecordTime, callback);
        publishListener = null;
    }

    public void addPublishListener(Context context, long recordTime, PublishService.PublishListener callback) {
        PublishService publishService = services.get(recordTime);
        if (publishService == null) {
            publishService = makePublishService(context, recordTime, false);
        }
        publishService.addPublishListener(callback);
    }

    public void removePublishListener(long recordTime, PublishService.PublishListener callback) {
        PublishService publishService = services.get(recordTime);
        if (publishService != null) {
            publishService.removePublishListener(callback);
        }
    }

    public boolean quickPublish(Context context,
                                int recordType,
                                long recordTime,
                                String workVideoPath,
                                String workCoverPath,
                                String description,
                                float ratio,
                                String musicId,
                                String joinerVideoId,
                                String joinerSourceId,
                                String joinerSourcePath) {
        // If the upload environment check fails, nothing changes and false is returned.
        if (!S3Uploader.checkUploadEnv(context)) {
            return false;
        }
        PublishService publishService = services.get(recordTime);
        if (publishService != null) {
            // An earlier attempt for the same time is stopped, so it cannot dispatch again, and is
            // dropped from the map before a fresh service replaces it.
            publishService.stop();
            clear(recordTime);
        }
        publishService = makePublishService(context, recordTime, false);

        // recordTime is a long, so remove boxes it and drops the first equal value rather than an
        // index; with the add, this moves the time to the end.
        recordTimes.remove(recordTime);
        recordTimes.add(recordTime);

        // The shared listener leaves the previous recording's service before joining this one, so
        // it only hears about the newest publish.
        if (lastRecordTime != 0) {
            removePublishListener(lastRecordTime, publishListener);
        }
        lastRecordTime = recordTime;
        if (publishListener != null) {
            addPublishListener(context, recordTime, publishListener);
        }

        publishService.quickPublish(recordType,
                workVideoPath,
                workCoverPath,
                description,
                ratio,
                musicId,
                joinerVideoId,
                joinerSourceId,
                joinerSourcePath);
        return true;
    }

    /**
     * Unlike quickPublish, the caller supplies the service, which keeps its video and cover
     * states, so the upload waits for generation callbacks. The listener is attached to the map's
     * service for recordTime, which is this service only if it came from makePublishService.
     */
    public boolean publish(Context context,
                           PublishService publishService,
                           int recordType,
                           long recordTime,
                           String workVideoPath,
                           String workCoverPath,
                           String recordCoverPath,
                           float ratio,
                           String description,
                           String musicId,
                           String joinerVideoId,
                           String joinerSourceId,
                           String joinerSourcePath) {
        if (!S3Uploader.checkUploadEnv(context)) {
            return false;
        }

        recordTimes.remove(recordTime);
        recordTimes.add(recordTime);

        if (lastRecordTime != 0) {
            removePublishListener(lastRecordTime, publishListener);
        }
        lastRecordTime = recordTime;
        if (publishListener != null) {
            addPublishListener(context, recordTime, publishListener);
        }

        publishService.publish(recordType, workVideoPath,
                workCoverPath,
                recordCoverPath,
                ratio,
                description,
                musicId,
                joinerVideoId,
                joinerSourceId,
                joinerSourcePath);
        return true;
    }

    public void clear(long recordTime) {
        // recordTimes and lastRecordTime stay as they are, so a later addPublishListener can
        // create a fresh service for the cleared time.
        PublishService service = services.remove(recordTime);
        if (service != null) {
            service.removeVideoAndCoverListener();
        }
    }
}
