/*
 * Binds ControlDetailActivity to its layout: it finds each annotated view under a root view,
 * stores it in the activity's field, and attaches click listeners that call the activity's onBack,
 * dataCollection, reply, detail and personnel methods. The five clickable views are also kept in
 * fields here, so unbind can detach their listeners after clearing every view field on the
 * activity. unbind may run only once per instance.
 */
package com.brarilin.glt.ui.control;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.tencent.smtt.sdk.WebView;

public class ControlDetailActivity_ViewBinding implements Unbinder {
    private ControlDetailActivity target;
    /**
     * Each of these five fields keeps one clickable view so unbind can remove its listener.
     */
    private View view2131296494;
    private View view2131296549;
    private View view2131296561;
    private View view2131296550;
    private View view2131296559;

    public ControlDetailActivity_ViewBinding(ControlDetailActivity target) {
        // Without an explicit root, views are looked up under the window's decor view, so the
        // content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ControlDetailActivity_ViewBinding(final ControlDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails at once if the id is absent; the description text is used in that
        // error message.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onBack'");
        target.ivBack = view;
        view2131296494 = view;
        // The debouncing listener drops repeat clicks that arrive before it re-enables itself, so
        // a fast double tap opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        target.mDispatchDetails = Utils.findRequiredViewAsType(source, R.id.dispatch_details, "field 'mDispatchDetails'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.ll_data_collection, "field 'mDataCollection' and method 'dataCollection'");
        // castView checks that the found view really is a LinearLayout before it is stored.
        target.mDataCollection = Utils.castView(view, R.id.ll_data_collection, "field 'mDataCollection'", LinearLayout.class);
        view2131296549 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dataCollection();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_reply, "field 'mReply' and method 'reply'");
        target.mReply = Utils.castView(view, R.id.ll_reply, "field 'mReply'", LinearLayout.class);
        view2131296561 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reply();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_detail, "field 'mDetail' and method 'detail'");
        target.mDetail = Utils.castView(view, R.id.ll_detail, "field 'mDetail'", LinearLayout.class);
        view2131296550 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.detail();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_personnel_information, "field 'mPersonnel' and method 'personnel'");
        target.mPersonnel = Utils.castView(view, R.id.ll_personnel_information, "field 'mPersonnel'", LinearLayout.class);
        view2131296559 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.personnel();
            }
        });

        // The web view is bound last and has no click handler, so no view field is kept for it
        // here.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    }

    @Override
    public void unbind() {
        ControlDetailActivity target = this.target;
        // target is cleared before anything else, so a second unbind fails with this exception
        // instead of touching null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.mDispatchDetails = null;
        target.mDataCollection = null;
        target.mReply = null;
        target.mDetail = null;
        target.mPersonnel = null;
        target.mWebView = null;

        // Listeners are detached so the views no longer point back at the activity through the
        // click callbacks.
        view2131296494.setOnClickListener(null);
        view2131296494 = null;
        view2131296549.setOnClickListener(null);
        view2131296549 = null;
        view2131296561.setOnClickListener(null);
        view2131296561 = null;
        view2131296550.setOnClickListener(null);
        view2131296550 = null;
        view2131296559.setOnClickListener(null);
        view2131296559 = null;
    }
}
