/*
 * Connects LoginActivity's annotated fields and click handlers to the views of its layout, and
 * undoes that on unbind. The constructor finds each view by id under the given root and stores it
 * in the target's field. It also wires the settings, forgot-password and login views to
 * clickSetting, clickForgetPassword and clickLogin through debouncing listeners. unbind nulls
 * those fields and removes the listeners, and it can run only once per instance.
 */
package com.brarilin.glt.ui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.brarilin.glt.widget.DisableScrollView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View forgetPasswordView;

  private View settingsView;

  private View loginView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when an id is missing or has the wrong type, and the message
    // names the field or method involved.
    target.et_account = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'et_account'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    // btn_settings is both a field and a click target, so it is found once here and also kept in
    // settingsView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_settings, "field 'changePortNumberView' and method 'clickSetting'");
    target.changePortNumberView = view;
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting();
      }
    });
    target.iv_login_Phone_password = Utils.findRequiredViewAsType(source, R.id.iv_login_Phone_password, "field 'iv_login_Phone_password'", CheckBox.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", DisableScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'clickForgetPassword'");
    forgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickForgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'clickLogin'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_account = null;
    target.et_password = null;
    target.changePortNumberView = null;
    target.iv_login_Phone_password = null;
    target.mScrollView = null;

    settingsView.setOnClickListener(null);
    settingsView = null;
    forgetPasswordView.setOnClickListener(null);
    forgetPasswordView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
