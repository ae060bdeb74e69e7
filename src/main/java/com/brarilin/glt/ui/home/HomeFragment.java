/*
 * Web page fragment shown in a container. getInstance stores the URL and a "container" showIn flag
 * in its arguments, and initView gives this fragment its own file-chooser and scan request codes,
 * 211 and 311.
 */
package com.brarilin.glt.ui.home;

import android.os.Bundle;

import com.brarilin.glt.ui.web.CustomWebFragment;

/**
 * 首页WEBVIEW
 */

public class HomeFragment extends CustomWebFragment {
    public static HomeFragment getInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("showIn", "container");
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        FILECHOOSER_RESULTCODE = 211;
        SCANNIN_GREQUEST_CODE = 311;
    }

}
