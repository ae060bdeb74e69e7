/*
 * Fixed style values for a centred toast with no offset. Sizes are given in dp and turned into
 * pixels with the system display metrics, while Z is used as raw pixels.
 */
package com.brarilin.glt.util.toast.style;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;

import com.brarilin.glt.util.toast.IToastStyle;

/**
 * 黑底白字样式
 */
public class ToastBlackStyle implements IToastStyle {

    @Override
    public int getZ() {
        return 30;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getPaddingLeft() {
        return dp2px(24);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(16);
    }

    @Override
    public int getPaddingRight() {
        // Right and bottom mirror left and top, so the padding is symmetric.
        return getPaddingLeft();
    }

    @Override
    public int getPaddingBottom() {
        return getPaddingTop();
    }

    @Override
    public int getBackgroundColor() {
        // ARGB value: alpha 0x88 makes the black background about half opaque.
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xEEFFFFFF;
    }

    @Override
    public float getTextSize() {
        return 14;
    }

    @Override
    public int getMaxLines() {
        return 3;
    }

    private static int dp2px(float dp) {
        // Example: at density 3, dp2px(24) returns 72.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
