/*
 * Stand-in for SpringView's DefaultFooter (com.liaoinstan.springview), which no registry serves.
 * The strip shown below the content while it is pulled up and while more is loading.
 */
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultFooter extends TextView {

    public DefaultFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("上拉加载");
    }
}
