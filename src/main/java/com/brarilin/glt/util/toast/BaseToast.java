/*
 * Shared base for the toasts: setStyle builds the TextView that becomes the toast's view, while
 * setText only stores the text for a subclass to place into that view when it shows. One
 * main-looper Handler is shared by every instance, so callers on other threads can post work to
 * the UI thread. The class implements Runnable without a run(), so concrete subclasses must supply
 * it.
 */
package com.brarilin.glt.util.toast;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast基类: 自己的TextView作为显示内容, 文字保存在本类里, 由子类在显示时填入
 */
abstract class BaseToast extends Toast implements Runnable {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private TextView mMessageView;

    private CharSequence mText;

    BaseToast(Application application) {
        super(application);
    }

    /**
     * 按样式生成显示用的TextView
     */
    void setStyle(Application application, IToastStyle style) {
        // Must be called before show(), because the toast has no view until setView below runs.
        TextView textView = new TextView(application);
        textView.setId(android.R.id.message);
        textView.setTextColor(style.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTextSize());
        textView.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
        textView.setMaxLines(style.getMaxLines());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(style.getBackgroundColor());
        drawable.setCornerRadius(style.getCornerRadius());
        textView.setBackground(drawable);
        textView.setZ(style.getZ());
        mMessageView = textView;
        setView(textView);
        setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
    }

    @Override
    public void setText(CharSequence s) {
        mText = s;
    }

    CharSequence getText() {
        return mText;
    }

    TextView getMessageView() {
        return mMessageView;
    }

    Handler getHandler() {
        return HANDLER;
    }
}
