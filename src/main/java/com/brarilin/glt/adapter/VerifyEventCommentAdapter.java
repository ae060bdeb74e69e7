/*
 * Binds event comment entries to rows whose text is the commenter's name, a full-width colon and
 * the description, with the name and colon coloured. Voice, picture and video each have a view
 * that is shown only when the entry has that path. A pipe-separated path keeps only its first
 * segment, and taps pass that segment to the matching OnCommentListener callback. The video view
 * shows the first thumbnail segment, or a bundled video icon when there is no thumbnail.
 */
package com.brarilin.glt.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.util.LogUtils;
import com.brarilin.glt.util.glide.ExploreImageLoader;

import java.util.List;

public class VerifyEventCommentAdapter extends BaseQuickAdapter<VerifyEventCommentBean.EventCommentEntity, BaseViewHolder> {

    public interface OnCommentListener {
        void playVoice(String voicePath);

        void playVideo(String videoPath);

        void showPic(String picPath);
    }

    /**
     * Read at tap time, so setOnCommentListener also affects rows bound earlier; while it is null,
     * taps do nothing.
     */
    private OnCommentListener listener;

    public VerifyEventCommentAdapter(List<VerifyEventCommentBean.EventCommentEntity> data) {
        super(R.layout.adapter_verify_event_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final VerifyEventCommentBean.EventCommentEntity item) {
        String userName = item.UserName;
        // An empty name becomes two spaces, so the coloured span still covers text before the
        // colon.
        if (TextUtils.isEmpty(userName)) {
            userName = "  ";
        }
        userName += "：";
        String comment = userName + (TextUtils.isEmpty(item.Description) ? "" : item.Description);
        SpannableStringBuilder sb = new SpannableStringBuilder(comment);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#003B92"));
        // The span ends after the colon because userName already includes it. For example, name
        // "AB" gives "AB：" coloured over positions 0 to 3.
        sb.setSpan(foregroundColorSpan, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.tv_comment, sb);


        TextView voice = helper.itemView.findViewById(R.id.voice);
        final String voicePath;
        if (!TextUtils.isEmpty(item.VoicePath)) {
            voice.setVisibility(View.VISIBLE);
            // Only the first segment is used: "a.amr|b.amr" plays a.amr. The escaped pipe is
            // needed because split takes a regex.
            if (item.VoicePath.contains("|")) {
                voicePath = item.VoicePath.split("\\|")[0];
            } else {
                voicePath = item.VoicePath;
            }
            // voicePath is final so this row's listener keeps its own path even after other rows
            // bind.
            voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        LogUtils.v("gogogo get voice path = " + voicePath);
                        // The callback receives the same trimmed voicePath that is logged.
                        listener.playVoice(voicePath);
                    }
                }
            });
        } else {
            voice.setVisibility(View.GONE);
        }

        ImageView pic = helper.itemView.findViewById(R.id.pic);
        final String picPath;
        if (!TextUtils.isEmpty(item.ImagePath)) {
            pic.setVisibility(View.VISIBLE);
            if (item.ImagePath.contains("|")) {
                // Same first-segment rule as voice; the chosen segment is both displayed and
                // passed to showPic.
                picPath = item.ImagePath.split("\\|")[0];
            } else {
                picPath = item.ImagePath;
            }
            ExploreImageLoader.getInstance().loadImage(mContext, picPath, pic);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showPic(picPath);
                    }
                }
            });
        } else {
            pic.setVisibility(View.GONE);
        }

        ImageView video = helper.itemView.findViewById(R.id.video);
        final String videoPath;
        if (!TextUtils.isEmpty(item.VideoPath)) {
            video.setVisibility(View.VISIBLE);
            if (item.VideoPath.contains("|")) {
                videoPath = item.VideoPath.split("\\|")[0];
            } else {
                videoPath = item.VideoPath;
            }
            // With no thumbnail, the bundled icon replaces any image left on a recycled row.
            if (TextUtils.isEmpty(item.ThumbnailPath)) {
                video.setImageResource(R.drawable.icon_video);
            } else {
                String thumbnailPath = "";
                // The thumbnail follows the same first-segment rule; the initial empty value is
                // always overwritten by one branch.
                if (item.ThumbnailPath.contains("|")) {
                    thumbnailPath = item.ThumbnailPath.split("\\|")[0];
                } else {
                    thumbnailPath = item.ThumbnailPath;
                }
                ExploreImageLoader.getInstance().loadImage(mContext, thumbnailPath, video);
            }
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.playVideo(videoPath);
                    }
                }
            });
        } else {
            video.setVisibility(View.GONE);
        }
    }

    public void setOnCommentListener(OnCommentListener listener) {
        this.listener = listener;
    }
}
