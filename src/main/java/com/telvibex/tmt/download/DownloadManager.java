package com.telvibex.tmt.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.download.model.DownloadInfo;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.IOUtils;
import com.telvibex.tmt.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads DownloadInfo records (music, sticker packages) with an OkHttp GET on one worker
 * thread, so downloads run one after another and queued ones show STATUS_WAIT. Bytes go to the
 * temp file first; a paused or failed download resumes from it with a Range request. The finished
 * file is checked against the md5 (when one is given), moved to the path and, when an unzip path
 * is set, unzipped there, with a bbcm file holding the md5 that marks the folder complete. Status
 * and progress changes are reported on the main thread through the record's
 * UserTagDownloadListener.onRefresh; changes made while a report waits go into that report, so an
 * end is reported once.
 * Records are kept by id (the url's hashCode) until remove().
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int BUFFER_SIZE = 8192;
    /** Progress callbacks come at most this often (ms), besides every change of the percentage. */
    private static final long PROGRESS_INTERVAL = 200;

    private final OkHttpClient httpClient;
    private final ExecutorService executor;
    private final Handler mainHandler;
    private final Map<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();
    /** Records with a report waiting on the main thread. */
    private final Set<DownloadInfo> refreshing = Collections.newSetFromMap(new ConcurrentHashMap<DownloadInfo, Boolean>());

    DownloadManager() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The record this manager keeps for the id (the url's hashCode), or null.
     */
    public DownloadInfo getDownloadById(int id) {
        return downloads.get(id);
    }

    /**
     * Queues the download. A record that is already queued or running is left alone. A completed
     * record whose file is still there is only reported again. Another record for the same url
     * is stopped and replaced by this one.
     */
    public void download(DownloadInfo info) {
        if (info == null || StringUtils.isBlank(info.getUrl()) || StringUtils.isBlank(info.getPath())) {
            return;
        }
        int id = info.getId();
        DownloadInfo old = downloads.get(id);
        DownloadTask running = tasks.get(id);
        if (old == info && running != null && !running.cancelled) {
            return;
        }
        if (running != null) {
            running.cancel();
        }
        if (old != null && old != info) {
            old.setStatus(DownloadInfo.STATUS_REMOVED);
            notifyRefresh(old);
        }
        if (info.getStatus() == DownloadInfo.STATUS_COMPLETED && isFinished(info)) {
            downloads.put(id, info);
            notifyRefresh(info);
            return;
        }
        downloads.put(id, info);
        DownloadTask task = new DownloadTask(info);
        tasks.put(id, task);
        info.setStatus(DownloadInfo.STATUS_WAIT);
        notifyRefresh(info);
        executor.execute(task);
    }

    /**
     * Stops the download and keeps its temp file, so download() later resumes it.
     */
    public void pause(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (stopTask(info)) {
            info.setStatus(DownloadInfo.STATUS_PAUSED);
            notifyRefresh(info);
        }
    }

    /**
     * Stops the download and forgets the record. An unfinished download also loses its status
     * (STATUS_REMOVED) and its temp file; a finished file is kept.
     */
    public void remove(DownloadInfo info) {
        if (info == null) {
            return;
        }
        stopTask(info);
        if (downloads.get(info.getId()) == info) {
            downloads.remove(info.getId());
        }
        if (info.getStatus() != DownloadInfo.STATUS_COMPLETED) {
            info.setStatus(DownloadInfo.STATUS_REMOVED);
            FileUtils.deleteFile(getTempFile(info));
            notifyRefresh(info);
        }
    }

    /**
     * Cancels the record's task if it is queued or running; returns whether there was one.
     */
    private boolean stopTask(DownloadInfo info) {
        DownloadTask task = tasks.get(info.getId());
        if (task == null || task.info != info) {
            return false;
        }
        synchronized (task) {
            // False once the task has ended: it removes itself under the same lock.
            boolean active = tasks.remove(info.getId(), task) && !task.cancelled;
            task.cancel();
            return active;
        }
    }

    private boolean isFinished(DownloadInfo info) {
        File file = new File(info.getPath());
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        return StringUtils.isBlank(info.getUnzipPath()) || new File(info.getUnzipPath()).isDirectory();
    }

    private static File getTempFile(DownloadInfo info) {
        if (!StringUtils.isBlank(info.getTempPath())) {
            return new File(info.getTempPath());
        }
        return new File(info.getPath() + ".tmp");
    }

    private void notifyRefresh(final DownloadInfo info) {
        if (!refreshing.add(info)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshing.remove(info);
                UserTagDownloadListener listener = info.getDownloadListener();
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    private class DownloadTask implements Runnable {
        final DownloadInfo info;
        volatile boolean cancelled;
        private volatile Call call;

        DownloadTask(DownloadInfo info) {
            this.info = info;
        }

        synchronized void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                info.setStatus(DownloadInfo.STATUS_PREPARE_DOWNLOAD);
            }
            notifyRefresh(info);
            int endStatus;
            try {
                downloadToTemp();
                if (cancelled) {
                    return;
                }
                finish();
                endStatus = DownloadInfo.STATUS_COMPLETED;
            } catch (Exception e) {
                if (cancelled) {
                    return;
                }
                KLog.e(TAG, "download failed " + info.getUrl() + ": " + e);
                endStatus = DownloadInfo.STATUS_ERROR;
            }
            // The task leaves the map before the listener hears of the end, so a pause() from
            // that callback (a dialog dismissed on completion) finds nothing to stop.
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                tasks.remove(info.getId(), this);
                if (endStatus == DownloadInfo.STATUS_COMPLETED) {
                    info.setProgress(info.getSize());
                }
                info.setStatus(endStatus);
            }
            notifyRefresh(info);
        }

        /**
         * GETs the url into the temp file, resuming after the bytes already there when the server
         * answers a Range request with 206.
         */
        private void downloadToTemp() throws IOException {
            File temp = getTempFile(info);
            ensureParent(temp);
            long existing = temp.isFile() ? temp.length() : 0;

            Request.Builder builder = new Request.Builder().url(info.getUrl());
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            call = httpClient.newCall(builder.build());
            if (cancelled) {
                call.cancel();
            }
            Response response = call.execute();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (response.code() == 416 && existing > 0) {
                    // The temp file already holds the whole body.
                    info.setProgress(existing);
                    if (info.getSize() <= 0) {
                        info.setSize(existing);
                    }
                    return;
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty body");
                }
                boolean append = existing > 0 && response.code() == 206;
                long done = append ? existing : 0;
                long length = body.contentLength();
                if (length > 0) {
                    info.setSize(done + length);
                }
                info.setProgress(done);
                synchronized (this) {
                    if (cancelled) {
                        return;
                    }
                    info.setStatus(DownloadInfo.STATUS_DOWNLOADING);
                }
                notifyRefresh(info);

                is = body.byteStream();
                fos = new FileOutputStream(temp, append);
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                long lastNotify = SystemClock.uptimeMillis();
                int lastPercent = percent(done, info.getSize());
                while ((len = is.read(buf)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    fos.write(buf, 0, len);
                    done += len;
                    info.setProgress(done);
                    int p = percent(done, info.getSize());
                    long now = SystemClock.uptimeMillis();
                    if (p != lastPercent || now - lastNotify >= PROGRESS_INTERVAL) {
                        lastPercent = p;
                        lastNotify = now;
                        notifyRefresh(info);
                    }
                }
                fos.flush();
                if (info.getSize() <= 0) {
                    info.setSize(done);
                }
            } finally {
                IOUtils.closeIO(is, fos);
                response.close();
            }
        }

        /**
         * Checks the md5, moves the temp file to the path and unzips it when asked.
         */
        private void finish() throws IOException {
            File temp = getTempFile(info);
            if (!StringUtils.isBlank(info.getMd5())) {
                String actual = fileMd5(temp);
                if (!info.getMd5().trim().equalsIgnoreCase(actual)) {
                    // A corrupt temp file must not be resumed; the next try starts from zero.
                    FileUtils.deleteFile(temp);
                    throw new IOException("md5 mismatch: " + actual);
                }
            }
            File target = new File(info.getPath());
            ensureParent(target);
            if (!temp.getAbsolutePath().equals(target.getAbsolutePath())) {
                if (target.exists()) {
                    FileUtils.deleteFile(target);
                }
                if (!temp.renameTo(target)) {
                    if (!FileUtils.copyFile(temp, target)) {
                        throw new IOException("cannot move to " + target);
                    }
                    FileUtils.deleteFile(temp);
                }
            }
            if (!StringUtils.isBlank(info.getUnzipPath())) {
                File dir = new File(info.getUnzipPath());
                if (dir.exists()) {
                    FileUtils.deleteDir(dir);
                }
                try {
                    unzip(target, dir);
                    if (!StringUtils.isBlank(info.getMd5())) {
                        FileUtils.writeFileFromString(new File(dir, "bbcm").getPath(), info.getMd5(), false);
                    }
                } catch (IOException e) {
                    FileUtils.deleteDir(dir);
                    throw e;
                }
            }
        }
    }

    private static int percent(long done, long size) {
        return size > 0 ? (int) (done * 100 / size) : 0;
    }

    private static void ensureParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    static String fileMd5(File file) throws IOException {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            IOUtils.closeIO(in);
        }
    }

    /**
     * Unzips zip into dir. Entries that would land outside dir are refused.
     */
    static void unzip(File zip, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            byte[] buf = new byte[BUFFER_SIZE];
            ZipEntry entry;
            int count = 0;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    ensureParent(out);
                    FileOutputStream fos = new FileOutputStream(out);
                    try {
                        int len;
                        while ((len = zis.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        IOUtils.closeIO(fos);
                    }
                }
                count++;
                zis.closeEntry();
            }
            if (count == 0) {
                throw new IOException("not a zip: " + zip);
            }
        } finally {
            IOUtils.closeIO(zis);
        }
    }
}
