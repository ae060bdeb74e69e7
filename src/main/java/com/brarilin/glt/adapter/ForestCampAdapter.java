/*
 * Binds patrol task entries to cards whose horizontal margins alternate with layout position, so
 * neighbouring cards get mirrored spacing. Each card shows the start time, a region string joined
 * from the county, town and village names, the forest area's serial number, and a state icon
 * chosen from the forest area's record status.
 */
package com.brarilin.glt.adapter;

import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.brarilin.glt.network.bean.patrol.PatrollingTasksinif;
import com.brarilin.glt.util.DisplayUtil;

import java.util.List;

/**
 * 营地报备
 */

public class ForestCampAdapter extends BaseQuickAdapter<PatrollingTasksinif, BaseViewHolder> {


    public ForestCampAdapter(List<PatrollingTasksinif> datas) {
        super(R.layout.adapter_forest_camp_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrollingTasksinif item) {
        // Position 0 gets 10dp on the left and 3dp on the right; position 1 gets 3dp and 10dp.
        // Both branches set both margins, so a recycled view never keeps the other side's value.
        if (helper.getLayoutPosition() % 2 == 0) {
            RelativeLayout relativeLayout = helper.getView(R.id.rl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.leftMargin = DisplayUtil.dp2px(BaseApplication.getMyApplication(), 10);
            params.rightMargin = DisplayUtil.dp2px(BaseApplication.getMyApplication(), 3);
            relativeLayout.setLayoutParams(params);
        } else {
            RelativeLayout relativeLayout = helper.getView(R.id.rl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.leftMargin = DisplayUtil.dp2px(BaseApplication.getMyApplication(), 3);
            params.rightMargin = DisplayUtil.dp2px(BaseApplication.getMyApplication(), 10);
            relativeLayout.setLayoutParams(params);
        }
        helper.setText(R.id.time, item.getStartTime());
        // A missing level contributes nothing, and the names are concatenated without separators.
        // For example, a county and a village with no town give the two names run together.
        String division =   (item.getCounty()==null?"":item.getCounty().getName())+ (item.getTown()==null?"":item.getTown().name)
                +(item.getVillage()==null?"":item.getVillage().name);
        helper.setText(R.id.address, division);
        helper.setText(R.id.content, item.getForestArea().getSerialNumber());

        // Only statuses 0, 1 and 100 set an icon. Any other status leaves whatever image the view
        // already holds.
        if (item.getForestArea().getRecordStatus()==0){
            helper.setImageResource(R.id.iv_state, R.drawable.icon_waiting);
        }else if (item.getForestArea().getRecordStatus()==1){
            helper.setImageResource(R.id.iv_state, R.drawable.icon_doing);
        }else if (item.getForestArea().getRecordStatus()==100){
            helper.setImageResource(R.id.iv_state, R.drawable.icon_done);
        }
    }
}
