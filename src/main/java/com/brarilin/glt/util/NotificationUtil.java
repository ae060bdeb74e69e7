/*
 * Checks whether the app may post notifications and, if not, shows a full-screen popup whose
 * continue button opens the app's system details page. OpenNotificationSetting calls
 * isNotificationEnabled first and, when it returns true, runs the callback passed in instead of
 * showing anything. isNotificationEnabled uses the support-library check from API 19 up and reads
 * the app-op by reflection below that. PopupWindows_Tip shows itself from its constructor, so
 * creating one is enough to display it.
 */
package com.brarilin.glt.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 描述：判断通知开关并跳转到设置打开推送界面
 */

public class NotificationUtil {

    private NotificationUtil.OnNextLitener mOnNextLitener;

    /**
     * The popup is always built on the application context, not the given one, and is anchored to
     * map_view. A null callback is skipped when notifications are already on.
     */
    public static void OpenNotificationSetting(final Context context, OnNextLitener mOnNextLitener, View map_view) {
        if (!isNotificationEnabled(context)) {
            // Constructing the popup is what displays it at the bottom of map_view.
            PopupWindows_Tip tip = new NotificationUtil.PopupWindows_Tip(BaseApplication.getApplication(), map_view);
        } else {
            if (mOnNextLitener != null) {
                mOnNextLitener.onNext();
            }
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        // From KITKAT (API 19) the compat manager answers. Below that, checkOpNoThrow is called by
        // reflection for this app's uid and package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            boolean isOpened = manager.areNotificationsEnabled();
            return isOpened;
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                // OP_POST_NOTIFICATION is a static field, so the argument passed to get on the
                // next line is not used to find the value.
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 跳转到系统通知设置界面
     */
    private static void gotoSet(Context context) {
        // Builds a settings intent by API level. From 26 the package goes in the APP_PACKAGE
        // extra. On 21 to 25 the package and uid go in app_package and app_uid. Older versions
        // open the app details page with a package: URI.
        Intent mIntent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            mIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.1
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            mIntent.putExtra("app_package", context.getPackageName());
            mIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // 5.0以下跳到应用信息详情页面
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            mIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets startActivity work when the context is not an Activity, such as the
        // application context.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }


    /**
     * Stores a callback on an instance; the static OpenNotificationSetting takes its own callback
     * argument instead.
     */
    public void setOnNextLitener(NotificationUtil.OnNextLitener mOnNextLitener) {
        this.mOnNextLitener = mOnNextLitener;
    }

    public interface OnNextLitener {
        void onNext();
    }

    /**
     * Full-screen popup, MATCH_PARENT both ways, with a fade on the root and a slide-in on
     * ll_popup. It shows itself at the bottom of the parent as soon as it is constructed.
     */
    public static class PopupWindows_Tip extends PopupWindow implements View.OnClickListener {

        public PopupWindows_Tip(Context mContext, View parent) {

            final View view = View.inflate(mContext, R.layout.item_popupwindow_isnotification, null);//所要显示的PopuWindow的布局
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));//渐变展示动画效果

            LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            view.findViewById(R.id.tv_continue).setOnClickListener(this);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  //设置宽度
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT); //设置高度

            view.setFocusable(false);
            setOutsideTouchable(true); //允许外部触摸

            setContentView(view);
            // showAtLocation needs the parent view to be attached to a window at construction
            // time.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);//确定popWin在屏幕中位置
            update(); //刷新popWin布局

        }

        @Override
        public void onClick(View v) {
            // Only tv_continue is handled; clicks from any other id do nothing.
            switch (v.getId()) {
                case R.id.tv_continue:
                    try {
                        // Opens the app details page rather than the notification page. A failure
                        // to start it shows a toast instead of throwing.
                        Uri packageURI = Uri.parse("package:" + BaseApplication.getApplication().getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityUtils.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(BaseApplication.getApplication(), "跳转失败", Toast.LENGTH_SHORT).show();
                    }

                    // The popup is dismissed whether the settings page opened or not.
                    dismiss();
                    break;

                default:
                    break;
            }


        }
    }

}
