/*
 * Connects AddReplyMemberActivity's views to its fields and click handlers, and later undoes that.
 * The one-argument constructor searches the window's decor view. It looks up the back button, add
 * button and member list by id, casts them, and routes their clicks to onBack and addMember
 * through debouncing listeners. unbind clears the fields and listeners, and a second call throws.
 */
package com.brarilin.glt.ui.control.reply;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class AddReplyMemberActivity_ViewBinding implements Unbinder {
  private AddReplyMemberActivity target;

  /**
   * The clickable views are kept so unbind can detach the listeners it set.
   */
  private View view7f0900c9;

  private View view7f090032;

  public AddReplyMemberActivity_ViewBinding(AddReplyMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddReplyMemberActivity_ViewBinding(final AddReplyMemberActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method in this description, if the layout
    // lacks the id.
    view = Utils.findRequiredView(source, R.id.im_btn_back, "field 'mBack' and method 'onBack'");
    target.mBack = Utils.castView(view, R.id.im_btn_back, "field 'mBack'", ImageButton.class);
    view7f0900c9 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_reply_member, "field 'addMember' and method 'addMember'");
    target.addMember = Utils.castView(view, R.id.btn_add_reply_member, "field 'addMember'", Button.class);
    view7f090032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMember();
      }
    });
    // The list needs no listener, so it is only looked up and cast.
    target.members = Utils.findRequiredViewAsType(source, R.id.members, "field 'members'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AddReplyMemberActivity target = this.target;
    // target is nulled below, which makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.addMember = null;
    target.members = null;

    // Removing the listeners drops the views' references to the activity's handlers.
    view7f0900c9.setOnClickListener(null);
    view7f0900c9 = null;
    view7f090032.setOnClickListener(null);
    view7f090032 = null;
  }
}
