/*
 * Gives every list item the same four margins, converted from dp to pixels once in the constructor
 * and copied into outRect for each item.
 */
package com.brarilin.glt.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarilin.glt.util.DeviceUtils;

/**
 * 列表项四周的间距, 单位dp
 */
public class BaseRecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public BaseRecyclerItemDecoration(int left, int top, int right, int bottom) {
        // Converted here so that getItemOffsets does no conversion per item.
        this.left = DeviceUtils.dip2px(left);
        this.top = DeviceUtils.dip2px(top);
        this.right = DeviceUtils.dip2px(right);
        this.bottom = DeviceUtils.dip2px(bottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbours add up: a top of 8 and a bottom of 8 leave 16dp between two items
        // but only 8dp at the ends of the list.
        outRect.set(left, top, right, bottom);
    }
}
