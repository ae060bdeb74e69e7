/*
 * Shows one thumbnail per item in the strip that DispatchAdapter fills. Type 2 loads the file path
 * as an image and hides the play badge; type 3 loads the thumbnail and shows the badge. Other
 * types bind nothing and leave the recycled view as it was.
 */
package com.brarilin.glt.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.util.glide.ExploreImageLoader;

public class MediaAdapter extends BaseQuickAdapter<BaseMediaBean, BaseViewHolder> {

    public MediaAdapter() {
        super(R.layout.item_add_media, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseMediaBean item) {
        switch (item.getType()) {
            //图片
            case 2:
                String imageUrl = item.getFilePath();
                ImageView iv_imageView = helper.getView(R.id.iv_thumb);
                ExploreImageLoader.getInstance().loadImage(mContext, imageUrl, iv_imageView);
                helper.setGone(R.id.iv_play, false);
                break;
            //视频
            case 3:
                String thumbUrl = item.getThumbnailFile();
                ImageView iv_video = helper.getView(R.id.iv_thumb);
                // A video with no thumbnail URL falls back to a built-in video icon instead of
                // loading an empty address.
                if (!TextUtils.isEmpty(thumbUrl)) {
                    ExploreImageLoader.getInstance().loadImage(mContext, thumbUrl, iv_video);
                } else {
                    iv_video.setImageResource(R.drawable.icon_video);
                }
                helper.setGone(R.id.iv_play, true);
                break;
        }
    }
}
