/*
 * Binds patrol record entries to rows with an avatar, an invalid marker, start time, event count,
 * distance, duration, position and user name, substituting placeholders or unit suffixes where
 * values are empty or zero.
 */
package com.brarilin.glt.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;
import com.brarilin.glt.util.glide.ExploreImageLoader;

import java.util.List;

public class PatrolRecordChildAdapter extends BaseQuickAdapter<RecordlistBean.Data, BaseViewHolder> {

    public PatrolRecordChildAdapter(List<RecordlistBean.Data> datas) {
        super(R.layout.adapter_patrol_record_chil_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordlistBean.Data item) {
        ImageView imageView = helper.getView(R.id.head_portrait);
        // An empty image source falls back to the bundled list icon, which also replaces any image
        // left on a recycled row.
        if (!TextUtils.isEmpty(item.getImgSrc())) {
            ExploreImageLoader.getInstance().loadImage(mContext, item.getImgSrc(), imageView);
        } else {
            imageView.setImageResource(R.mipmap.icon_list_item);
        }
        // An isValid of -1 shows the invalid marker; any other value hides it.
        if (item.getIsValid()==-1){
            helper.setVisible(R.id.iv_invalid,true);
        }else {
            helper.setVisible(R.id.iv_invalid,false);
        }
        helper.setText(R.id.tv_time, item.getStartTime());
        // Zero or negative counts show empty text; a count of 3 shows "3个事件".
        if (item.getEventCount() > 0) {
            helper.setText(R.id.tv_event_count, item.getEventCount() + "个事件");
        } else {
            helper.setText(R.id.tv_event_count, "");
        }
        // A non-empty, non-zero length is shown as given. Otherwise the unit suffix is appended,
        // so "0" becomes "0米" and "" becomes just "米".
        if (!TextUtils.isEmpty(item.getLength()) && !"0".equals(item.getLength())) {
            helper.setText(R.id.tv_distance, item.getLength());
        } else {
            helper.setText(R.id.tv_distance, item.getLength() + "米");
        }
        // Same rule as distance: "0" shows as "0分".
        if (!TextUtils.isEmpty(item.getDifTime()) && !"0".equals(item.getDifTime())) {
            helper.setText(R.id.tv_hours, item.getDifTime());
        } else {
            helper.setText(R.id.tv_hours, item.getDifTime() + "分");
        }

        if (TextUtils.isEmpty(item.getPosition())) {
            helper.setText(R.id.tv_address,"未填报巡护位置");
        }else {
            helper.setText(R.id.tv_address, item.getPosition());
        }

        helper.setText(R.id.tv_user_name, item.getUserName());
    }
}
