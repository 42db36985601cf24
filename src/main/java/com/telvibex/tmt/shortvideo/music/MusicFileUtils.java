/*
 * Static helpers for background-music files: they tell offline IDs from online ones, name a local
 * copy of a remote file inside the music or cache directory, check that copy, build a DownloadInfo
 * to fetch it and loop it in a MediaPlayer. The three path methods derive the file name from
 * filePath the same way, so their results refer to one local file.
 */
package com.telvibex.tmt.shortvideo.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.telvibex.tmt.download.model.DownloadInfo;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;

import java.io.File;
import java.io.IOException;

public class MusicFileUtils {

	public static final String OFFLINE_PREFIX = "off_";

	/**
	 * Any ID not starting with "off_" counts as online, so "off_7" gives false and "7" gives true;
	 * a null ID throws NullPointerException.
	 */
	public static boolean isOnline(final String musicId) {
		return !musicId.startsWith(OFFLINE_PREFIX);
	}

	/**
	 * Returns true only for an existing non-empty regular file; an empty file or a directory left
	 * at that name is deleted and false is returned, so a broken earlier download does not block a
	 * new one.
	 */
	public static boolean isDownloadComplete(final Context context, final String filePath) {
		boolean isComplete = false;
		if (StringUtils.isBlank(filePath)) {
			return isComplete;
		}
		String musicDir = StorageUtils.getDiskMusicDir(context);
		if (StringUtils.isBlank(musicDir)) {
			return isComplete;
		}

		String music = UserUtils.stringToMD5(filePath);
		File file = new File(musicDir, music);
		if (file != null && file.exists()) {
			if (file.isFile() && file.length() > 0) {
				isComplete = true;
			} else if (file.isDirectory()) {
				FileUtils.deleteDir(file);
			} else {
				FileUtils.deleteFile(file);
			}
		}
		return isComplete;
	}

	public static String getMusicPath(final Context context, final String filePath) {
		String path = null;
		if (StringUtils.isBlank(filePath)) {
			return path;
		}
		String musicDir = StorageUtils.getDiskMusicDir(context);
		if (StringUtils.isBlank(musicDir)) {
			return path;
		}

		String music = UserUtils.stringToMD5(filePath);
		// The name is appended with no separator, so the directory string must end with one to
		// point at the file isDownloadComplete checks.
		path = musicDir + music;
		return path;
	}

	public static String getMusicCachePath(final Context context, final String filePath) {
		String path = null;
		if (StringUtils.isBlank(filePath)) {
			return path;
		}
		String musicCacheDir = StorageUtils.getDiskCacheDir(context);
		if (StringUtils.isBlank(musicCacheDir)) {
			return path;
		}
		String music = UserUtils.stringToMD5(filePath);
		path = musicCacheDir + music;
		return path;
	}

	public static DownloadInfo getDownloadInfo(final String filePath, final String md5, final long size, final String cachePath, final String outputPath) {
		// Any blank string or a size of zero yields null; a negative size is accepted.
		if (StringUtils.isBlank(filePath) || StringUtils.isBlank(md5) || size == 0 || StringUtils.isBlank(cachePath) || StringUtils.isBlank(outputPath)) {
			return null;
		}

		File file = new File(outputPath);
		// An old output file is removed first so the download starts from nothing.
		if (file.exists()) {
			file.delete();
		}

		return new DownloadInfo.Builder().setMd5(md5).setSize(size).setUrl(filePath).setPath(outputPath).setTempPath(cachePath).build();
	}

	public static void playMusic(final String musicPath, final MediaPlayer mediaPlayer) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// reset returns the player to the idle state, where setDataSource is allowed; prepare runs
		// synchronously, and the caller still has to call start().
		mediaPlayer.reset();
		mediaPlayer.setDataSource(musicPath);
		mediaPlayer.setLooping(true);
		mediaPlayer.prepare();
	}

	public static void stopMusic(final MediaPlayer mediaPlayer) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		mediaPlayer.stop();
	}
}
