/*
 * Connects DispatchDetailActivity's annotated fields and back-button handler to the views in its
 * layout. The constructors look up each required view by ID under a given root and assign it to
 * the activity's field. By default that root is the activity's decor view. unbind later clears
 * those fields and removes the click listener. Each binder serves one target and can be unbound
 * only once.
 */
package com.brarilin.glt.ui.control.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.tencent.smtt.sdk.WebView;

public class DispatchDetailActivity_ViewBinding implements Unbinder {
  private DispatchDetailActivity target;

  /**
   * Holds the back button so unbind can remove its click listener.
   */
  private View view2131296457;

  public DispatchDetailActivity_ViewBinding(DispatchDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DispatchDetailActivity_ViewBinding(final DispatchDetailActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a view missing from the layout
    // produces an error that identifies them.
    view = Utils.findRequiredView(source, R.id.im_btn_back, "field 'mBack' and method 'onBtnBack'");
    target.mBack = Utils.castView(view, R.id.im_btn_back, "field 'mBack'", ImageButton.class);
    view2131296457 = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession before
    // forwarding to onBtnBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    target.mediaMessage = Utils.findRequiredViewAsType(source, R.id.media_message, "field 'mediaMessage'", RecyclerView.class);
    target.messageDescription = Utils.findRequiredViewAsType(source, R.id.message_description, "field 'messageDescription'", TextView.class);
    target.messageTime = Utils.findRequiredViewAsType(source, R.id.message_time, "field 'messageTime'", TextView.class);
    target.messageReceiverSender = Utils.findRequiredViewAsType(source, R.id.message_receiver_sender, "field 'messageReceiverSender'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DispatchDetailActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mediaMessage = null;
    target.messageDescription = null;
    target.messageTime = null;
    target.messageReceiverSender = null;
    target.webView = null;
    target.mTitle = null;

    view2131296457.setOnClickListener(null);
    view2131296457 = null;
  }
}
