/*
 * Renders each dispatch process record as a timeline row: a type icon and label chosen from the
 * record's type code, its description and time, and a horizontal strip of up to three media
 * thumbnails fed through a fresh MediaAdapter. Taps on the row, including touches on the media
 * strip, go to the listener set by setListener together with the bound record.
 */
package com.brarilin.glt.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseRecyclerItemDecoration;
import com.brarilin.glt.network.bean.dispatch.DispatchingProcessDataRows;
import com.brarilin.glt.network.bean.dispatch.DispatchingProcessMediaFiles;
import com.brarilin.glt.network.bean.reportevent.ImageBean;
import com.brarilin.glt.network.bean.reportevent.VideoBean;
import com.brarilin.glt.ui.control.detail.DispatchDetailActivity;

public class DispatchAdapter extends BaseQuickAdapter<DispatchingProcessDataRows, BaseViewHolder> {
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private MyItemClickListener listener;
    private Context mContext;

    public DispatchAdapter(Context context) {
        super(R.layout.item_add_dispatch_details);
        mContext = context;
    }

    public void setListener(MyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on every bind and creates a new MediaAdapter each time, so the strip never keeps items
     * from a record previously bound to a recycled view.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final DispatchingProcessDataRows item) {
        MediaAdapter recyclerViewAdapter = new MediaAdapter();
        RecyclerView media_message = helper.getView(R.id.media_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        media_message.setLayoutManager(linearLayoutManager);
        media_message.setAdapter(recyclerViewAdapter);
        media_message.setHasFixedSize(true);
        // The tag marks a recycled RecyclerView that already has its spacing decoration; without
        // this check every rebind would add another decoration and the gaps would keep growing.
        if (media_message.getTag(R.id.media_message) == null) {
            media_message.addItemDecoration(new BaseRecyclerItemDecoration(0, 0, 5, 0));
            media_message.setTag(R.id.media_message, Boolean.TRUE);
        }

        helper.setText(R.id.message_description, item.getDescription());
        helper.setText(R.id.message_time, item.getCreatedTime());

        // Codes "1", "2" and "0" pick the reply, collection and dispatch icons; any other code
        // leaves the icon and label the view showed before. A null name blanks the label.
        switch (item.getType()) {
            case "1":
                helper.setImageResource(R.id.message_type, R.drawable.message_reply);
                if (item.getName() == null) {
                    helper.setText(R.id.message_receiver_sender, "");
                } else {
                    helper.setText(R.id.message_receiver_sender, item.getName() + " 回复");
                }
                break;
            case "2":
                helper.setImageResource(R.id.message_type, R.drawable.message_collection);
                if (item.getName() == null) {
                    helper.setText(R.id.message_receiver_sender, "");
                } else {
                    helper.setText(R.id.message_receiver_sender, "采集人：" + item.getName());
                }
                break;
            case "0":
                helper.setImageResource(R.id.message_type, R.drawable.message_dispatch);
                if (item.getName() == null) {
                    helper.setText(R.id.message_receiver_sender, "");
                } else {
                    helper.setText(R.id.message_receiver_sender, "调度 " + item.getName());
                }
                break;
            default:
                break;
        }

        // getMediaFiles must be non-null; an empty list hides the strip.
        if (item.getMediaFiles().size() == 0) {
            media_message.setVisibility(View.GONE);
        } else {
            media_message.setVisibility(View.VISIBLE);
            // Only the first three files are shown: five files give total 3, and two files give
            // total 2.
            int total = Math.min(item.getMediaFiles().size(), 3);
            for (int i = 0; i < total; i++) {
                // The comparison is exact and case-sensitive, so only "mp4" becomes a video entry
                // carrying its thumbnail URL. Any other extension becomes an image built from the
                // file URL, and a null extension throws.
                if (item.getMediaFiles().get(i).getFileExtensionName().equals("mp4")) {
                    VideoBean videoBean = new VideoBean();
                    videoBean.setFilePath(item.getMediaFiles().get(i).getFileUrl());
                    videoBean.setThumbnailFile(item.getMediaFiles().get(i).getFileThumbnailUrl());
                    recyclerViewAdapter.getData().add(videoBean);
                } else {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setFilePath(item.getMediaFiles().get(i).getFileUrl());
                    recyclerViewAdapter.getData().add(imageBean);
                }
            }
            // Items are added directly to the adapter's data list, so a full refresh is needed for
            // them to appear.
            recyclerViewAdapter.notifyDataSetChanged();
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, item);
                }
            }
        });

        // Forwards touches on the media strip to the row view, so tapping a thumbnail still
        // triggers the row's click handling; the row's return value decides whether the event is
        // consumed.
        media_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return helper.itemView.onTouchEvent(event);
            }
        });
    }

    /**
     * Opens the detail screen with the record id under the "id" extra.
     */
    private void gotoDispatchDetail(String message_id) {
        Intent intent = new Intent(mContext, DispatchDetailActivity.class);
        intent.putExtra("id", message_id);
        mContext.startActivity(intent);
    }
}
