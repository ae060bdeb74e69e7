/*
 * Reports whether a service with the given fully qualified class name is among at most 100 running
 * services from ActivityManager. It returns false when there is no manager, or the list is null,
 * empty or has no match.
 */
package com.brarilin.glt.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {

    /**
     * 描述：判断服务是否处于运行状态的方法
     * serviceName 为服务类的完整类名
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = null;
        if (myAM != null) {
            // 最多获取100个处于活动状态的服务
            myList = myAM.getRunningServices(100);
        }
        // An empty list returns at once; a null list skips the loop and also ends as false.
        if (myList != null && myList.size() <= 0) {
            return false;
        }
        if (myList != null) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName();
                // Exact, case-sensitive match on the component class name only, so a same-named
                // class in another package also counts.
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }
}
