/*
 * Binds CustomWebFragment's web view, progress bar and back button from its inflated layout and
 * routes back-button clicks to clickBack(); unbind() undoes every assignment and may run only
 * once.
 */
package com.brarilin.glt.ui.web;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.tencent.smtt.sdk.WebView;

public class CustomWebFragment_ViewBinding implements Unbinder {
  private CustomWebFragment target;

  private View backView;

  public CustomWebFragment_ViewBinding(final CustomWebFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so the layout must contain all
    // three views.
    view = Utils.findRequiredView(source, R.id.web_view, "field 'web_view'");
    target.web_view = Utils.castView(view, R.id.web_view, "field 'web_view'", WebView.class);
    view = Utils.findRequiredView(source, R.id.pb_currency_web, "field 'pb_currency_web'");
    target.pb_currency_web = Utils.castView(view, R.id.pb_currency_web, "field 'pb_currency_web'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'back' and method 'clickBack'");
    target.back = view;
    // Kept separately so unbind() can still detach the listener after target.back is nulled.
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
  }

  @Override
  public void unbind() {
    CustomWebFragment target = this.target;
    // A second unbind() fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.web_view = null;
    target.pb_currency_web = null;
    target.back = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
