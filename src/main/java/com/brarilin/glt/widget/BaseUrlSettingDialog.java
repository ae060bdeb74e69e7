/*
 * Lets the user pick a server base URL by typing a channel key, which is looked up in the map
 * given to showDialog. The field is prefilled from the saved BaseUrlKey preference, the confirm
 * button checks the key, and a match goes to OnSetBaseUrlListener. The dialog itself neither saves
 * the key nor closes on confirm.
 */
package com.brarilin.glt.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.brarilin.glt.R;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.SharedPreferenceUtil;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.Map;

public class BaseUrlSettingDialog extends AlertDialog {

    private OnSetBaseUrlListener onSetBaseUrlListener;

    public BaseUrlSettingDialog(Context context) {
        super(context, R.style.transDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_url_setting);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void showDialog(Map<String, String> map) {

        // A null or empty map only shows a toast, and the dialog is never opened.
        if (map == null || map.isEmpty()) {
            ToastUtils.show("暂无配置信息");
            return;
        }

        // show() must come before the lookups below, because the first show runs onCreate, which
        // sets the layout; before that, findViewById finds nothing.
        show();

        EditText et_key = findViewById(R.id.et_key);
        // Prefills the key saved in the ForestManager preferences, if there is one, so confirming
        // without typing reuses it.
        String hashKey = SharedPreferenceUtil.LoadStringData("ForestManager", "BaseUrlKey");
        if (!TextUtils.isEmpty(hashKey)) {
            et_key.setText(hashKey);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = et_key.getText().toString().trim();

                if (TextUtils.isEmpty(key)) {
                    ToastUtils.show("请输入通道号");
                    return;
                }

                // The key must match a map key exactly after trimming, so ' 2 ' is looked up as
                // '2'. A missing key and a key mapped to an empty value are both rejected as
                // wrong.
                String url = map.get(key);
                LogUtils.v("gogogo get key value = " + key + "  --  " + url);
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show("输入的通道号有误，请重试");
                    return;
                }

                // With no listener set, a valid key does nothing and the dialog stays open.
                if (onSetBaseUrlListener != null) {
                    onSetBaseUrlListener.confirm(key, url);
                }
            }
        });

        // 允许弹窗中的输入框弹出软键盘
        Window window = getWindow();
        if (null != window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void setOnSetBaseUrlListener(OnSetBaseUrlListener onSetBaseUrlListener) {
        this.onSetBaseUrlListener = onSetBaseUrlListener;
    }

    public interface OnSetBaseUrlListener {

        void confirm(String key, String baseUrl);
    }
}
