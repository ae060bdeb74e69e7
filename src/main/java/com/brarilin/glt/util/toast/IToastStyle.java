/*
 * Describes how a toast looks and where it sits, as plain values: elevation, gravity and offsets,
 * corner radius, padding, colors, text size and line limit.
 */
package com.brarilin.glt.util.toast;

public interface IToastStyle {

    int getZ();

    int getGravity();

    int getXOffset();

    int getYOffset();

    int getCornerRadius();

    int getPaddingLeft();

    int getPaddingTop();

    int getPaddingRight();

    int getPaddingBottom();

    int getBackgroundColor();

    int getTextColor();

    float getTextSize();

    int getMaxLines();
}
