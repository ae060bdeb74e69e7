/*
 * Copies single assets or whole asset folders from the APK to storage; exportAssetFolder walks the
 * asset tree and hands each leaf to exportAssetFile without checking that file's result.
 */
package com.fenvalio.maps.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把APK的assets里的文件或目录复制到存储上。
 */
public class UtilsAssetsFile {
	/**
	 * 复制一个asset文件；目标已存在且replace为false时不复制。
	 */
	public static boolean exportAssetFile(Context context, String asset, String dest, boolean replace) {
		File out = new File(dest);
		if (out.exists() && !replace) {
			// An existing file left in place counts as success.
			return true;
		}
		try {
			InputStream in = context.getAssets().open(asset);
			if (out.getParentFile() != null) {
				// Parent folders are created so a nested dest path works on the first export.
				out.getParentFile().mkdirs();
			}
			FileOutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing asset, yields false instead of an exception.
			return false;
		}
	}

	/**
	 * 递归复制一个asset目录到dest目录(以"/"结尾)下。
	 */
	public static void exportAssetFolder(Context context, String folder, String dest, boolean replace) {
		try {
			String[] names = context.getAssets().list(folder);
			if (names == null) {
				return;
			}
			for (String name : names) {
				String asset = folder + "/" + name;
				String[] children = context.getAssets().list(asset);
				// An entry whose own listing is empty is treated as a file; its name is appended
				// to dest directly, which is why dest must end with "/".
				if (children != null && children.length > 0) {
					exportAssetFolder(context, asset, dest + name + "/", replace);
				} else {
					exportAssetFile(context, asset, dest + name, replace);
				}
			}
		} catch (Exception e) {
			// A failure while listing stops the rest of that folder, and the caller is not told.
			e.printStackTrace();
		}
	}
}
