/*
 * Copies the licence file from the app's assets into the app-specific external files directory,
 * optionally deleting an existing copy first.
 */
package com.telvibex.tmt.shortvideo.utils;

import android.content.Context;

import com.telvibex.tmt.utils.FileUtils;

import java.io.File;

public class LicenceUtils {
    private static final String LICENCE_FILE_NAME = "TXUgcSDK.licence";

    public static void copyLicenceFilesToData(Context context, boolean isForce) {
        File dataLicenceFile = new File(context.getExternalFilesDir(null), LICENCE_FILE_NAME);

        // With isForce set, the existing copy is deleted before the asset is copied again.
        if (dataLicenceFile.exists() && isForce) {
            FileUtils.deleteDir(dataLicenceFile);
        }
        FileUtils.copyFileFromAssets(context, LICENCE_FILE_NAME, dataLicenceFile.getAbsolutePath());
    }
}
