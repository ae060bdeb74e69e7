/*
 * Builds a full-width white list of three text rows docked at the bottom of the screen. A click on
 * a row starts the Activity class the row was made with, if any, and then dismisses the dialog.
 * The cancel row is made with null, so it only dismisses.
 */
package com.brarilin.glt.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilin.glt.ui.media.CaptureVideoActivity;
import com.brarilin.glt.ui.media.TakePhotoActivity;

/**
 * Bottom sheet to pick 拍照 (TakePhotoActivity) or 录像 (CaptureVideoActivity). The picked
 * screen posts its result as a MediaEvent, so nothing comes back here.
 */
public class CameraSelectionDialog extends Dialog {

    public CameraSelectionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be changed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(item("拍照", TakePhotoActivity.class));
        root.addView(item("录像", CaptureVideoActivity.class));
        root.addView(item("取消", null));
        setContentView(root);
        // Gravity and layout are set after the content so the window wraps the rows and spans the
        // screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView item(String text, Class<?> screen) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        // For example, 16dp at density 2 gives 32px on every side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(v -> {
            if (screen != null) {
                // Started from the dialog's context; no result comes back to this dialog.
                getContext().startActivity(new Intent(getContext(), screen));
            }
            dismiss();
        });
        return item;
    }
}
