/*
 * Wires SelectEventTypeActivity's back button and event grid into its fields and sends back-button
 * taps to onBack, looking each view up by id under the decor view or a given root. unbind clears
 * both fields and the back button's listener and fails if called twice.
 */
package com.brarilin.glt.ui.patrol.reportevent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class SelectEventTypeActivity_ViewBinding implements Unbinder {
  private SelectEventTypeActivity target;

  /**
   * Held only so unbind can detach the back button's listener.
   */
  private View viewImbtnBack;

  public SelectEventTypeActivity_ViewBinding(SelectEventTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectEventTypeActivity_ViewBinding(final SelectEventTypeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imbtnBack, "field 'imbtnBack' and method 'onBack'");
    target.imbtnBack = Utils.castView(view, R.id.imbtnBack, "field 'imbtnBack'", ImageButton.class);
    viewImbtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.recyclerEvents = Utils.findRequiredViewAsType(source, R.id.recyclerEvents, "field 'recyclerEvents'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectEventTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail at the check above.
    this.target = null;

    target.imbtnBack = null;
    target.recyclerEvents = null;

    viewImbtnBack.setOnClickListener(null);
    viewImbtnBack = null;
  }
}
