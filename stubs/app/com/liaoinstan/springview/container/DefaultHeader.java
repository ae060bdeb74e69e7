/*
 * Stand-in for SpringView's DefaultHeader (com.liaoinstan.springview), which no registry serves.
 * The strip shown above the content while it is pulled down and while it refreshes.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultHeader extends TextView {

    public DefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
