/*
 * Menu web fragment built the same way as HomeFragment: the URL and a "container" showIn flag go
 * into its arguments. initView then sets request codes 213 and 313, which differ from
 * HomeFragment's 211 and 311.
 */
package com.brarilin.glt.ui.home;

import android.os.Bundle;

import com.brarilin.glt.ui.web.CustomWebFragment;

/**
 * 首页Menu
 */

public class HomeMenuFragment extends CustomWebFragment {
    public static HomeMenuFragment getInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("showIn", "container");
        HomeMenuFragment fragment = new HomeMenuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        FILECHOOSER_RESULTCODE = 213;
        SCANNIN_GREQUEST_CODE = 313;
    }

}
