/*
 * Binds participant rows into a selectable member list, showing each name, a masked phone number,
 * and an on or off check icon chosen from the row's isSelect flag.
 */
package com.brarilin.glt.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.dispatch.DispatchingParticipantsDataRows;

public class AddReplyMemberAdapter extends BaseQuickAdapter<DispatchingParticipantsDataRows, BaseViewHolder> {

    public AddReplyMemberAdapter() {
        super(R.layout.item_add_reply_member,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, DispatchingParticipantsDataRows item) {
        if (item != null) {
            helper.setText(R.id.tv_user_name, item.getName());
            // Keeps the first three characters and everything from index 7 on, so "13812345678"
            // shows as "138****5678"; tel must be non-null and at least 7 characters long, or
            // substring throws.
            helper.setText(R.id.tv_tel, item.getTel().substring(0, 3) + "****" + item.getTel().substring(7));
            if (item.isSelect) {
                helper.setImageResource(R.id.iv_status, R.drawable.ic_meeting_select_on);
            } else {
                helper.setImageResource(R.id.iv_status, R.drawable.ic_meeting_select_off);
            }
        }
    }
}
