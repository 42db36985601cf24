/*
 * Copies the bundled soundEffects asset folder into the disk directory returned by StorageUtils,
 * optionally deleting that directory first.
 */
package com.telvibex.tmt.shortvideo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;

import java.io.File;

public class SoundEffectsUtils {
    private static final String SOUND_EFFECTS_DIR_NAME = "soundEffects";

    public static void copySoundEffectsToData(Context context, boolean isForce) {
        String soundEffectPath = StorageUtils.getDiskSoundEffectsDir(context);
        // A null or empty path from StorageUtils makes the method do nothing at all.
        if (!TextUtils.isEmpty(soundEffectPath)) {
            File soundEffectDirFile = new File(soundEffectPath);
            // With isForce set, the existing directory goes to deleteDir before the assets are
            // copied into the same path.
            if (soundEffectDirFile.exists() && isForce) {
                FileUtils.deleteDir(soundEffectDirFile);
            }

            FileUtils.copyFilesFromAssets(context, SOUND_EFFECTS_DIR_NAME, soundEffectPath);
        }
    }
}
