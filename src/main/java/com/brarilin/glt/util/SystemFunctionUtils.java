/*
 * Starts a direct call to the given number once CALL_PHONE is granted. Without it, it shows a
 * toast and requests the permission with request code 502; nothing retries, so the user must
 * trigger dial again.
 */
package com.brarilin.glt.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brarilin.glt.util.toast.ToastUtils;

public class SystemFunctionUtils {

    //调起系统拨号
    public static void dial(Activity activity, String phone) {
        int hasCallPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show("需要拨打电话权限，在授权后重试");
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 502);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel://" + phone);
                intent.setData(data);
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show("找不到可以拨打电话的应用程序");
                e.printStackTrace();
            }
        }

    }
}
