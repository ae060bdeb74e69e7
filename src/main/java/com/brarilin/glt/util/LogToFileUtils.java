/*
 * Appends a line of text to location.txt on shared external storage, in the folder
 * UploadLocationLog or LocationLog depending on the method. Both methods follow the same steps:
 * check that storage is mounted, create the folder and the file if absent, append the text plus
 * CRLF, and return the file name. Any exception yields null.
 */
package com.brarilin.glt.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * 日志工具类
 *
 */

public class LogToFileUtils {

    /**
     * 保存位置信息到本地
     *
     * @param eventInfo
     * @return
     */
    public static String saveInfo2File(String eventInfo) {

        //创建文件保存到相关的文件夹下面
        String fileName = "location.txt";

        try {
            //判断外部存储是否可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //判断文件夹是否存在
                String FileDir = Environment.getExternalStorageDirectory() + "/UploadLocationLog";
                // Logs the folder path at error level under the tag "Init".
                Log.e("Init", FileDir);
                File file = new File(FileDir);

                if (!file.exists()) {
                    // mkdir creates only the last folder level, and its result is ignored.
                    file.mkdir();//不存在就创建一个新的文件夹
                }

                //不存在就创建一个文件
                file = new File(FileDir + File.separator + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                //写入文件
                FileWriter writer = new FileWriter(file, true);
                writer.write(eventInfo + "\r\n");
                writer.close();
            }
            // The name is also returned when storage is not mounted and nothing was written, so a
            // non-null result does not prove a write.
            return fileName;

        } catch (Exception e) {
            // Any failure, such as a missing storage permission or a write error, gives null.
            return null;
        }
    }

    /**
     * 保存位置信息到本地
     *
     * @param eventInfo
     * @return
     */
    public static String savePositionInfo2File(String eventInfo) {

        //创建文件保存到相关的文件夹下面
        String fileName = "location.txt";

        try {
            //判断外部存储是否可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //判断文件夹是否存在
                String FileDir = Environment.getExternalStorageDirectory() + "/LocationLog";
                Log.e("Init", FileDir);
                File file = new File(FileDir);

                if (!file.exists()) {
                    file.mkdir();//不存在就创建一个新的文件夹
                }

                //不存在就创建一个文件
                file = new File(FileDir + File.separator + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                //写入文件
                FileWriter writer = new FileWriter(file, true);
                writer.write(eventInfo + "\r\n");
                writer.close();
            }
            return fileName;

        } catch (Exception e) {
            return null;
        }
    }

}
