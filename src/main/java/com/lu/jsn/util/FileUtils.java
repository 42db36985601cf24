package com.lu.jsn.util;

import android.content.Context;
import android.os.Environment;

import com.lu.jsn.bean.HoldName;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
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

	/**
	 * Reads a name list, the class path resource next to owner: "origin,translation" lines (a line
	 * without a comma is both); blank lines and lines starting with # are skipped.
	 */
	public static List<HoldName> readHoldNames(Class<?> owner, String resource) {
		InputStream in = owner.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("name list not found on class path: " + resource);
		}
		List<HoldName> names = new ArrayList<HoldName>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int comma = line.indexOf(',');
				if (comma < 0) {
					names.add(new HoldName(line, line));
				} else {
					names.add(new HoldName(line.substring(0, comma).trim(), line.substring(comma + 1).trim()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read name list " + resource, e);
		}
		if (names.isEmpty()) {
			throw new IllegalStateException("empty name list: " + resource);
		}
		return names;
	}
}
