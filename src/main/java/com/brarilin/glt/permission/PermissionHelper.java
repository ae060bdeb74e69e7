/*
 * Wraps the AndPermission library so callers can check and request runtime permissions from an
 * Activity, a platform Fragment, a support Fragment or a plain Context. Each request unwraps its
 * ContextWrapper in getOption, which picks the AndPermission.with overload that matches the
 * runtime type, and then builds a runtime PermissionRequest. The request gets either the caller's
 * Rationale or a RuntimeIntercept that proceeds at once, and its denied or granted list goes to
 * the PermissionCallback. The hasPermissions and hasAlwaysDeniedPermission overloads delegate
 * straight to the library and share no state.
 */
package com.brarilin.glt.permission;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.option.Option;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;

import java.util.List;

/**
 * 动态权限申请类
 * 一个动态权限申请所需参数：上下文（Activity or Fragment or context）
 * 权限（数组）
 *
 * 参数ContextWrapper
 */
public class PermissionHelper {


    /**
     * 动态权限申请
     *
     * @param contextWrapper
     * @param callback
     * @param permission
     */
    public static <T> void requestRunTimePermission(@NonNull ContextWrapper<T> contextWrapper,
                                                    PermissionCallback callback,
                                                    @NonNull String... permission) {
        // Passing a null rationale makes requestPermission substitute RuntimeIntercept, so the
        // request goes ahead without showing any explanation first.
        requestRunTimePermission(contextWrapper, null, callback, permission);
    }


    /**
     * 动态权限申请
     *
     * @param contextWrapper
     * @param callback
     * @param permission
     */
    public static <T> void requestRunTimePermission(@NonNull ContextWrapper<T> contextWrapper,
                                                    Rationale<List<String>> rationale,
                                                    PermissionCallback callback,
                                                    @NonNull String... permission) {
        // Overload resolution sends String varargs to the single-list requestPermission, while the
        // String[] varargs overloads below reach the grouped one.
        requestPermission(contextWrapper, rationale, callback, permission);
    }


    /**
     * 动态权限申请
     *
     * @param contextWrapper
     * @param callback
     * @param permissionGroup
     */
    public static <T> void requestRunTimePermission(@NonNull ContextWrapper<T> contextWrapper,
                                                    PermissionCallback callback,
                                                    @NonNull String[]... permissionGroup) {
        // Same null-rationale default as the single-permission form, but for several groups, for
        // example two arrays that each hold related permissions.
        requestRunTimePermission(contextWrapper, null, callback, permissionGroup);
    }

    /**
     * 动态权限申请
     *
     * @param contextWrapper
     * @param callback
     * @param permissionGroup
     */
    public static <T> void requestRunTimePermission(@NonNull ContextWrapper<T> contextWrapper,
                                                    Rationale<List<String>> rationale,
                                                    PermissionCallback callback,
                                                    @NonNull String[]... permissionGroup) {
        requestPermission(contextWrapper, rationale, callback, permissionGroup);
    }

    /**
     * 设置权限后的处理
     *
     * @param contextWrapper
     * @param requsetCode
     */
    public static <T> void requestSettingPermission(@NonNull ContextWrapper<T> contextWrapper,
                                                    @NonNull int requsetCode) {
        // Opens the library's permission settings screen for the wrapped activity, fragment or
        // context; requsetCode is handed on to start unchanged.
        handleSettingResult(contextWrapper, requsetCode);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param context
     * @param deniedList
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Context context, @NonNull List<String> deniedList) {
        // Asks AndPermission whether the permissions in the list were refused permanently, in
        // which case a new request shows no system prompt and only the settings screen can grant
        // them.
        return AndPermission.hasAlwaysDeniedPermission(context, deniedList);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param fragment
     * @param deniedList
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment, @NonNull List<String> deniedList) {
        // Same check, resolved through a support-library Fragment.
        return AndPermission.hasAlwaysDeniedPermission(fragment, deniedList);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param fragment
     * @param deniedList
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment, @NonNull List<String> deniedList) {
        // Same check, resolved through a platform android.app.Fragment.
        return AndPermission.hasAlwaysDeniedPermission(fragment, deniedList);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param activity
     * @param deniedList
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull List<String> deniedList) {
        // Same check, resolved through an Activity.
        return AndPermission.hasAlwaysDeniedPermission(activity, deniedList);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param context
     * @param deniedPermissions
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Context context, @NonNull String... deniedPermissions) {
        // Varargs form of the same check, for denied permissions held as separate strings rather
        // than a list.
        return AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param fragment
     * @param deniedPermissions
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment, @NonNull String... deniedPermissions) {
        return AndPermission.hasAlwaysDeniedPermission(fragment, deniedPermissions);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param fragment
     * @param deniedPermissions
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment, @NonNull String... deniedPermissions) {
        return AndPermission.hasAlwaysDeniedPermission(fragment, deniedPermissions);
    }

    /**
     * 总是拒绝的权限列表
     *
     * @param activity
     * @param deniedPermissions
     * @return
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull String... deniedPermissions) {
        return AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
    }

    /**
     * 判断权限
     *
     * @param context
     * @param permissionGroup
     * @return
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissionGroup) {
        // True only when every listed permission is already granted; this checks and never prompts
        // the user.
        return AndPermission.hasPermissions(context, permissionGroup);
    }

    /**
     * 判断权限
     *
     * @param fragment
     * @param permissionGroup
     * @return
     */
    public static boolean hasPermissions(@NonNull Fragment fragment, @NonNull String... permissionGroup) {
        return AndPermission.hasPermissions(fragment, permissionGroup);
    }

    /**
     * 判断权限
     */
    public static boolean hasPermissions(@NonNull android.app.Fragment fragment, String... permission) {
        // Unlike its neighbours, this platform Fragment overload checks against the hosting
        // activity returned by getActivity, so the fragment has to be attached.
        return AndPermission.hasPermissions(fragment.getActivity(), permission);
    }

    /**
     * 判断权限
     *
     * @param activity
     * @param permissionGroup
     * @return
     */
    public static boolean hasPermissions(@NonNull Activity activity, @NonNull String... permissionGroup) {
        return AndPermission.hasPermissions(activity, permissionGroup);
    }

    /**
     * 判断权限
     *
     * @param context
     * @param permissions
     * @return
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String[]... permissions) {
        // Grouped form: each String[] is one permission group, and the result is true only when
        // the permissions of all groups are granted.
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * 判断权限
     *
     * @param fragment
     * @param permissions
     * @return
     */
    public static boolean hasPermissions(@NonNull Fragment fragment, @NonNull String[]... permissions) {
        return AndPermission.hasPermissions(fragment, permissions);
    }

    /**
     * 判断权限
     */
    public static boolean hasPermissions(@NonNull android.app.Fragment fragment, String[]... permissions) {
        // Passes the fragment itself, unlike the single-permission platform Fragment overload
        // above, which passes its activity.
        return AndPermission.hasPermissions(fragment, permissions);
    }

    /**
     * 判断权限
     *
     * @param activity
     * @param permissions
     * @return
     */
    public static boolean hasPermissions(@NonNull Activity activity, @NonNull String[]... permissions) {
        return AndPermission.hasPermissions(activity, permissions);
    }

    /**
     * Builds a runtime request for individual permissions, attaches a rationale and hands it to
     * handleResult, which starts it; the rationale has to be set before start runs.
     */
    private static void requestPermission(ContextWrapper contextWrapper, Rationale<List<String>> rationale,
                                          PermissionCallback listener, String... permission) {
        // getRunTimeOption returns null when the wrapped object is not an Activity, an
        // android.app.Fragment, a support Fragment or a Context, so this line throws a
        // NullPointerException for any other type.
        PermissionRequest request = getRunTimeOption(contextWrapper).permission(permission);
        // A null rationale is replaced with RuntimeIntercept, which executes the request at once
        // whenever the library asks for a rationale.
        if (rationale == null) {
            request.rationale(new RuntimeIntercept());
        } else {
            request.rationale(rationale);
        }
        handleResult(request, listener);
    }

    /**
     * Group variant; it reaches RuntimeOption through getOption(...).runtime() directly, the same
     * chain getRunTimeOption uses.
     */
    private static void requestPermission(ContextWrapper contextWrapper,
                                          Rationale<List<String>> rationale,
                                          PermissionCallback listener,
                                          String[]... permissionGroup) {
        PermissionRequest request = getOption(contextWrapper).runtime().permission(permissionGroup);
        if (rationale == null) {
            request.rationale(new RuntimeIntercept());
        } else {
            request.rationale(rationale);
        }
        handleResult(request, listener);
    }

    /**
     * Starts the library's settings page from the runtime option of the wrapped target, forwarding
     * requsetCode unchanged.
     */
    private static void handleSettingResult(ContextWrapper contextWrapper, int requsetCode) {
        getRunTimeOption(contextWrapper).setting().start(requsetCode);
    }

    /**
     * Registers both result actions before calling start, so neither outcome can be missed. The
     * library calls onDenied with the refused permissions or onGranted with the granted ones. A
     * null listener simply drops the result.
     */
    private static void handleResult(PermissionRequest request, final PermissionCallback listener) {
        request.onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onDenied(data);
                }
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                if (listener != null) {
                    listener.onGranted(data);
                }
            }
        }).start();
    }


    /**
     * 获取动态权限Option
     *
     * @param contextWrapper
     * @return
     */
    private static RuntimeOption getRunTimeOption(ContextWrapper contextWrapper) {
        // Shortcut for getOption(...).runtime(), shared by requestPermission and
        // handleSettingResult.
        return getOption(contextWrapper).runtime();
    }


    /**
     * 获取权限Option
     *
     * @param contextWrapper
     * @return
     */
    private static <T> Option getOption(ContextWrapper<T> contextWrapper) {
        // Branch order matters because an Activity is also a Context, so it must be tested before
        // the Context branch to get the Activity overload of with. Support and platform Fragments
        // are unrelated classes, so each needs its own test.
        if (contextWrapper.getContextWrapper() instanceof Activity) {
            return AndPermission.with((Activity) contextWrapper.getContextWrapper());
        }

        if (contextWrapper.getContextWrapper() instanceof android.app.Fragment) {
            return AndPermission.with((android.app.Fragment) contextWrapper.getContextWrapper());
        }

        if (contextWrapper.getContextWrapper() instanceof Fragment) {
            return AndPermission.with((Fragment) contextWrapper.getContextWrapper());
        }

        // Reached for contexts that are neither activities nor fragments, such as an application
        // context.
        if (contextWrapper.getContextWrapper() instanceof Context) {
            return AndPermission.with((Context) contextWrapper.getContextWrapper());
        }

        // Any other type is not matched by any branch here and ends up returning null.
        return null;
    }
}
