/*
 * Binds recorded voice entries to rows that show their duration, and forwards taps and long
 * presses on a row to an optional MyItemClickListener along with that entry.
 */
package com.brarilin.glt.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.reportevent.VoiceBean;

public class VoiceAdapter extends BaseQuickAdapter<VoiceBean, BaseViewHolder> {

    private MyItemClickListener listener;

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    public VoiceAdapter() {
        super(R.layout.item_add_voice, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final VoiceBean item) {
        // Duration is followed by two apostrophes, so 12 becomes "12''". The %d specifier needs an
        // integral getDuration value, or formatting throws.
        helper.setText(R.id.tvDuration, String.format("%d''", item.getDuration()));
        LinearLayout llVoice = (LinearLayout) helper.getView(R.id.llVoice);
        // The long press is consumed only when a listener is set; otherwise it is left unhandled.
        llVoice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(v, item);
                    return true;
                } else {
                    return false;
                }
            }
        });
        llVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, item);
                }
            }
        });
    }
}
