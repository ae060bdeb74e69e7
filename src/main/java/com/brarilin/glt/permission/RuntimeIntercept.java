/*
 * A Rationale that shows nothing: when the library asks for an explanation, it tells the executor
 * to continue at once, skipping a null executor.
 */
package com.brarilin.glt.permission;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 动态权限consumer。默认不对用户申请的权限进行处理
 */
public class RuntimeIntercept implements Rationale<List<String>> {
    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        if (executor != null) {
            executor.execute();
        }
    }
}
