/*
 * Creates a web fragment for statistics pages: the factory stores the URL and a "container"
 * display mode as arguments, and view setup then puts in its own request codes.
 */
package com.brarilin.glt.ui.statistics;

import android.os.Bundle;

import com.brarilin.glt.ui.web.CustomWebFragment;

public class StatisticsFragment extends CustomWebFragment {
    public static StatisticsFragment getInstance(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("showIn","container");
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        // Assigned after super.initView() returns, so these two codes replace whatever the parent
        // set up.
        FILECHOOSER_RESULTCODE = 214;
        SCANNIN_GREQUEST_CODE = 314;
    }
}
