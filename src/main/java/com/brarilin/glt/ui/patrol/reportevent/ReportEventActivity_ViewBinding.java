/*
 * Wires the report-event screen's views into fields of ReportEventActivity and sends taps on five
 * of them to its handler methods. The constructor looks up each view by id under a root view,
 * checks its type, stores it on the activity and, for clickable ones, also keeps the view here.
 * unbind must run at most once, after binding; it nulls the activity's fields and detaches the
 * recorded listeners, so the views stop holding the activity through their click callbacks.
 */
package com.brarilin.glt.ui.patrol.reportevent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class ReportEventActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null here means the bindings are already gone.
   */
  private ReportEventActivity target;

  /**
   * Kept only so unbind can remove the back button's listener; the other view fields below do the
   * same for their views.
   */
  private View viewImbtnBack;

  private View viewImbtnPhoto;

  private View viewImbtnVoice;

  private View viewTvChangeType;

  private View viewBtnReport;

  public ReportEventActivity_ViewBinding(ReportEventActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ReportEventActivity_ViewBinding(final ReportEventActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field and handler and goes into the error raised when the id is
    // not found under the root.
    view = Utils.findRequiredView(source, R.id.imbtnBack, "field 'imbtnback' and method 'onBack'");
    target.imbtnback = Utils.castView(view, R.id.imbtnBack, "field 'imbtnback'", ImageButton.class);
    viewImbtnBack = view;
    // The debouncing listener drops a tap that follows an earlier one before the main thread
    // re-enables clicks, so a fast double tap runs onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.ivEventType = Utils.findRequiredViewAsType(source, R.id.ivEventType, "field 'ivEventType'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvChangeType, "field 'tvChangeType' and method 'onChangeType'");
    target.tvChangeType = Utils.castView(view, R.id.tvChangeType, "field 'tvChangeType'", TextView.class);
    viewTvChangeType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeType();
      }
    });
    view = Utils.findRequiredView(source, R.id.imbtnVoice, "field 'imbtnVoice' and method 'onRecordVocie'");
    // Stored as a plain View with no type check, unlike the other clickable views.
    target.imbtnVoice = view;
    viewImbtnVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordVocie();
      }
    });
    target.recyclerVoice = Utils.findRequiredViewAsType(source, R.id.recyclerVoice, "field 'recyclerVoice'", RecyclerView.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.etDesc, "field 'etDesc'", EditText.class);
    target.etCoordinates = Utils.findRequiredViewAsType(source, R.id.etCoordinates, "field 'etCoordinates'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imbtnPhoto, "field 'imbtnPhoto' and method 'takePhoto'");
    target.imbtnPhoto = Utils.castView(view, R.id.imbtnPhoto, "field 'imbtnPhoto'", FrameLayout.class);
    viewImbtnPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    target.recyclerPhoto = Utils.findRequiredViewAsType(source, R.id.recyclerPhoto, "field 'recyclerPhoto'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'submitReport'");
    target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", Button.class);
    viewBtnReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitReport();
      }
    });
    // Bound without a click listener, so no view is kept for it and unbind only clears the
    // activity field.
    target.btnRefreshLocation = Utils.findRequiredViewAsType(source, R.id.btn_refresh_location, "field 'btnRefreshLocation'", Button.class);
  }

  @Override
  public void unbind() {
    ReportEventActivity target = this.target;
    // A second call stops here instead of reaching the view fields that the first call already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imbtnback = null;
    target.ivEventType = null;
    target.tvTitle = null;
    target.tvChangeType = null;
    target.imbtnVoice = null;
    target.recyclerVoice = null;
    target.etDesc = null;
    target.etCoordinates = null;
    target.imbtnPhoto = null;
    target.recyclerPhoto = null;
    target.btnReport = null;
    target.btnRefreshLocation = null;

    viewImbtnBack.setOnClickListener(null);
    viewImbtnBack = null;
    viewTvChangeType.setOnClickListener(null);
    viewTvChangeType = null;
    viewImbtnVoice.setOnClickListener(null);
    viewImbtnVoice = null;
    viewImbtnPhoto.setOnClickListener(null);
    viewImbtnPhoto = null;
    viewBtnReport.setOnClickListener(null);
    viewBtnReport = null;
  }
}
