/*
 * Writes timestamped log lines to a file on external storage through one background thread, but
 * the constant enable is false, so writeLog and closeFile return at once. When enabled, writeLog
 * queues appendLogLine, which creates a file named with the current milliseconds the first time or
 * after the file disappears, and closeFile queues closeLogStream. The single-thread executor keeps
 * the writes and the close in call order, and it is the only thread that touches the shared stream
 * and the date formatter.
 */
package com.brarilin.glt.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志写入文件工具类
 */

public class LogcatUtils {

    private final static boolean enable = false;
    /**
     * 保存日志路径
     */
    private volatile static File writeLogFile;
    private volatile static FileOutputStream fos;
    private volatile static boolean closed;

    /**
     * One worker thread keeps writes in order and lets the shared SimpleDateFormat, which is not
     * thread-safe, be used without locking.
     */
    private final static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * 写入日志文件
     */
    public static void writeLog(final String log) {
        if (!enable) {
            return;
        }
        singleThreadPool.execute(() -> appendLogLine(log));
    }

    public static void closeFile() {
        if (!enable) {
            return;
        }
        // 关闭日志文件
        singleThreadPool.execute(() -> closeLogStream());
    }


    private static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA);

    private static void appendLogLine(String log) {
        if (closed) return;
        // Starts a new file when none exists yet or the current one was deleted.
        if (writeLogFile == null || !writeLogFile.exists()) {
            writeLogFile = new File(Environment.getExternalStorageDirectory(),
                    "林长通日志_" + System.currentTimeMillis() + ".txt");
            try {
                writeLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos = new FileOutputStream(writeLogFile, true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fos == null) {
            return;
        }
        String data = dataFormat.format(new Date());
        try {
            // Each line is the timestamp, two spaces, the text and CRLF, encoded as UTF-8.
            fos.write((data + "  " + log + "\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void closeLogStream() {
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing the file makes the next append create a new file and open a new stream.
        writeLogFile = null;
    }

}
