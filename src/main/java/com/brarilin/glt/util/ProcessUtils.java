/*
 * Tells the app's main process apart from its other processes by comparing the current process
 * name with the package name.
 */
package com.brarilin.glt.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程判断
 */
public class ProcessUtils {

    /**
     * 当前进程名是否等于包名(主进程)
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            // When the process list can't be read, the answer defaults to main process, as it also
            // does at the end.
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // Secondary processes carry a suffix such as package:name, so they fail this
                    // equality.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }
}
