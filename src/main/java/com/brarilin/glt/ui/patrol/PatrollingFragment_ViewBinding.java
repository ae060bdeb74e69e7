/*
 * Fills PatrollingFragment's tab bar, pager, process id field and kill button by id, each checked
 * against its declared type. None of them gets a listener here, so unbind only sets the fields to
 * null. A missing id or a view of another type fails while binding, not at first use.
 */
package com.brarilin.glt.ui.patrol;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

/**
 * Butter Knife binding: the tabs and pager of the patrol sheet and the process kill controls.
 */
public class PatrollingFragment_ViewBinding implements Unbinder {
  private PatrollingFragment target;

  @UiThread
  public PatrollingFragment_ViewBinding(PatrollingFragment target, View source) {
    this.target = target;

    target.tab_Layout = Utils.findRequiredViewAsType(source, R.id.tab_Layout, "field 'tab_Layout'", TabLayout.class);
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
    target.etProcessId = Utils.findRequiredViewAsType(source, R.id.process_id, "field 'etProcessId'", EditText.class);
    target.btnKill = Utils.findRequiredViewAsType(source, R.id.btn_kill, "field 'btnKill'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatrollingFragment target = this.target;
    // A second unbind throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_Layout = null;
    target.view_pager = null;
    target.etProcessId = null;
    target.btnKill = null;
  }
}
