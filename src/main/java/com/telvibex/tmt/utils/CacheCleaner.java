/*
 * Deletes the contents of the app's internal and external storage directories through
 * FileUtils.deleteFilesInDir, and each single-target helper returns that call's boolean. Internal
 * paths come from the App singleton, so those helpers need no Context, while the external ones
 * take a Context and first check StorageUtils.isExistSdcard. cleanAll and cleanCache chain several
 * helpers and ignore their results.
 */
package com.telvibex.tmt.utils;

import android.content.Context;

import com.telvibex.tmt.App;
import com.telvibex.tmt.eventbus.SignOutEvent;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public final class CacheCleaner {
    private CacheCleaner(){
        throw new UnsupportedOperationException("u can't instantiate me...");
    }
    /**
     * * 清除内部缓存
     * */
    public static boolean cleanInternalCache(){
        return FileUtils.deleteFilesInDir(App.getApp().getCacheDir());
    }
    /**
     **清除内部文件
     *
     * */
    public static boolean cleanInternalFiles(){
        return FileUtils.deleteFilesInDir(App.getApp().getFilesDir());
    }
    /**
     **清除内部文件数据库
     * */
    public static boolean cleanInternalDbs(){
        // The databases directory is built as a sibling of the files directory: the parent of
        // getFilesDir plus "databases". shared_prefs below is located the same way.
        return FileUtils.deleteFilesInDir(App.getApp().getFilesDir().getParent() + File.separator  + "databases");
    }
    /**
     * *清除指定文件数据库 注意不要加后缀
     * @param dbname
     * */
    public static boolean cleanInternalDbByName(String dbname){
        return App.getApp().deleteDatabase(dbname);
    }
    /**
     *清除内部SharedPrefrences
     * **/
    public static boolean cleanInternalSP() {
        return FileUtils.deleteFilesInDir(App.getApp().getFilesDir().getParent() +File.separator  + "shared_prefs");
    }

    /**
     *
     * 清除外部缓存
     *
     * **/
    public static boolean cleanExternalCache(Context c){
        // && short-circuits, so when the storage check fails nothing is deleted and false is
        // returned.
        return StorageUtils.isExistSdcard(c)&& FileUtils.deleteFilesInDir(c.getExternalCacheDir());
    }
    /**
     *
     * 清除外部文件
     *
     * **/
    public static boolean cleanExternalFile(Context c){
        return StorageUtils.isExistSdcard(c)&&FileUtils.deleteFilesInDir(c.getExternalFilesDir(null));
    }
    /**
     *清除自定义路径下的文件
     *
     * */
    public static boolean cleanCustomCache(String filePath){
        return FileUtils.deleteFilesInDir(filePath);
    }
    /**
     * *清除自定义路径下文件
     * */
    public static boolean cleanCustomCache(File directory){
        return FileUtils.deleteFilesInDir(directory);
    }
    public static void clean2table(){
    }

    /**
     * 清理所有缓存
     * @param c1
     */
    public static void cleanAll(Context c1){
        cleanInternalCache();
        cleanExternalCache(c1);
        clean2table();
        // Glide requires clearDiskCache to run on a background thread, so cleanAll and cleanCache
        // must be called off the main thread.
        Glide.get(c1).clearDiskCache();
        // The deletion results above are never checked, so SignOutEvent is posted to subscribers
        // even if a deletion failed.
        EventBus.getDefault().post(new SignOutEvent());
        UserUtils.cleanVideoCacheDir(c1);
    }

    /**
     * 清除 网络相关缓存
     * @param c
     */
    public static void cleanCache(Context c){
        cleanInternalCache();
        cleanExternalCache(c);
        Glide.get(c).clearDiskCache();
    }
}
