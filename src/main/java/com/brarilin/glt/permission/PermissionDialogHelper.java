/*
 * Shows an alert dialog telling the user that permissions are needed. The positive button opens
 * the system permission settings screen through PermissionHelper.requestSettingPermission. The
 * negative button finishes the activity only when needFinish is set. The shorter overload passes
 * request code 0.
 */
package com.brarilin.glt.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 封装被拒绝flag的处理
 */
public class PermissionDialogHelper {

    /**
     * 显示被拒绝提示对话框
     */
    public static void showFunPermissionDeniedDialog(final Activity activity, String title,
                                                     final boolean needFinish){
        showFunPermissionDeniedDialog(activity, title,
                needFinish, 0);
    }

    /**
     * 显示被拒绝提示对话框
     *
     * @param requestCode 要跳转的intent中的on{@code onActivityResult()} requestCode
     */
    public static void showFunPermissionDeniedDialog(final Activity activity, String title,
                                                     final boolean needFinish, final int requestCode) {
        // Any Throwable from building or showing the dialog is caught and ignored, so a failure
        // leaves the caller with neither a dialog nor an error.
        try {
            new AlertDialog.Builder(activity)
                    .setTitle("权限申请")
                    .setMessage(getContent())
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳转到系统权限设置界面。被拒绝后的手动设置
                            PermissionHelper.requestSettingPermission(
                                    new ContextWrapper<>(activity), requestCode);
                        }
                    })
                    .setNegativeButton("退出app", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With needFinish false, this button only dismisses the dialog and the
                            // activity keeps running.
                            if (needFinish) {
                                activity.finish();
                            }
                        }
                    })
                    .show();
        } catch (Throwable e) {

        }
    }


    /**
     * Builds the fixed message text shown in the dialog body.
     */
    private static String getContent(){
        StringBuilder builder = new StringBuilder();
        builder.append("为了保证app功能可以正常使用，请点击允许开启权限");
        return builder.toString();
    }
}
