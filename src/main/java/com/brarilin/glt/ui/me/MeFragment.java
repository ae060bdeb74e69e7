/*
 * Shows a web page inside a container and calls a page script to display a red dot when a newer
 * app version is known. The version can be flagged already when the page finishes loading, or it
 * can arrive later as an EventBus version event.
 */
package com.brarilin.glt.ui.me;

import android.os.Bundle;

import com.brarilin.glt.common.VersionUpdate;
import com.brarilin.glt.eventbus.VersionEvent;
import com.brarilin.glt.ui.web.CustomWebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends CustomWebFragment {

    /**
     * A separate inner subscriber is registered instead of the fragment itself; it is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final EventBusImpl mEventBus = new EventBusImpl();

    public static MeFragment getInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("showIn", "container");
        MeFragment fragment = new MeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        // Replaces the two inherited request codes with 212 and 312 after the base setup has run.
        FILECHOOSER_RESULTCODE = 212;
        SCANNIN_GREQUEST_CODE = 312;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventBus.register();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventBus.unRegister();
    }

    @Override
    protected void onPageLoadFinish() {
        super.onPageLoadFinish();

        if (VersionUpdate.hasNewVersion) {
            // Posted to the web view's queue so the script runs on the UI thread after the current
            // load callback returns.
            web_view.post(new Runnable() {
                @Override
                public void run() {
                    web_view.loadUrl("javascript:hulinyOpt.showRedDot()");
                }
            });
        }
    }

    public class EventBusImpl {
        void register() {
            EventBus.getDefault().register(this);
        }

        void unRegister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onVersionUpdateEvent(VersionEvent update) {
            web_view.loadUrl("javascript:hulinyOpt.showRedDot()");
        }
    }
}
