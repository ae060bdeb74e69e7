/*
 * Lists reply participants by name only, one text per row. It uses the same participant rows as
 * AddReplyMemberAdapter, without masking or selection state.
 */
package com.brarilin.glt.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.dispatch.DispatchingParticipantsDataRows;

public class ReplierAdapter extends BaseQuickAdapter<DispatchingParticipantsDataRows, BaseViewHolder> {

    public ReplierAdapter() {
        super(R.layout.item_add_replier, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, DispatchingParticipantsDataRows item) {
        helper.setText(R.id.reply_member, item.getName());
    }
}
