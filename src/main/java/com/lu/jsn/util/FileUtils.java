package com.lu.jsn.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileUtils {

	/**
	 * Copies everything inside sourceDir (sub folders included) into targetDir, creating it and
	 * replacing files of the same name. With deleteSource the copied files and folders are
	 * removed afterwards, which makes it a move. Returns false when sourceDir is not a
	 * directory; read and write failures are thrown.
	 */
	public static boolean copyDirectiory(String sourceDir, String targetDir, boolean deleteSource) throws IOException {
		if (sourceDir == null || targetDir == null) {
			return false;
		}
		File source = new File(sourceDir);
		if (!source.isDirectory()) {
			return false;
		}
		File target = new File(targetDir);
		if (!target.exists() && !target.mkdirs()) {
			throw new IOException("can't create " + targetDir);
		}
		File[] files = source.listFiles();
		if (files != null) {
			for (File file : files) {
				File dest = new File(target, file.getName());
				if (file.isDirectory()) {
					copyDirectiory(file.getPath(), dest.getPath(), deleteSource);
				} else {
					if (!com.telvibex.tmt.utils.FileUtils.copyFile(file, dest)) {
						throw new IOException("can't copy " + file + " to " + dest);
					}
				}
				if (deleteSource) {
					file.delete();
				}
			}
		}
		return true;
	}

	/**
	 * The size of the app's cache directories (internal, plus external while storage is
	 * mounted), formatted by formetFileSize.
	 */
	public static String getTotalCacheSizeFormat(Context context) {
		long size = com.telvibex.tmt.utils.FileUtils.getFileLength(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += com.telvibex.tmt.utils.FileUtils.getFileLength(context.getExternalCacheDir());
		}
		return formetFileSize(size);
	}

	/**
	 * Bytes as text: "0B", "512B", "1.50KB", "3.20MB", "1.00GB".
	 */
	public static String formetFileSize(long size) {
		if (size <= 0) {
			return "0B";
		}
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
