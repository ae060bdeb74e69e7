/*
 * Static helpers for creating folders, deleting recursively, and reading or writing whole UTF-8
 * text files; each one swallows its failures and reports them only as null, false or nothing.
 */
package com.fenvalio.maps.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具：建目录、删文件或目录、读写UTF-8文本文件。
 */
public class UtilsFile {
	/**
	 * 删除文件，或删除目录及其中所有内容。
	 */
	public static void deleteFiles(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because File.delete fails on a folder that is not empty; its
		// result is ignored.
		file.delete();
	}

	public static void createFolder(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * @return 文件内容，文件不存在或读取失败时为null
	 */
	public static String readFile(String path) {
		File file = new File(path);
		// A folder or a missing path fails isFile, so null comes back before any stream is opened.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole file is held in memory and decoded as UTF-8 in one step.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean writeToFile(String path, String text) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// An existing file is overwritten, not appended to.
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
