/*
 * Connects SignalInfoActivity to its layout. The constructor looks up back_tv and rv_signal_info
 * in the given root view, stores them in the activity's fields and routes back_tv clicks through a
 * debouncing listener to onViewClicked. The one-argument constructor uses the window's decor view
 * as that root. unbind clears the fields and the click listener and may be called only once.
 */
package com.brarilin.glt.ui.patrol;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class SignalInfoActivity_ViewBinding implements Unbinder {
    private SignalInfoActivity target;

    private View backTvView;

    @UiThread
    public SignalInfoActivity_ViewBinding(SignalInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignalInfoActivity_ViewBinding(final SignalInfoActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.back_tv, "field 'back_tv' and method 'onViewClicked'");
        target.back_tv = Utils.castView(view, R.id.back_tv, "field 'back_tv'", TextView.class);
        // The view is kept so that unbind can detach its click listener later.
        backTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rv_signal_info = Utils.findRequiredViewAsType(source, R.id.rv_signal_info, "field 'rv_signal_info'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SignalInfoActivity target = this.target;
        if (target == null) {
            // A second unbind fails here because the first one already cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.back_tv = null;
        target.rv_signal_info = null;

        backTvView.setOnClickListener(null);
        backTvView = null;
    }
}
