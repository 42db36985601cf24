/*
 * Resolves and creates the app's storage directories. getSavePath picks the root: external storage
 * when it is mounted, otherwise the app's internal files directory. Most getters append "/BB
 * CLIP/<sub>" to that root, create missing folders with mkdirs and return the absolute path, or
 * null when no root is available. The video cache getters use the app-specific external files
 * directory instead, and getDcimDirectory uses DCIM/Camera. No state is kept between calls, so
 * each call rechecks storage and may create folders.
 */
package com.telvibex.tmt.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bravetra.fine.utils.klog.KLog;

import java.io.File;
import java.io.IOException;

public class StoragePaths {
    public final static String APP_FOLDER	= "BB CLIP"; //文件夹名称
    private final static String DOT_APP_FOLDER = "." + APP_FOLDER;
    private final static String LOG_DIR     = "log";
    private final static String BACKUP_DIR  = "backup";
    private final static String DB_DIR      = "db";
    private final static String BACKUP_ALL_DIR  = "backupAll";
    private final static String CRASH_LOG_DIR = "CrashLog";
    private final static String CONFIG_DIR  = "config";

    private final static String IMAGE_CACHE_DIR = "imageCache";
    private final static String VIDEO_CACHE_DIR = "videoCache";
    private final static String VIDEO_JOIN_CACHE_DIR = "videoJoinCache";
    private final static String IMAGE_DIR   = "image";
    private final static String DRAFTS_DIR  = "drafts";
    private final static String SENDS_DIR   = "sends";
    private final static String LOGO_DIR    = "logo";
    private final static String THEME_DIR   = "theme";
    private final static String ZIP_THEME_DIR   = "zipTheme";

    private final static String APK_DIR     = "apk";

    /**
     * Begins with a separator, but File(parent, child) still joins it under the root, so root "/r"
     * gives "/r/BB CLIP". File normalization drops the trailing separator, so returned paths do
     * not end in one.
     */
    private final static String SDCARD_APP_PATH = File.separator + APP_FOLDER + File.separator;
    /**
     * Not rooted: holds only "/BB CLIP/crash/", so a caller must prefix a storage root itself.
     */
    public final static String CRASH_DIR = SDCARD_APP_PATH + "crash/";
    private  final static String DCIM_CAMERA_PATH = "DCIM" + File.separator + "Camera" + File.separator;

    /**
     * Because the root follows the mount state, the same getter can return an external path on one
     * call and an internal one on the next. Null results only if the chosen File is null.
     */
    public static String getSavePath(Context context) {
        String path = null;
        boolean sdStatus = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File dir;
        if(sdStatus){
            dir = Environment.getExternalStorageDirectory();
        }else{
            dir = context.getFilesDir();
        }
        if(dir != null) {
            path = dir.toString();
        }
        return path;
    }

     //获取备份路径
     public static String getBackupPath(Context context) {

		 String retPath = null;
         String sdPath = getSavePath(context);
         if(sdPath != null){
             File dirs = new File(sdPath,
                     SDCARD_APP_PATH + BACKUP_DIR + File.separator + context.getPackageName());
             // mkdirs also creates any missing parents, including BB CLIP and backup.
             if(!dirs.exists())
                 dirs.mkdirs();
             retPath = dirs.getAbsolutePath();
         }
         return retPath;
     }
     //获取Crash路徑
    public static String getCrashLogPath(Context context) {
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            File dirs = new File(sdPath,
                    SDCARD_APP_PATH + CRASH_LOG_DIR + File.separator);
            if(!dirs.exists())
                dirs.mkdirs();
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }



     //获取用户头像路径
     public static String getTakePhotoUserHeadPath(Context context) {
         String path = getImagePath(context);
         // If getImagePath returns null, string concatenation yields "null/userHead.png", not
         // null.
         return path + File.separator + "userHead.png";
     }

     //获取用户背景图片表
     public static String getTakePhotoUserBGPath(Context context) {
         String path = getImagePath(context);
         // Shares the image folder with the head photo; only the file name userBG.png differs.
         return path + File.separator + "userBG.png";
     }

     //获取图片缓存路径
     public static String getImageCachePath(Context context) {
         String retPath = null;
         String sdPath = getSavePath(context);
         if(sdPath != null){
             File dirs = new File(sdPath,
                     SDCARD_APP_PATH + IMAGE_CACHE_DIR + File.separator);
             if(!dirs.exists())
                 dirs.mkdirs();
             retPath = dirs.getAbsolutePath();
         }
         return retPath;
     }

    //获取视频缓存路径
    public static String getVideoCachePath(Context context) {
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            // getSavePath serves only as a gate here; the folder itself is the app-specific
            // external files directory videoCache, not a folder under BB CLIP.
            File dirs = context.getExternalFilesDir(VIDEO_CACHE_DIR);
            // 外部存储不可用时返回null
            if(dirs != null){
                if(!dirs.exists()){
                    dirs.mkdirs();
                }
                retPath = dirs.getAbsolutePath();
            }
        }
        return retPath;
    }

    //获取视频合成路径
    public static String getVideoJoinCachePath(Context context) {
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            // Same scheme as getVideoCachePath, using the videoJoinCache folder.
            File dirs = context.getExternalFilesDir(VIDEO_JOIN_CACHE_DIR);
            // 外部存储不可用时返回null
            if(dirs != null){
                if(!dirs.exists()){
                    dirs.mkdirs();
                }
                retPath = dirs.getAbsolutePath();
            }
        }
        return retPath;
    }

    public static String getOldVideoCachePath(Context context) {
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            // Looks up the videoCache folder under BB CLIP without creating it, so the result is
            // null unless that folder already exists.
            File file = new File(sdPath,
                    SDCARD_APP_PATH + VIDEO_CACHE_DIR + File.separator);
            if(file.exists()){
                retPath = file.getAbsolutePath();
            }
        }
        return retPath;
    }

     //获取图片缓存路径
     public static String getImagePath(Context context) {
         String retPath = null;
         String sdPath = getSavePath(context);
         if(sdPath != null){
             File dirs = new File(sdPath,
                     SDCARD_APP_PATH + IMAGE_DIR + File.separator);
             if(!dirs.exists())
                 dirs.mkdirs();
             retPath = dirs.getAbsolutePath();
         }
         return retPath;
     }

     //获取草稿箱路径
     public static String getDraftsPath(Context context, String userId) {
         String retPath = null;
         // A null or empty userId returns null before storage is touched, so drafts live in a
         // per-user subfolder.
         if (!TextUtils.isEmpty(userId)) {
             String sdPath = getSavePath(context);
             if(sdPath != null){
                 File dirs = new File(sdPath,
                         SDCARD_APP_PATH + DRAFTS_DIR + File.separator + userId + File.separator);
                 if(!dirs.exists())
                     dirs.mkdirs();
                 // Runs after mkdirs so the BB CLIP parent exists. It is given the root, so the
                 // .nomedia file lands in BB CLIP itself rather than in the drafts folder.
                 createNoMediaFile(sdPath);
                 retPath = dirs.getAbsolutePath();
             }
         }

         return retPath;
     }

     //获取已发布剪辑路径
     public static String getSendsPath(Context context) {
         String retPath = null;
         String sdPath = getSavePath(context);
         if(sdPath != null){
             File dirs = new File(sdPath,
                     SDCARD_APP_PATH + SENDS_DIR + File.separator);
             if(!dirs.exists())
                 dirs.mkdirs();
             retPath = dirs.getAbsolutePath();
         }
         return retPath;
     }

    //获取已发布剪辑封面 路径
    public static String getSendsCoverPath(Context context) {
        // Covers share the sends folder; no separate subfolder is made.
        return getSendsPath(context);
    }

    //获取标识路径
    public static String getLogoPath(Context context) {
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            File dirs = new File(sdPath,
                    SDCARD_APP_PATH + LOGO_DIR + File.separator);
            if(!dirs.exists())
                dirs.mkdirs();
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }

	//获取配置路劲
    public static String getConfigPath(Context context){

        String retPath = null;
        String path = getSavePath(context);
        if(path != null){
            File dirs = new File(path, SDCARD_APP_PATH + CONFIG_DIR);
            if(!dirs.exists()){
                // mkdirs creates APP_FOLDER as well if it does not exist yet.
                dirs.mkdirs();
            }
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }

    //获取log路徑
    public static String getLogPath(Context context){

		String retPath = null;
		String sdPath = getSavePath(context);
		if(sdPath != null){
			// Uses "/" rather than File.separator; logs go to "<root>/BB CLIP/log/<package>".
			File dirs = new File(sdPath, SDCARD_APP_PATH + LOG_DIR + "/" + context.getPackageName());
			if(!dirs.exists())
				dirs.mkdirs();
			retPath = dirs.getAbsolutePath();
		}
        return retPath;

    }


    //获取主题的路劲
     public static String getThemePath(Context context){

         String retPath = null;
         String path = getSavePath(context);
         if(path != null){
             // Themes nest inside the config folder: "<root>/BB CLIP/config/theme".
             File dirs = new File(path, SDCARD_APP_PATH + CONFIG_DIR + File.separator + THEME_DIR);
             if(!dirs.exists())
                 dirs.mkdirs();
             retPath = dirs.getAbsolutePath();
         }
         return retPath;

     }

    //获取gotheme 下载的主题文件的压缩路劲
    public static String getGoZipThemePath(Context context){

        String retPath = null;
        String path = getSavePath(context);
        if(path != null){
            // File drops the trailing "/", giving "<root>/BB CLIP/zipTheme".
            File dirs = new File(path, SDCARD_APP_PATH + ZIP_THEME_DIR + "/");
            if(!dirs.exists())
                dirs.mkdirs();
            retPath = dirs.getAbsolutePath();
        }
        return retPath;

    }

	//安装APK路径
    public static String getInstallAPKPath(Context context){

		String retPath = null;
		String path = getSavePath(context);
		if(path != null){
			// The folder name comes from getApkFolderName, giving "<root>/BB CLIP/apk".
			File dirs = new File(path, SDCARD_APP_PATH + getApkFolderName());
			if(!dirs.exists())
				dirs.mkdirs();
			retPath = dirs.getAbsolutePath();
			}
		return retPath;

    }

    private static String getApkFolderName() {
    	return APK_DIR;
    }

	//检查SD卡是否存在
    public static boolean isExistSdcard(){
        // This is the same test getSavePath uses to choose external storage.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //检查SD卡是否是shared状态
    public static boolean isSharedSdcard(){
        // MEDIA_SHARED means the storage is exported over USB mass storage and the app cannot use
        // it meanwhile; getSavePath then falls back to internal files.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

    public static String getDBPath(Context context){
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            File dirs = new File(sdPath,
                    SDCARD_APP_PATH + DB_DIR);
            if(!dirs.exists())
                dirs.mkdirs();
            // Adds .nomedia to BB CLIP, which media scanners treat as a sign to skip that folder.
            createNoMediaFile(sdPath);
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }

    public static String getBackupAllPath(Context context){
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            File dirs = new File(sdPath,
                    SDCARD_APP_PATH + BACKUP_ALL_DIR);
            if(!dirs.exists())
                dirs.mkdirs();
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }

    public static String getDcimDirectory(Context context){
        String retPath = null;
        String sdPath = getSavePath(context);
        if(sdPath != null){
            // Not under BB CLIP: gives "<root>/DCIM/Camera", which lands inside the internal files
            // directory when external storage is unmounted.
            File dirs = new File(sdPath, DCIM_CAMERA_PATH);
            if(!dirs.exists())
                dirs.mkdirs();
            retPath = dirs.getAbsolutePath();
        }
        return retPath;
    }


     /**
      * Creates an empty .nomedia file in "<path>/BB CLIP" and leaves an existing one alone. An
      * IOException, such as when BB CLIP is missing, is logged through KLog and not rethrown.
      */
     private static void createNoMediaFile(String path) {
         File file = new File(path,
                 SDCARD_APP_PATH + ".nomedia");
         if(!file.exists()) {
             try {
                 file.createNewFile();
             } catch (IOException e) {
                 KLog.e(e);
             }
         }
     }

}
