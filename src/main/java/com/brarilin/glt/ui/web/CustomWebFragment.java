/*
 * Loads the page named by the "url" argument into a JavaScript-enabled web view and shows load
 * progress on a bar. When the page asks for a file, the fragment stores the page's callback, opens
 * the system picker and hands the chosen Uri back in onActivityResult. Back navigation first walks
 * the page history through dealWebBack, which the hosting activity also calls, and the web view is
 * destroyed along with the fragment.
 */
package com.brarilin.glt.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseFragment;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 加载H5页面的Fragment: 参数 "url" 为页面地址, "showIn" 为 "container" 时由宿主页面提供返回栏,
 * 页面通过 JavaScriptinterface 调用App
 */
public class CustomWebFragment extends BaseFragment {

    protected WebView web_view;

    ProgressBar pb_currency_web;

    View back;

    /**
     * 选择文件的请求码, 子类可改
     */
    protected int FILECHOOSER_RESULTCODE = 210;

    /**
     * 扫码的请求码, 子类可改
     */
    protected int SCANNIN_GREQUEST_CODE = 310;

    /**
     * Pending callback from the older single-file chooser hook; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_web;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        // Missing arguments leave both values null: no page is loaded and the back bar stays
        // visible.
        String url = arguments == null ? null : arguments.getString("url");
        String showIn = arguments == null ? null : arguments.getString("showIn");
        // Hides the whole parent of the back view, not just the button.
        if ("container".equals(showIn)) {
            ((View) back.getParent()).setVisibility(View.GONE);
        }

        WebSettings settings = web_view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts reach the interface as the global object android.
        web_view.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                onPageLoadFinish();
            }
        });
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (pb_currency_web == null) {
                    return;
                }
                pb_currency_web.setProgress(progress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // a lower value.
                pb_currency_web.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openFileChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openFileChooserActivity();
                // Returning true tells the web view that the app will answer filePathCallback.
                return true;
            }
        });
        if (url != null) {
            web_view.loadUrl(url);
        }
    }

    private void openFileChooserActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != FILECHOOSER_RESULTCODE) {
            return;
        }
        // A cancelled pick or missing data yields null, which is still delivered so the page's
        // pending request ends.
        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        // Each callback is answered once and then cleared; the array form wins when both are
        // pending.
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadMessageAboveL = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    /**
     * 页面加载完成, 子类可在此调用页面的js
     */
    protected void onPageLoadFinish() {
    }

    /**
     * 网页能后退时后退并返回true
     */
    public boolean dealWebBack() {
        // CustomWebActivity also calls this for the hardware back key.
        if (web_view != null && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return false;
    }

    void clickBack() {
        // The in-page back arrow: go back in history, otherwise close the activity.
        if (!dealWebBack() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        if (web_view != null) {
            web_view.destroy();
        }
        super.onDestroy();
    }
}
