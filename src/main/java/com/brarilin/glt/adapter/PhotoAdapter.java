/*
 * Binds media entries to thumbnail tiles and forwards taps and long presses on a tile to an
 * optional MyItemClickListener, together with that tile's entry. Type 2 loads the file path as a
 * picture and hides the play overlay. Type 3 loads the thumbnail, or a bundled video icon when the
 * thumbnail is empty, and shows the overlay.
 */
package com.brarilin.glt.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.reportevent.BaseMediaBean;
import com.brarilin.glt.util.glide.ExploreImageLoader;

public class PhotoAdapter extends BaseQuickAdapter<BaseMediaBean, BaseViewHolder> {

    private MyItemClickListener listener;

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    public PhotoAdapter() {
        super(R.layout.item_add_media, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final BaseMediaBean item) {
        int type = item.getType();
        // Types other than 2 and 3 skip image and overlay setup, so a recycled tile keeps what it
        // showed before.
        switch (type) {
            // picture
            case 2: {
                String filePath = item.getFilePath();
                ImageView imageView = helper.getView(R.id.iv_thumb);
                ExploreImageLoader.getInstance().loadImage(this.mContext, filePath, imageView);
                // setGone with false hides the view; with true, as in the video case, it shows it.
                helper.setGone(R.id.iv_play, false);
                break;
            }
            // video
            case 3: {
                String thumbnailFile = item.getThumbnailFile();
                ImageView imageView = helper.getView(R.id.iv_thumb);
                if (!TextUtils.isEmpty(thumbnailFile)) {
                    ExploreImageLoader.getInstance().loadImage(this.mContext, thumbnailFile, imageView);
                } else {
                    imageView.setImageResource(R.drawable.icon_video);
                }
                helper.setGone(R.id.iv_play, true);
                break;
            }
        }

        RelativeLayout media_root = (RelativeLayout) helper.getView(R.id.rl_media);
        // Listeners are reattached on every bind, so they capture the entry currently bound to
        // this tile. A long press is consumed only when a listener exists.
        media_root.setOnLongClickListener(new View.OnLongClickListener() {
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
        media_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so setListener takes effect for tiles
                // already bound.
                if (listener != null) {
                    listener.onClick(v, item);
                }
            }
        });
    }
}
