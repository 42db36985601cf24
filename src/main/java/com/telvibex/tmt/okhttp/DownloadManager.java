/*
 * Downloads one URL at a time into a directory using a single lazily created OkHttpClient. Each
 * download() cancels and forgets every call still pending, then queues a new asynchronous call.
 * When the response arrives, text or JSON content types count as failure; anything else is
 * streamed into a "_temp" file and renamed to the final name once the stream ends. cancel() and
 * the read loop share the volatile downloading flag, so cancelling ends the loop at the next chunk
 * and deletes the temp file. Listener methods run on OkHttp's background callback thread.
 */
package com.telvibex.tmt.okhttp;

import com.bravetra.fine.utils.klog.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载管理
 */

public class DownloadManager {



    /**
     * Volatile so double-checked locking in get() never hands another thread a partly built
     * instance.
     */
    private static volatile DownloadManager instance;
    private OkHttpClient httpClient;
    /**
     * Calls queued but not yet answered; a synchronized list because callbacks remove entries from
     * OkHttp threads while download() adds them.
     */
    private List<Call> downloadCalls;
    /**
     * Starts true. cancel() clears it, which ends the read loop at the next chunk, and the cancel
     * branch and each new download() set it back to true.
     */
    private volatile boolean downloading;

    private DownloadManager() {
        downloadCalls = Collections.synchronizedList(new ArrayList<Call>());
        downloading = true;
        httpClient = new OkHttpClient();
    }

    public static DownloadManager get() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载
     *
     * @param url              下载路径
     * @param saveDir          保存路径
     * @param label            路径标识
     * @param downloadListener 下载回调
     */
    public void download(final String url, final String saveDir, final String label, final DownloadListener downloadListener) {
        // 清理未取消的任务
        synchronized (downloadCalls) {
            if (downloadCalls.size() > 0) {
                // Iterating a synchronized list needs its own lock held, which the enclosing block
                // provides; a callback's remove waits until the loop ends.
                for (Call call : downloadCalls) {
                    call.cancel();
                }
                downloadCalls.clear();
            }
        }
        // Reset here so an earlier cancel() does not stop this new download at its first chunk.
        downloading = true;

        // 创建下载请求
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        downloadCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Drop the answered call so a later download() does not try to cancel it.
                downloadCalls.remove(call);
                downloadListener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                downloadCalls.remove(call);
                // A missing header defaults to "", which passes; "text/html" or "application/json;
                // charset=utf-8" is rejected, and the body is closed to release the connection.
                boolean isJSON=response.header("Content-Type", "").indexOf("text")>-1||response.header("Content-Type", "").indexOf("json")>-1;
                if(isJSON){
                    response.body().close();
                    downloadListener.onDownloadFailed();

                    return;
                }

                KLog.i("download Content-Type:" + response.header("Content-Type"));

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath;
                try {
                    savePath = ensureSaveDir(saveDir);
                } catch (IOException e) {
                    response.body().close();
                    downloadListener.onDownloadFailed();
                    return;
                }
                // The temp name keeps any query string while the final name drops it: label "a_"
                // and ".../clip.mp4?x=1" give "a_clip.mp4?x=1_temp" and "a_clip.mp4".
                File tempfile = new File(savePath, getTempNameFromUrl(label, url));
                File file = new File(savePath, getNameFromUrl(label, url));

                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(tempfile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        // Checked after read(), so the chunk just read is discarded when
                        // cancelled.
                        if(!downloading){
                            break;
                        }
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: sum 2048 of total 10240 gives 2048/10240*100 = 20.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        downloadListener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成

                    if(downloading) {
                        tempfile.renameTo(file);
                        downloadListener.onDownloadSuccess(savePath + File.separator + getNameFromUrl(label, url));
                    }else{
                        downloadListener.onDownloadCancel();
                        // Restores the flag so the next download starts in the running state.
                        downloading=true;
                        tempfile.delete();
                    }
                } catch (Exception e) {
                    // Any exception while streaming, including one thrown from a listener method,
                    // reports failure and deletes the partial temp file.
                    downloadListener.onDownloadFailed();
                    tempfile.delete();

                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        KLog.e(e);
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        KLog.e(e);
                    }
                }
            }
        });
    }

    /**
     * Does not cancel the HTTP call; if called before the response arrives, that download stops at
     * its first chunk and reports cancel.
     */
    public void cancel(){
        downloading=false;
    }

    /**
     * 确保下载目录存在，返回其绝对路径
     */
    private String ensureSaveDir(String saveDir) throws IOException {

        File downloadFile = new File(saveDir);
        // mkdirs() returns false when the directory already exists, and createNewFile() then
        // returns false for it without throwing, so an existing directory passes; an IOException
        // it throws makes the caller report failure.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    /**
     * 从下载连接中解析出文件名
     */
    public String getNameFromUrl(String label, String url) {
        if (label == null){
            label = "";
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        return  label + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 从下载连接中解析出临时文件名
     */
    public static String getTempNameFromUrl(String label, String url) {
        if (label == null){
            label = "";
        }
        return label + url.substring(url.lastIndexOf("/") + 1)+"_temp";
    }

    /**
     * Called from OkHttp's background thread; onDownloading may fire many times before a success,
     * failure or cancel call.
     */
    public interface DownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
        void onDownloadCancel();
    }

}
