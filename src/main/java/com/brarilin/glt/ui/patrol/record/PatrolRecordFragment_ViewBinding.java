/*
 * Copies the tab strip and view pager out of the fragment's inflated view into its fields, and
 * clears them again on unbind.
 */
package com.brarilin.glt.ui.patrol.record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

/**
 * Butter Knife binding: the month tabs and their pager.
 */
public class PatrolRecordFragment_ViewBinding implements Unbinder {
  private PatrolRecordFragment target;

  @UiThread
  public PatrolRecordFragment_ViewBinding(PatrolRecordFragment target, View source) {
    this.target = target;

    // Butter Knife throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.tab_Layout = Utils.findRequiredViewAsType(source, R.id.tab_Layout, "field 'tab_Layout'", TabLayout.class);
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatrolRecordFragment target = this.target;
    // A second unbind fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_Layout = null;
    target.view_pager = null;
  }
}
