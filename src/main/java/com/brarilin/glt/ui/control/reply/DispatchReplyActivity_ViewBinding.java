/*
 * Connects DispatchReplyActivity to its layout. Each field is looked up by id and checked against
 * its declared type, and four views forward taps to the activity's handlers. The click views are
 * kept here so unbind can detach their listeners. unbind may run only once; after it, the
 * activity's bound fields are null and this object no longer refers to the activity.
 */
package com.brarilin.glt.ui.control.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class DispatchReplyActivity_ViewBinding implements Unbinder {
  private DispatchReplyActivity target;

  private View ivAddMemberView;
  private View btnReplyView;
  private View imBtnBackView;
  private View imBtnPhotoView;

  public DispatchReplyActivity_ViewBinding(DispatchReplyActivity target) {
    // Searches the whole window, so this constructor needs the activity's content view to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  public DispatchReplyActivity_ViewBinding(final DispatchReplyActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field and method in the error raised when the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.iv_add_member, "field 'addMember' and method 'addMember'");
    target.addMember = Utils.castView(view, R.id.iv_add_member, "field 'addMember'", ImageView.class);
    ivAddMemberView = view;
    // The debouncing listener drops a tap that arrives before the main thread has run its next
    // queued work, so a quick double tap on add member calls addMember once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMember();
      }
    });
    // Views without handlers are bound by type alone, and no view reference is kept for them here.
    target.recyclerReplier = Utils.findRequiredViewAsType(source, R.id.replier, "field 'recyclerReplier'", RecyclerView.class);
    target.recyclerPhotos = Utils.findRequiredViewAsType(source, R.id.recycler_photos, "field 'recyclerPhotos'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_reply, "field 'btnReply' and method 'reply'");
    target.btnReply = Utils.castView(view, R.id.btn_reply, "field 'btnReply'", Button.class);
    btnReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reply();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_btn_back, "field 'imBtnBack' and method 'onBack'");
    target.imBtnBack = Utils.castView(view, R.id.im_btn_back, "field 'imBtnBack'", ImageButton.class);
    imBtnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.im_btn_photo, "field 'imBtnPhoto' and method 'takePhoto'");
    target.imBtnPhoto = Utils.castView(view, R.id.im_btn_photo, "field 'imBtnPhoto'", FrameLayout.class);
    imBtnPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    // The field name keeps the ed_ spelling while the layout id is et_description.
    target.ed_description = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'ed_description'", EditText.class);
  }

  @Override
  public void unbind() {
    DispatchReplyActivity target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addMember = null;
    target.recyclerReplier = null;
    target.recyclerPhotos = null;
    target.btnReply = null;
    target.imBtnBack = null;
    target.imBtnPhoto = null;
    target.ed_description = null;

    // Listeners are removed because they hold the activity; clearing them lets the activity be
    // collected even if a view outlives it.
    ivAddMemberView.setOnClickListener(null);
    ivAddMemberView = null;
    btnReplyView.setOnClickListener(null);
    btnReplyView = null;
    imBtnBackView.setOnClickListener(null);
    imBtnBackView = null;
    imBtnPhotoView.setOnClickListener(null);
    imBtnPhotoView = null;
  }
}
