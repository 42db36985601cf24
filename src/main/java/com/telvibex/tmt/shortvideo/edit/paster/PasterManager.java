/*
 * Manages on-disk paster packages in two trees, static and animated, whose root directories come
 * from StorageUtils. Bundled packages are copied from assets into those trees. A downloaded
 * package counts as complete when its folder holds a bbcm file whose text equals the expected md5.
 * The path helpers join a tree root with a package name or with the MD5 of a URL. getPasterList
 * scans both trees into a static cached list, which is rebuilt only when it is null or when
 * needsReload is set.
 */
package com.telvibex.tmt.shortvideo.edit.paster;

import android.content.Context;

import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterInfo;
import com.telvibex.tmt.shortvideo.edit.paster.view.TSPasterOperationView;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PasterManager
 */
public class PasterManager {

    /**
     * Asset folder names to copy from; the target directories come from StorageUtils.
     */
    private static final String pasterFolderName = "paster";
    private static final String animPasterFolderName = "animatedPaster";
    /**
     * The same list instance is returned to every caller until a reload replaces it.
     */
    private static List<PasterInfo> cachedPasterList = null;

    /**
     * 从 assets 拷贝静态资源和动画资源到本地资源目录
     * @param isUpdateCopy 为 true 时先删除已存在的目录
     */
    public static void copyPasterFilesToData(Context context,boolean isUpdateCopy) {
        String pasterDataFolder = StorageUtils.getDiskPasterDir(context);
        String animatedDataSDcardFolder = StorageUtils.getDiskAnimPasterDir(context);
        // A null root skips that tree. Without isUpdateCopy, an existing folder is kept and the
        // assets are copied into it.
        if (pasterDataFolder != null) {
            File pasterFolder = new File(pasterDataFolder);
            if(pasterFolder.exists()) {
                if(isUpdateCopy) {
                    FileUtils.deleteDir(pasterFolder);
                }
            }
            FileUtils.copyFilesFromAssets(context,pasterFolderName, pasterDataFolder);
        }
        if (animatedDataSDcardFolder != null) {
            File animatedFolder = new File(animatedDataSDcardFolder);
            if(animatedFolder.exists()) {
                if(isUpdateCopy) {
                    FileUtils.deleteDir(animatedFolder);
                }
            }
            FileUtils.copyFilesFromAssets(context,animPasterFolderName, animatedDataSDcardFolder);
        }
    }

    /**
     * 根据资源名判断静态资源包是否已经下载完成
     * 资源目录下存在该资源包文件夹，且其中 bbcm 文件内容与 md5 一致（md5 为 null 时不校验），则表明下载完成
     * @param pasterName 本地资源包名
     */
    public static boolean isPasterDownloadComplete(Context context,String pasterName,String md5) {
        // A folder without bbcm is never complete, even when md5 is null. With bbcm present, a
        // null md5 accepts any content; otherwise the comparison is an exact string match.
        boolean ret = false;
        String pasterDir = StorageUtils.getDiskPasterDir(context);
        if(StringUtils.isBlank(pasterDir)) {
            return ret;
        }
        File pasterFolder = new File(pasterDir, pasterName);
        if (pasterFolder != null && pasterFolder.exists()) {
            if(pasterFolder.isDirectory()) {
                String oldMD5 = null;
                File md5File = new File(pasterFolder,"bbcm");
                if(md5File.exists()){
                    oldMD5 = FileUtils.readFile2String(md5File, "UTF-8");
                }else{
                    return ret;
                }
                if(md5 == null || md5.equals(oldMD5)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 根据资源ID判断动画资源包是否已经下载完成
     * 动画资源目录下存在该资源包文件夹，且其中 bbcm 文件内容与 md5 一致（md5 为 null 时不校验），则表明下载完成
     * @param pasterID 本地资源包名
     */
    public static boolean isAnimPasterDownloadComplete(Context context,String pasterID,String md5) {
        // Same rule as isPasterDownloadComplete, applied under the animated tree.
        boolean ret = false;
        String animPasterDir = StorageUtils.getDiskAnimPasterDir(context);
        if(StringUtils.isBlank(animPasterDir)) {
            return ret;
        }
        File pasterFolder = new File(animPasterDir, pasterID);
        if (pasterFolder != null && pasterFolder.exists()) {
            if(pasterFolder.isDirectory()) {
                String oldMD5 = null;
                File md5File = new File(pasterFolder,"bbcm");
                if(md5File.exists()){
                    oldMD5 = FileUtils.readFile2String(md5File, "UTF-8");
                }else{
                    return ret;
                }
                if(md5 == null || md5.equals(oldMD5)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 获取静态资源包zip文件在本地的路径
     * @param filePath 资源包下载路径
     */
    public static String getPasterZipPath(Context context,String filePath) {
        String pasterDir = StorageUtils.getDiskPasterDir(context);
        if(StringUtils.isBlank(pasterDir)) {
            return null;
        }
        // No separator is inserted, so the StorageUtils root must already end with one. For
        // example, a root of /x/paster/ gives /x/paster/ followed by the hex MD5 and .bbcz.
        return pasterDir+UserUtils.stringToMD5(filePath)+".bbcz";
    }

    /**
     * 获取动画资源包zip文件在本地的路径
     * @param filePath 资源包下载路径
     */
    public static String getAnimPasterZipPath(Context context,String filePath) {
        String animPasterDir = StorageUtils.getDiskAnimPasterDir(context);
        if(StringUtils.isBlank(animPasterDir)) {
            return null;
        }
        return animPasterDir+UserUtils.stringToMD5(filePath)+".bbcz";
    }

    /**
     * 获取静态资源包解压路径
     */
    public static String getPasterUnzipPath(Context context,String pasterName) {
        String pasterDir = StorageUtils.getDiskPasterDir(context);
        if(StringUtils.isBlank(pasterDir)) {
            return null;
        }
        // The unzip path equals getPasterPath for the same name, so a package unzips into the very
        // folder that the completeness checks and getPasterList inspect.
        return pasterDir+pasterName;
    }

    /**
     * 获取动画资源包解压路径
     */
    public static String getAnimPasterUnzipPath(Context context,String pasterName) {
        String animPasterDir = StorageUtils.getDiskAnimPasterDir(context);
        if(StringUtils.isBlank(animPasterDir)) {
            return null;
        }
        // The animated tree uses the same layout, so its unzip and folder paths match as well.
        return animPasterDir+pasterName;
    }

    /**
     * 获取静态资源文件夹路径
     */
    public static String getPasterPath(Context context,String pasterName) {
        String pasterDir = StorageUtils.getDiskPasterDir(context);
        if(StringUtils.isBlank(pasterDir)) {
            return null;
        }
        return pasterDir+pasterName;
    }

    /**
     * 获取动画资源文件夹路径
     */
    public static String getAnimPasterPath(Context context,String pasterName) {
        String pasterDir = StorageUtils.getDiskAnimPasterDir(context);
        if(StringUtils.isBlank(pasterDir)) {
            return null;
        }
        return pasterDir+pasterName;
    }

    //需要重新加载资源包
    public static boolean needsReload = false;
    // 获取资源包
    public static List<PasterInfo> getPasterList(Context context) {
        String pasterAnimFilter = StorageUtils.getDiskAnimPasterDir(context);
        String pasterFilter = StorageUtils.getDiskPasterDir(context);
        // Scans only on the first call or after needsReload. The flag is cleared before scanning,
        // so one rescan happens per request.
        if(cachedPasterList == null || needsReload) {
            needsReload = false;
            cachedPasterList = new ArrayList<>();
            File pasterDir = StringUtils.isBlank(pasterFilter) ? null : new File(pasterFilter);
            File pasterAnimDir = StringUtils.isBlank(pasterAnimFilter) ? null : new File(pasterAnimFilter);
            if (pasterDir != null && pasterDir.exists() && pasterDir.isDirectory()) {
                File[] files = pasterDir.listFiles();
                for (File file : files) {
                    if (file.exists() && file.isDirectory()) {
                        File icon = new File(file, "icon.webp");
                        // icon.webp is preferred and icon.png is the fallback; a folder with
                        // neither is not listed.
                        if (!icon.exists()) {
                            icon = new File(file, "icon.png");
                        }
                        if (icon.exists()) {
                            PasterInfo pasterInfo = new PasterInfo();
                            // Static entries get no md5, so isPasterDownloadComplete accepts any
                            // bbcm content for them.
                            pasterInfo.setResourceType(TSPasterOperationView.RESOURCE_TYPE_PASTER);
                            // The folder name serves as both id and name, which is what the path
                            // helpers append to the tree root.
                            pasterInfo.setId(file.getName());
                            pasterInfo.setName(file.getName());
                            pasterInfo.setIcon(icon.getAbsolutePath());
                            cachedPasterList.add(pasterInfo);
                        }
                    }
                }
            }
            if(pasterAnimDir != null && pasterAnimDir.exists() && pasterAnimDir.isDirectory()) {
                File[] files = pasterAnimDir.listFiles();
                for (File file : files) {
                    if (file.exists() && file.isDirectory()) {
                        // Unlike static folders, animated folders are listed only when they
                        // contain bbcm, and its text becomes the entry's md5.
                        File md5File = new File(file,"bbcm");
                        if(md5File.exists()) {
                            File icon = new File(file, "icon.webp");
                            if (!icon.exists()) {
                                icon = new File(file, "icon.png");
                            }
                            if (icon.exists()) {
                                PasterInfo pasterInfo = new PasterInfo();
                                pasterInfo.setResourceType(TSPasterOperationView.RESOURCE_TYPE_ANIM_PASTER);
                                pasterInfo.setId(file.getName());
                                pasterInfo.setName(file.getName());
                                pasterInfo.setIcon(icon.getAbsolutePath());
                                pasterInfo.setMd5(FileUtils.readFile2String(md5File, "UTF-8"));
                                cachedPasterList.add(pasterInfo);
                            }
                        }
                    }
                }
            }
        }
        // Static entries come first, then animated ones, each in listFiles order.
        return cachedPasterList;
    }

}
