/*
 * Fields are filled by id on construction and set to null by unbind, which may run only once. Only
 * the signal icon gets a listener, so it is the only view kept here for detaching.
 */
package com.brarilin.glt.ui.patrol.MapFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.tencent.smtt.sdk.WebView;

/**
 * Butter Knife binding: the map web view, the signal icon with its click handler, and the
 * call-police button.
 */
public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  private View ivSignalView;

  @UiThread
  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.iv_signal, "field 'iv_signal' and method 'startedPtrol'");
    target.iv_signal = Utils.castView(view, R.id.iv_signal, "field 'iv_signal'", ImageView.class);
    ivSignalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startedPtrol();
      }
    });
    // Bound as a plain View with no type check, and given no click handler here.
    target.callPolice = Utils.findRequiredView(source, R.id.iv_call_police, "field 'callPolice'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.iv_signal = null;
    target.callPolice = null;

    // Removing the listener drops its hold on the fragment so the fragment can be collected.
    ivSignalView.setOnClickListener(null);
    ivSignalView = null;
  }
}
