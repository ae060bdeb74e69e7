/*
 * Keeps every other setting of ToastBlackStyle and only swaps in a light background with dark
 * text.
 */
package com.brarilin.glt.util.toast.style;

/**
 * 白底黑字样式
 */
public class ToastWhiteStyle extends ToastBlackStyle {

    @Override
    public int getBackgroundColor() {
        return 0xffeaeaea;
    }

    @Override
    public int getTextColor() {
        return 0xbb000000;
    }
}
