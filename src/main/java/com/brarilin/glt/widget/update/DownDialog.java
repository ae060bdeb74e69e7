/*
 * Wraps a plain Dialog that shows download progress as a bar and a percentage. Progress arrives
 * through updateView. Any way of dismissing the dialog reports noSure to the registered listener,
 * including the back key, since the dialog stays cancelable.
 */
package com.brarilin.glt.widget.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarilin.glt.R;

public class DownDialog {

    private Dialog dialog;
    private ProgressBar view_progress;
    private TextView tv_progress;
    private TextView tv_title;
    private DownDialogListener dialogClickListener;


    /**
     * Sets the bar and the label from the same percent, e.g. 42 gives a bar at 42 and the text
     * 42%; a message containing 异常 switches the title to the retry prompt. The views are found in
     * the constructor, so this works even before show.
     */
    public void updateView(int progressBarNum, String msg, long speed) {

        view_progress.setProgress(progressBarNum);
        tv_progress.setText(progressBarNum+"%");
        if(!TextUtils.isEmpty(msg) && msg.contains("异常")){
            tv_title.setText("下载异常，请重试");
        }
    }

    public DownDialog(final Context context) {

        if (dialog == null) {
            dialog = new Dialog(context, R.style.transDialog);

        }
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_update_downloading);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Fires on every dismissal, so the listener treats any close as the user leaving the
        // download.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogClickListener != null) {
                    dialogClickListener.noSure();
                    dismiss();
                }
            }
        });
        tv_title = dialog.findViewById(R.id.tv_download_title);

        view_progress = dialog.findViewById(R.id.pb_download);
        tv_progress = dialog.findViewById(R.id.tv_progress);
    }



    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog == null)
            return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public void setOnDialogClickListener(DownDialogListener listener) {
        this.dialogClickListener = listener;
    }

    public interface DownDialogListener {
        void noSure();
    }

}
