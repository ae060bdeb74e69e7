/*
 * Callbacks a downloader uses to report start, percent progress, the finished file path or a
 * failure.
 */
package com.brarilin.glt.widget.update;

public interface DownListener {
    void downStart();

    void downProgress(int persent, long speed);

    void downSuccess(String path);

    void downFailed(String text);

}
