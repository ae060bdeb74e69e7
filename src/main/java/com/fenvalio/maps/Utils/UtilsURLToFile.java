/*
 * Decides from a file's age whether it is stale, and refreshes it from a URL on a background
 * thread, reporting the outcome to an optional listener.
 */
package com.fenvalio.maps.Utils;

import java.io.File;

/**
 * 把一个URL的内容下载到文件，用于定期更新的配置文件。
 */
public class UtilsURLToFile {
	public interface OnURLToFileListener {
		void onDownLoadEnd(String path, boolean success);
	}

	/**
	 * 文件不存在或已超过days天未更新时为true。
	 */
	public static boolean isNeedsUpdateFile(String path, int days) {
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}
		// 24L makes the product long: 30 days is 2,592,000,000 ms, beyond int's 2,147,483,647. A
		// file modified in the future never counts as stale.
		return System.currentTimeMillis() - file.lastModified() > days * 24L * 60 * 60 * 1000;
	}

	/**
	 * 在后台线程下载url，成功时写入path；listener可为null。
	 */
	public void StartDownLoadThread(final String url, final String path, final OnURLToFileListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
				config.isFullUrl = true;
				config.strUrl = url;
				StringBuffer response = new StringBuffer();
				// The && chain short-circuits, so nothing is written unless the request succeeded
				// and returned a non-empty body.
				boolean ok = NetworkUtil.SendToServer_Get(config, response, new StringBuffer(), new StringBuffer())
						&& response.length() > 0
						&& UtilsFile.writeToFile(path, response.toString());
				if (listener != null) {
					// The listener runs on this background thread, not on the UI thread.
					listener.onDownLoadEnd(path, ok);
				}
			}
		}).start();
	}
}
