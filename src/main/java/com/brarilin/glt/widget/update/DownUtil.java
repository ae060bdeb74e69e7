/*
 * Streams one HTTP download at a time to a file with OkHttp, and starting a new download cancels
 * the previous call. Callbacks run on OkHttp's background thread, so a listener that touches views
 * must move to the main thread itself. Progress is reported only when the whole percentage
 * changes, together with the average speed since the body began arriving.
 */
package com.brarilin.glt.widget.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件到指定路径, 在下载线程上回调开始、进度(百分比, 字节/秒)、成功和失败
 */
public class DownUtil {

    private final DownListener listener;

    private final OkHttpClient client = new OkHttpClient();

    private Call call;

    public DownUtil(DownListener listener) {
        this.listener = listener;
    }

    public void downFile(String url, final String path) {
        cancelDown();
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure caused by cancelDown is not reported.
                if (!call.isCanceled()) {
                    listener.downFailed(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    listener.downFailed("下载失败:" + response.code());
                    response.close();
                    return;
                }
                // Fires only for a successful response that has a body, just before any bytes are
                // written.
                listener.downStart();
                File file = new File(path);
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    long total = body.contentLength();
                    long current = 0;
                    long startTime = System.currentTimeMillis();
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // Example: 50,000 of 200,000 bytes gives 25. An unknown length
                        // (contentLength -1) keeps the percent at 0, so progress is reported only
                        // once.
                        int percent = total > 0 ? (int) (current * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            long time = Math.max(System.currentTimeMillis() - startTime, 1);
                            // Speed is in bytes per second: 50,000 bytes after 500 ms gives
                            // 100,000. The elapsed time is held at 1 ms or more so the division
                            // never divides by zero.
                            listener.downProgress(percent, current * 1000 / time);
                        }
                    }
                    out.flush();
                    listener.downSuccess(path);
                } catch (IOException e) {
                    // A partly written file is removed on any read or write error, including one
                    // caused by cancelling.
                    file.delete();
                    if (!call.isCanceled()) {
                        listener.downFailed(e.getMessage());
                    }
                }
            }
        });
    }

    public void cancelDown() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
