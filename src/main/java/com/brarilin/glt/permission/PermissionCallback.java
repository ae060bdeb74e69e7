package com.brarilin.glt.permission;

/**
 * 权限处理回调callback
 */
public interface PermissionCallback<T> {

    /**
     * 同意
     *
     * @param list
     */
    void onGranted(T list);

    /**
     * 拒绝
     *
     * @param list
     */
    void onDenied(T list);
}
