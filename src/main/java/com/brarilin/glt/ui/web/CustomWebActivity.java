/*
 * Hosts one CustomWebFragment that fills the container, and sends the back key into the page's
 * history before the activity closes.
 */
package com.brarilin.glt.ui.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.brarilin.glt.R;

/**
 * 全屏显示一个H5页面, 地址由 extra "url" 传入; 返回键先在网页内后退
 */
public class CustomWebActivity extends AppCompatActivity {

    private CustomWebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        webFragment = new CustomWebFragment();
        webFragment.setArguments(bundle);
        // Commits synchronously, so webFragment is attached before any key event arrives, and does
        // not throw if the state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, webFragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back in the web view while it has history; otherwise the key takes
        // its default path.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment.dealWebBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
