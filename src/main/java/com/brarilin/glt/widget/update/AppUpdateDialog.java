/*
 * Shows the new-version prompt: the caller stores update details and a force flag with
 * setUpdateInfo, then showDialog fills in the title and notes and displays the dialog. The button
 * row is inflated at creation as either two buttons or one, depending on the constructor flag.
 * Tapping the update button hands the stored download URL to the registered listener, while the
 * second button only dismisses. When forced, the dialog cannot be closed by outside taps, the back
 * key or cancel.
 */
package com.brarilin.glt.widget.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.toast.ToastUtils;

/**
 * 版本更新提示
 */

public class AppUpdateDialog extends Dialog {

    /**
     * Receives the download URL when the user chooses to update; it is reached only after
     * showDialog has stored a non-empty URL.
     */
    public interface OnAppUpdateListener {
        void toUpdate(String download);
    }

    private AppUpdateDownInfo appUpdateDownInfo;
    private TextView tv_update_title, tv_update_content;
    private String download = "";
    private OnAppUpdateListener onAppUpdateListener;
    /**
     * Shared by the update button; without a listener or a stored URL the tap does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_right_now: {
                    if (onAppUpdateListener != null && !TextUtils.isEmpty(download)) {
                        onAppUpdateListener.toUpdate(download);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    private final Context mContext;
    /**
     * Set through setUpdateInfo and read in both onCreate and showDialog, so it must be set before
     * showing for the dialog to be locked.
     */
    private boolean isForce;
    private boolean showNextTimeButton;

    public AppUpdateDialog(Context context, boolean showNextTimeButton) {
        super(context, R.style.transDialog);
        mContext = context;
        this.showNextTimeButton = showNextTimeButton;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        tv_update_title = findViewById(R.id.tv_update_title);
        tv_update_content = findViewById(R.id.tv_update_content);

        // The chosen layout is attached inside ll_btn, so the button IDs are looked up afterwards
        // from the whole dialog; the one-button layout can leave btn_next_time null, hence the
        // null checks.
        ViewGroup layout = findViewById(R.id.ll_btn);
        if (showNextTimeButton) {
            LayoutInflater.from(mContext).inflate(R.layout.update_dialog_two_buttons, layout, true);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.update_dialog_one_button, layout, true);
        }
        try {
            Button btn_right_now = findViewById(R.id.btn_right_now);
            Button btn_next_time = findViewById(R.id.btn_next_time);

            if (btn_right_now != null) {
                btn_right_now.setOnClickListener(onClickListener);
            }
            if (btn_next_time != null) {
                btn_next_time.setOnClickListener((v)->dismiss());

            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(e.getMessage());
        }

        // Uses isForce as it was at first creation; showDialog applies it again on every show.
        setCanceledOnTouchOutside(!isForce);
        // Returning true consumes the first back press when forced, so the dialog stays open;
        // repeat events and other keys pass through.
        setOnKeyListener((dialog, keyCode, event) -> isForce && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
    }

    public void setUpdateInfo(AppUpdateDownInfo appUpdateDownInfo, boolean isForce) {
        this.appUpdateDownInfo = appUpdateDownInfo;
        this.isForce = isForce;

    }

    public void showDialog() {
        // Without info or a download URL nothing is shown, since the update button would have no
        // target.
        if (appUpdateDownInfo == null || TextUtils.isEmpty(appUpdateDownInfo.downloadUrl)) {
            LogUtils.v("gogogo info = " + (appUpdateDownInfo == null) + "  --  " + download);
            LogUtils.v("gogogo 版本更新内容设置有误");
            return;
        }

        setCancelable(!isForce);
        setCanceledOnTouchOutside(!isForce);
        try {
            // The first show() runs onCreate, which finds the text views, so the texts can only be
            // set after showing.
            show();
        } catch (Throwable e) {
        }
        tv_update_title.setText(String.format("发现新版本！ (%s)", appUpdateDownInfo.version));
        // Stored here so the update button's click listener can forward it.
        download = appUpdateDownInfo.downloadUrl;
        tv_update_content.setText(appUpdateDownInfo.description);


    }


    public void setOnAppUpdateListener(OnAppUpdateListener onAppUpdateListener) {
        this.onAppUpdateListener = onAppUpdateListener;
    }
}
