/*
 * Resolves the folders the SDK keeps cache and map data in, and lists or measures them;
 * getSDCardPath and getExtStorageFreeSize both depend on getExernalSDCardPath, which counts only
 * mounted storage.
 */
package com.fenvalio.maps.Utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * SDK用到的目录：缓存目录、存放地图数据的存储卡目录，以及目录列表和剩余空间。
 */
public class UtilsFolder {
	/**
	 * 应用缓存目录下的SDK缓存目录，以"/"结尾。
	 */
	public static String getCachePath(Context context) {
		// The trailing "/" lets callers append file names directly.
		return context.getCacheDir().getAbsolutePath() + "/tianditu/";
	}

	/**
	 * 有外部存储时为外部存储根目录，否则为应用私有目录。
	 */
	public static String getSDCardPath(Context context) {
		String sd = getExernalSDCardPath();
		// The fallback path has no trailing "/", unlike getCachePath.
		return sd != null ? sd : context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 外部存储根目录，未挂载时为null。
	 */
	public static String getExernalSDCardPath() {
		// Storage mounted read-only reports a different state, so it also gives null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * 目录下的文件名(不含子目录)，按comparator排序；目录不存在时为空表。
	 */
	public static List<String> getListFile(String dir, Comparator<String> comparator) {
		List<String> names = new ArrayList<String>();
		// listFiles is null for a missing path or a plain file, and the result is then the empty
		// list.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		if (comparator != null) {
			// A null comparator leaves the names in whatever order listFiles returned.
			Collections.sort(names, comparator);
		}
		return names;
	}

	/**
	 * 外部存储的剩余字节数，未挂载时为0。
	 */
	public static long getExtStorageFreeSize() {
		String sd = getExernalSDCardPath();
		if (sd == null) {
			return 0;
		}
		StatFs stat = new StatFs(sd);
		// Counts only the bytes available to the app.
		return stat.getAvailableBytes();
	}
}
