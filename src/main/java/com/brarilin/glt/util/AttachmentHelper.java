/*
 * Manages downloaded attachments under a fixed directory on external storage: it builds paths and
 * File objects there, strips that directory back off a path, streams an HTTP response body to disk
 * while reporting progress, and deletes files. All methods are static and built around rootPath.
 */
package com.brarilin.glt.util;

import android.os.Environment;
import android.text.TextUtils;

import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskVerifyEventContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AttachmentHelper {

    /**
     * Computed once when the class loads and ends with a slash, so file names are appended
     * directly.
     */
    public static String rootPath = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/ForestManager/attachment/";

    public static String getFilePath(String fileName) {
        File file = new File(rootPath);
        // Creates the attachment directory on demand before the path is returned.
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootPath + fileName;
    }

    public static File createFile(String fileName) {
        File file = null;
        // 外部存储是否已挂载
        boolean isUSBExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Returns null when external storage is not mounted; otherwise only a File object is built
        // and nothing is created on disk.
        if (isUSBExist) {
            file = new File(rootPath + fileName);
            LogUtils.v("gogogo file path = "+file.getAbsolutePath());
        }
        return file;
    }

    public static String getFileName(String filePath) {
        String fileName = "";
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }else {
            // Removes every occurrence of rootPath, so rootPath + "a.pdf" gives "a.pdf", while a
            // path outside the directory comes back unchanged.
            fileName = filePath.replace(rootPath,"");
        }
        return fileName;
    }

    public static void writeFile2Disk(Response<ResponseBody> response, File file, ForestCampTaskVerifyEventContract.FileDownloadCallBack httpCallBack) {
        long currentLength = 0;
        OutputStream os = null;
        InputStream is = response.body().byteStream();
        // OkHttp's contentLength() is -1 when the length is unknown, and that value is passed on
        // to onLoading as the total.
        long totalLength = response.body().contentLength();

        try {
            // Read and write errors are printed and the partial file is removed, so a cut download
            // does not stay on disk as if complete.
            os = new FileOutputStream(file);
            int len;
            byte[] buff = new byte[2048];
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                LogUtils.v("gogogo 下载当前进度:"+currentLength);
                // Progress is cumulative: a 5000-byte body read in full 2048-byte chunks reports
                // 2048, 4096, then 5000; this method makes no separate completion callback.
                httpCallBack.onLoading(currentLength,totalLength);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 删除文件
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
