/*
 * Connects a FireAlarmActivity's view fields and click handlers to views found under a root view,
 * and later undoes that connection. The constructor looks up each required view by id and casts it
 * into the matching activity field. Clickable views also get a debouncing listener that calls the
 * matching activity method, and those views are kept in private fields so the listeners can be
 * detached later. unbind works once after construction: it nulls the activity's fields, removes
 * every listener it attached, and throws on any later call.
 */
package com.brarilin.glt.ui.patrol.fireAlarm;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.brarilin.glt.widget.tipsview.TipsGroupView;
import com.fenvalio.android.maps.MapView;

public class FireAlarmActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings were already
   * released.
   */
  private FireAlarmActivity target;

  /**
   * Each view that received a click listener is kept here so unbind can detach the listener,
   * including the back and report-event views, which have no activity field.
   */
  private View viewPositioning;

  private View viewSubtract;

  private View viewAdd;

  private View viewMapTypeLl;

  private View viewBtnCamera;

  private View viewBtnRecord;

  private View viewBack;

  private View viewReportEvent;

  public FireAlarmActivity_ViewBinding(FireAlarmActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set before
    // this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public FireAlarmActivity_ViewBinding(final FireAlarmActivity target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted description if no view has this id or if the view is not a MapView, so
    // a layout change surfaces here instead of as a later null.
    target.map_view = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'map_view'", MapView.class);
    // Looked up once as a plain View so that the same instance is stored in the activity field,
    // kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.positioning, "field 'positioning' and method 'positioning'");
    target.positioning = Utils.castView(view, R.id.positioning, "field 'positioning'", ImageView.class);
    viewPositioning = view;
    // The debouncing listener ignores repeat clicks until the first one has been handled, so a
    // quick double tap calls positioning only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.positioning();
      }
    });
    view = Utils.findRequiredView(source, R.id.subtract, "field 'subtract' and method 'subtract'");
    target.subtract = Utils.castView(view, R.id.subtract, "field 'subtract'", ImageView.class);
    viewSubtract = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subtract();
      }
    });
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'add'");
    target.add = Utils.castView(view, R.id.add, "field 'add'", ImageView.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add();
      }
    });
    // These views only get field assignments, with no click handlers, so unbind only nulls them.
    target.map_type_iv = Utils.findRequiredViewAsType(source, R.id.map_type_iv, "field 'map_type_iv'", ImageView.class);
    target.map_type_tv = Utils.findRequiredViewAsType(source, R.id.map_type_tv, "field 'map_type_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.map_type_ll, "field 'map_type_ll' and method 'mapTypeLl'");
    target.map_type_ll = Utils.castView(view, R.id.map_type_ll, "field 'map_type_ll'", LinearLayout.class);
    viewMapTypeLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mapTypeLl();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_camera, "field 'btn_camera' and method 'btnCamera'");
    target.btn_camera = Utils.castView(view, R.id.btn_camera, "field 'btn_camera'", ImageView.class);
    viewBtnCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'btn_record' and method 'btnRecord'");
    target.btn_record = Utils.castView(view, R.id.btn_record, "field 'btn_record'", ImageView.class);
    viewBtnRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnRecord();
      }
    });
    target.ll_attachment = Utils.findRequiredViewAsType(source, R.id.ll_attachment, "field 'll_attachment'", LinearLayout.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'et_remark'", EditText.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_Layout, "field 'tabLayout'", TabLayout.class);
    target.tips_view = Utils.findRequiredViewAsType(source, R.id.tips_view, "field 'tips_view'", TipsGroupView.class);
    // Back gets only a listener, not an activity field, so viewBack is the only reference to it.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Like back, the report button is bound only for its click, which calls reportEvent.
    view = Utils.findRequiredView(source, R.id.btn_report_event, "method 'reportEvent'");
    viewReportEvent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reportEvent();
      }
    });
  }

  @Override
  public void unbind() {
    FireAlarmActivity target = this.target;
    // A second unbind throws instead of silently passing, because target was nulled by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.map_view = null;
    target.positioning = null;
    target.subtract = null;
    target.add = null;
    target.map_type_iv = null;
    target.map_type_tv = null;
    target.map_type_ll = null;
    target.btn_camera = null;
    target.btn_record = null;
    target.ll_attachment = null;
    target.et_remark = null;
    target.tabLayout = null;
    target.tips_view = null;

    // Removing each listener drops the view's reference to the anonymous listener, which itself
    // holds the activity.
    viewPositioning.setOnClickListener(null);
    viewPositioning = null;
    viewSubtract.setOnClickListener(null);
    viewSubtract = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewMapTypeLl.setOnClickListener(null);
    viewMapTypeLl = null;
    viewBtnCamera.setOnClickListener(null);
    viewBtnCamera = null;
    viewBtnRecord.setOnClickListener(null);
    viewBtnRecord = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewReportEvent.setOnClickListener(null);
    viewReportEvent = null;
  }
}
