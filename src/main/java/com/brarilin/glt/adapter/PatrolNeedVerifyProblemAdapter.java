/*
 * Binds patrol event entries to rows that show the type and subtype, a status label, the
 * description, an optional event number, the address with the reporting time, and one preview
 * picture. Image and thumbnail paths are pipe-separated lists. The first non-empty image path is
 * chosen, falling back to the first non-empty thumbnail path. That path is both loaded into the
 * picture and passed to OnAttachmentListener when the picture is tapped.
 */
package com.brarilin.glt.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.util.glide.ExploreImageLoader;
import com.liaoinstan.springview.utils.DensityUtil;

import java.util.List;

public class PatrolNeedVerifyProblemAdapter extends BaseQuickAdapter<PatrolEventEntity, BaseViewHolder> {
    /**
     * Attachment type codes. createAttachmentItem sizes image items differently from the other two
     * types.
     */
    public static final int ATTACHMENT_VOICE = 1;
    public static final int ATTACHMENT_IMAGE = 2;
    public static final int ATTACHMENT_VIDEO = 3;

    /**
     * Registered through setOnAttachmentListener. convert only calls clickPicAttachment, and only
     * when a listener is set at tap time.
     */
    public interface OnAttachmentListener {
        void clickMediaAttachment(int mediaType, String attachmentPath, String thumbPath);

        void clickPicAttachment(String attachmentPath);
    }

    private OnAttachmentListener onAttachmentListener;

    public PatrolNeedVerifyProblemAdapter(List<PatrolEventEntity> data) {
        super(R.layout.adapter_patrol_need_verify_problem_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PatrolEventEntity item) {
        helper.setText(R.id.tv_type, item.getEventType() + "  " + item.getEventChildType());
        String status;
        if (item.getStatus() != null) {
            // Status is a string code. 0, 1 and 100 have fixed labels, any other non-null code
            // shows the uploading label, and null shows an empty label.
            switch (item.getStatus()) {
                case "0":
                    status = "未受理";
                    break;
                case "100":
                    status = "已处理";
                    break;
                case "1":
                    status = "正在处理";
                    break;
                default:
                    status = "上传中";
                    break;
            }
        } else {
            status = "";
        }
        helper.setText(R.id.tv_status, status);
        helper.setText(R.id.tv_desc, TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription());
        // With no event number, the view is cleared and hidden, so a recycled row never shows the
        // previous item's number.
        if (!TextUtils.isEmpty(item.getEventNum())) {
            helper.setText(R.id.tv_no, "事件编号：" + item.getEventNum());
            helper.getView(R.id.tv_no).setVisibility(View.VISIBLE);
        } else {
            helper.setText(R.id.tv_no, "");
            helper.getView(R.id.tv_no).setVisibility(View.GONE);
        }
        // The address gets a trailing space only when present. For example, address A with time T
        // gives "A T", and time alone gives just "T".
        helper.setText(R.id.tv_info, (TextUtils.isEmpty(item.getAddress()) ? "" : (item.getAddress() + " ")) + (TextUtils.isEmpty(item.getReportingTime()) ? "" : item.getReportingTime()));

        String picPath = "";
        final ImageView picIV = helper.itemView.findViewById(R.id.iv_pic);
        if (!TextUtils.isEmpty(item.getImagePath())) {
            // The pipe is escaped because split takes a regex. For example, "|a.jpg|b.jpg" yields
            // an empty first element that is skipped, so a.jpg is chosen.
            String[] imgPamList = item.getImagePath().split("\\|");
            for (String imgPath : imgPamList) {
                if (!TextUtils.isEmpty(imgPath)) {
                    picPath = imgPath;
                    break;
                }
            }
        }
        // Thumbnails are consulted only when no usable image path was found.
        if (TextUtils.isEmpty(picPath) && !TextUtils.isEmpty(item.getThumbnailPath())) {
            String[] thumbPamList = item.getThumbnailPath().split("\\|");
            for (String thumbPath : thumbPamList) {
                if (!TextUtils.isEmpty(thumbPath)) {
                    picPath = thumbPath;
                    break;
                }
            }
        }
        // picPath is still empty here when neither list has a non-empty entry, and it is passed to
        // the loader as is.
        ExploreImageLoader.getInstance().loadImage(mContext, picPath, picIV);
        // Copied to a final local so the anonymous listener captures this row's chosen path.
        final String finalPicPath = picPath;
        picIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAttachmentListener != null) {
                    onAttachmentListener.clickPicAttachment(finalPicPath);
                }
            }
        });
    }

    /**
     * Builds an ImageView for a horizontal LinearLayout. Images get 90x60dp, voice and video get
     * 60x60dp, and every item gets a 10dp right margin, with center-crop scaling.
     */
    private ImageView createAttachmentItem(int type) {
        //创建数据项
        ImageView workItem = new ImageView(mContext);
        int itemWidth = DensityUtil.dp2px(90);
        int itemHeight = DensityUtil.dp2px(60);
        workItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams workItemParams;
        if (type == ATTACHMENT_IMAGE) {
            workItemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        } else {
            workItemParams = new LinearLayout.LayoutParams(itemHeight, itemHeight);
        }
        workItemParams.rightMargin = DensityUtil.dp2px(10);
        workItem.setLayoutParams(workItemParams);
        return workItem;
    }

    public void setOnAttachmentListener(OnAttachmentListener onAttachmentListener) {
        this.onAttachmentListener = onAttachmentListener;
    }
}
