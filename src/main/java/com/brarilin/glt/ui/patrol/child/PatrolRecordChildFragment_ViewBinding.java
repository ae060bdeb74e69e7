/*
 * Binds the fragment's recycler_iew and emptyDataView fields to the views with matching ids in the
 * inflated layout, failing with a message that names the field when a view is missing or has the
 * wrong type. unbind nulls those fields; because it clears the target reference first, a second
 * call throws.
 */
package com.brarilin.glt.ui.patrol.child;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class PatrolRecordChildFragment_ViewBinding implements Unbinder {
  private PatrolRecordChildFragment target;

  public PatrolRecordChildFragment_ViewBinding(PatrolRecordChildFragment target, View source) {
    this.target = target;

    target.recycler_iew = Utils.findRequiredViewAsType(source, R.id.recycler_iew, "field 'recycler_iew'", RecyclerView.class);
    target.emptyDataView = Utils.findRequiredViewAsType(source, R.id.empty_data_view, "field 'emptyDataView'", TextView.class);
  }

  @Override
  public void unbind() {
    PatrolRecordChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler_iew = null;
    target.emptyDataView = null;
  }
}
