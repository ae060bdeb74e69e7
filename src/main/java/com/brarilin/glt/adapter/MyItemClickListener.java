/*
 * Row callback contract giving the touched view and its bound item.
 */
package com.brarilin.glt.adapter;

import android.view.View;

public interface MyItemClickListener<T> {
    void onClick(View v, T item);

    void onLongClick(View v, T item);
}
