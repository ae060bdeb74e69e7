/*
 * Binds event type entries to list rows that show an icon and a name, and forwards row taps to a
 * MyItemClickListener. The adapter itself is the click handler for every row. Each row's root view
 * carries its bound entry as a tag, so the one shared onClick can recover which entry was tapped.
 */
package com.brarilin.glt.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.util.glide.ExploreImageLoader;

public class EventTypeAdapter extends BaseQuickAdapter<EventTypeBean.EventTypeData, BaseViewHolder> implements View.OnClickListener {
    /**
     * Optional and raw-typed; while it is null, taps are ignored. setListener returns the adapter
     * so it can be chained after construction.
     */
    MyItemClickListener listener;

    public EventTypeAdapter setListener(MyItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public EventTypeAdapter() {
        super(R.layout.item_event_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventTypeBean.EventTypeData item) {
        ImageView imageView = (ImageView) helper.getView(R.id.ivEventType);
        ExploreImageLoader.getInstance().loadImage(this.mContext, item.Icon, imageView);
        helper.setText(R.id.tvEventType, item.Name);
        View item_root = helper.getView(R.id.llEventType);
        // The tag is keyed by the view id rather than set as the plain tag. Rebinding a recycled
        // row overwrites it with the new entry.
        item_root.setTag(R.id.llEventType, item);
        item_root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the row root is registered with this handler, so the id check filters out any other
        // view.
        if (v.getId() == R.id.llEventType) {
            if (listener != null) {
                EventTypeBean.EventTypeData item = (EventTypeBean.EventTypeData) v.getTag(R.id.llEventType);
                listener.onClick(v, item);
            }
        }
    }
}
