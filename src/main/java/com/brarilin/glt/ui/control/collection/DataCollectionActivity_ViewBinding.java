/*
 * Binds the activity's views to its fields by id and wires debounced click listeners on the back,
 * photo and collection buttons to onBack, takePhoto and submitCollection. unbind reverses all of
 * it and may run only once.
 */
package com.brarilin.glt.ui.control.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class DataCollectionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as released.
   */
  private DataCollectionActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View imBtnBackView;
  private View imBtnPhotoView;
  private View btnCollectionView;

  /**
   * Looks views up in the window's decor view, so it must run after the layout has been set.
   */
  public DataCollectionActivity_ViewBinding(DataCollectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DataCollectionActivity_ViewBinding(final DataCollectionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the text names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.im_btn_back, "field 'imBtnBack' and method 'onBack'");
    target.imBtnBack = Utils.castView(view, R.id.im_btn_back, "field 'imBtnBack'", ImageButton.class);
    imBtnBackView = view;
    // DebouncingOnClickListener drops further clicks until its posted re-enable runs, so a double
    // tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.recyclerPhotos = Utils.findRequiredViewAsType(source, R.id.recycler_photos, "field 'recyclerPhotos'", RecyclerView.class);
    target.ed_description = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'ed_description'", EditText.class);
    view = Utils.findRequiredView(source, R.id.im_btn_photo, "field 'imBtnPhoto' and method 'takePhoto'");
    target.imBtnPhoto = Utils.castView(view, R.id.im_btn_photo, "field 'imBtnPhoto'", FrameLayout.class);
    imBtnPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    target.etCoordinates = Utils.findRequiredViewAsType(source, R.id.et_coordinates, "field 'etCoordinates'", EditText.class);
    target.btnRefreshLocation = Utils.findRequiredViewAsType(source, R.id.btn_refresh_location, "field 'btnRefreshLocation'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_collection, "field 'btnCollection' and method 'submitCollection'");
    target.btnCollection = Utils.castView(view, R.id.btn_collection, "field 'btnCollection'", Button.class);
    btnCollectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitCollection();
      }
    });
  }

  @Override
  public void unbind() {
    DataCollectionActivity target = this.target;
    // A second call throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imBtnBack = null;
    target.recyclerPhotos = null;
    target.ed_description = null;
    target.imBtnPhoto = null;
    target.etCoordinates = null;
    target.btnRefreshLocation = null;
    target.btnCollection = null;

    // Listeners are removed so these views no longer hold references back to the activity.
    imBtnBackView.setOnClickListener(null);
    imBtnBackView = null;
    imBtnPhotoView.setOnClickListener(null);
    imBtnPhotoView = null;
    btnCollectionView.setOnClickListener(null);
    btnCollectionView = null;
  }
}
