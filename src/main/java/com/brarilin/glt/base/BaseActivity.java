/*
 * Base screen that inflates getLayoutId, binds views, then runs initView once creation is
 * complete. It offers one lazily created loading dialog through the IView methods, and onDestroy
 * releases the dialog, the presenter and the view binding.
 */
package com.brarilin.glt.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brarilin.glt.widget.LoadingDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 页面基类: 设置布局并绑定控件, 子类的 onCreate 执行完后再调用 initView
 */
public abstract class BaseActivity extends AppCompatActivity implements IView {

    /**
     * Assigned outside this class; onDestroy calls destroy on it and clears it.
     */
    protected IPresenter presenter;

    private Unbinder unbinder;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding must follow setContentView so the annotated views exist when they are looked up.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子类在 super.onCreate 之后才读取启动参数, 所以 initView 放在这里
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void showProgressDialog() {
        // One dialog per activity, created on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Repeated calls while it is showing do nothing, so any number of show requests needs only
        // one dismiss.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        dissProgressDialog();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
