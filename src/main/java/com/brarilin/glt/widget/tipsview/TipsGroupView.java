/*
 * Lays out a list of tags as wrapped horizontal rows stacked inside this vertical LinearLayout.
 * Each initViews overload inflates one view per entry and measures its natural width. It starts a
 * new row once the running width passes the screen width, and appends the rows as children without
 * removing existing ones. The TipsItem overload also keeps each tag's checked style in step with
 * its item's isChecked flag, in single- or multi-select mode. showLines, showAll and
 * isMoreThanLines then work on those rows to collapse or expand them; the padding and margin
 * setters only affect initViews calls made after them.
 */
package com.brarilin.glt.widget.tipsview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilin.glt.R;
import com.brarilin.glt.util.DisplayUtil;

import java.util.List;

public class TipsGroupView extends LinearLayout {
    private Context context;
    /**
     * Set to true by showAll, and to false only when showLines actually hides rows.
     */
    public boolean isShowAll = true;  // 默认TipsGroupView显示所有的Tip.

    /**
     * Read at click time, so changing it after initViews still changes how later clicks behave.
     */
    private boolean isSingleCheck; // 设置是否单选，默认是多选
    /**
     * -1 means each initViews overload uses its own dp default; values from setLr are pixels
     * applied directly as horizontal text padding.
     */
    private int lr_small = -1;
    private int lr_big = -1;
    /**
     * -1 means use the overload's dp default; otherwise a pixel gap applied as left margin, or as
     * right margin in the resource-id overload.
     */
    private int leftMargin = -1;

    public interface OnItemClick {
        void onClick(int position);
    }

    public interface OnItemClickListenerV2 {
        void onClick(TipsItem item,  boolean checked);
    }

    public TipsGroupView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    public TipsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    public TipsGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    /**
     * Click callbacks report the tag's index into strArray; a null listener makes clicks do
     * nothing.
     */
    public void initViews(String[] strArray, final OnItemClick onItemClick) {
        // Each row's running width starts from this view's own horizontal padding and grows by
        // margin plus tag width.
        int lineWidth = this.getPaddingLeft() + this.getPaddingRight();
        // Rows wrap against the full screen width, not this view's measured width.
        int mWidth = DisplayUtil.getScreenWidth(this.getContext());
        //创建第一行
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams layoutParams = null;

        int count = strArray.length;
        // True while the current row is still empty; a fresh row LinearLayout is created on the
        // next pass.
        boolean isNewLayout = true;
        for (int i = 0; i < count; i++) {
            //创建LinearLayout
            if (isNewLayout) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives every row a 10dp gap above it, including the first.
                layoutParams.topMargin = DisplayUtil.dp2px(context, 10);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.widget_tips_item, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(strArray[i]);
            final int textPaddingTopAndBottom = DisplayUtil.dp2px(context, 8);

            int textPaddingLeftAndRight_big = (this.lr_big != -1)? this.lr_big : DisplayUtil.dp2px(context, 12);
            int textPaddingLeftAndRight_small = (this.lr_small != -1)? this.lr_small : textPaddingTopAndBottom;

            // Labels of five characters or fewer get the "big" side padding (12dp by default),
            // longer ones the "small" one (8dp by default).
            if (strArray[i].length() <= 5) {
                textView.setPadding(textPaddingLeftAndRight_big, textPaddingTopAndBottom, textPaddingLeftAndRight_big, textPaddingTopAndBottom);
            } else {
                textView.setPadding(textPaddingLeftAndRight_small, textPaddingTopAndBottom, textPaddingLeftAndRight_small, textPaddingTopAndBottom);
            }

            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onClick(position);
                    }
                }
            });
            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int leftMargin = (this.leftMargin != -1)? this.leftMargin : DisplayUtil.dp2px(context, 12);
            layoutParams2.leftMargin = leftMargin;
            // With 0 padding, a 36px margin and 300px tags on a 1080px screen, the running width
            // goes 336, 672, 1008, then 1344, so the fourth tag wraps.
            lineWidth = lineWidth + layoutParams2.leftMargin + getViewWidth(textView);
            // 一行中的第一个标签过宽时不换行，避免无限循环
            if (lineWidth > mWidth && !isNewLayout) {//换行
                lineWidth = this.getPaddingLeft() + this.getPaddingRight();
                isNewLayout = true;
                this.addView(linearLayout, layoutParams);
                // Repeats the same index on the now-empty row; a new view is inflated and the one
                // built in this pass is never added.
                i--;
            } else { //不换行
                linearLayout.addView(view, layoutParams2);
                isNewLayout = false;
            }
        }
        // Adds the last, partly filled row; linearLayout stays null only when there are no
        // entries.
        if (linearLayout != null) {
            this.addView(linearLayout, layoutParams);
        }
    }

    /**
     * Unlike the string overload, this one defaults to 5dp vertical padding, 5dp "big" and 8dp
     * "small" side padding, and mutates the caller's TipsItem objects on click.
     */
    public void initViews(final List<TipsItem> itemList, final OnItemClickListenerV2 onItemClick) {
        int lineWidth = this.getPaddingLeft() + this.getPaddingRight();
        int mWidth = DisplayUtil.getScreenWidth(this.getContext());
        //创建第一行
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams layoutParams = null;

        int count = itemList.size();
        boolean isNewLayout = true;

        for (int i = 0; i < count; i++) {
            //创建LinearLayout
            if (isNewLayout) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DisplayUtil.dp2px(context, 10);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.widget_tips_item, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(itemList.get(i).tipName);
            final int textPaddingTopAndBottom = DisplayUtil.dp2px(context, 5);

            int textPaddingLeftAndRight_big = (this.lr_big != -1)? this.lr_big : DisplayUtil.dp2px(context, 5);
            int textPaddingLeftAndRight_small = (this.lr_small != -1)? this.lr_small : DisplayUtil.dp2px(context, 8);

            if (itemList.get(i).tipName.length() <= 5) {
                textView.setPadding(textPaddingLeftAndRight_big, textPaddingTopAndBottom, textPaddingLeftAndRight_big, textPaddingTopAndBottom);
            } else {
                textView.setPadding(textPaddingLeftAndRight_small, textPaddingTopAndBottom, textPaddingLeftAndRight_small, textPaddingTopAndBottom);
            }

            // Initial style comes from each item's isChecked, so items checked beforehand show as
            // selected.
            if(itemList.get(i).isChecked) {
                textView.setBackgroundResource(R.drawable.bg_tips_border_check);
                textView.setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));
            } else {
                textView.setBackgroundResource(R.drawable.bg_tips_border);
                textView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            }

            final int position = i;
            final TextView itemView = textView;
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Single-check clears every item's flag and restyles every tag as unchecked
                    // before the clicked one is toggled below.
                    if(TipsGroupView.this.isSingleCheck) {
                        for (int j = 0; j < itemList.size(); j++) {
                            itemList.get(j).isChecked = false;
                        }
                        // Casts every child to a row LinearLayout holding TextViews, so this view
                        // must contain only rows built this way.
                        for (int i = 0; i < TipsGroupView.this.getChildCount(); i++) {
                            LinearLayout linearLayout = (LinearLayout)TipsGroupView.this.getChildAt(i);
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                TextView textView = (TextView) linearLayout.getChildAt(j);
                                textView.setBackgroundResource(R.drawable.bg_tips_border);
                                textView.setTextColor(ContextCompat.getColor(TipsGroupView.this.context, R.color.black));
                            }
                        }
                    }

                    TipsItem item = itemList.get(position);
                    // In single-check mode the flag was just cleared, so this always sets it true:
                    // clicking an already checked tag keeps it checked. In multi-check mode it
                    // simply flips.
                    item.isChecked = !item.isChecked;

                    if(itemList.get(position).isChecked) {
                        itemView.setBackgroundResource(R.drawable.bg_tips_border_check);
                        itemView.setTextColor(ContextCompat.getColor(TipsGroupView.this.context, R.color.colorPrimary));
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_tips_border);
                        itemView.setTextColor(ContextCompat.getColor(TipsGroupView.this.context, R.color.black));
                    }
                    itemView.invalidate();
                    if (onItemClick != null) {
                        // The listener gets the item together with its new checked state.
                        onItemClick.onClick(item, item.isChecked);
                    }
                }
            });

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int leftMargin = (this.leftMargin != -1)? this.leftMargin : DisplayUtil.dp2px(context, 12);
            layoutParams2.leftMargin = leftMargin;
            lineWidth = lineWidth + layoutParams2.leftMargin + getViewWidth(textView);
            // 一行中的第一个标签过宽时不换行，避免无限循环
            if (lineWidth > mWidth && !isNewLayout) {//换行
                lineWidth = this.getPaddingLeft() + this.getPaddingRight();
                isNewLayout = true;
                this.addView(linearLayout, layoutParams);
                i--;
            } else { //不换行
                linearLayout.addView(view, layoutParams2);
                isNewLayout = false;
            }
        }
        if (linearLayout != null) {
            this.addView(linearLayout, layoutParams);
        }
    }

    /**
     * The layout resource's root must be a TextView or the cast throws; these tags get no click
     * handling and no row top margin.
     */
    public void initViews(final List<String> tagStrList, int resourceId) {
        int lineWidth = this.getPaddingLeft() + this.getPaddingRight();
        int mWidth = DisplayUtil.getScreenWidth(this.getContext());
        //创建第一行
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams layoutParams = null;

        int count = tagStrList.size();
        boolean isNewLayout = true;
        for (int i = 0; i < count; i++) {
            //创建LinearLayout
            if (isNewLayout) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            final TextView tagTextView = (TextView) LayoutInflater.from(context).inflate(resourceId, null);

            tagTextView.setText(tagStrList.get(i));

            LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int leftMargin = (this.leftMargin != -1)? this.leftMargin : DisplayUtil.dp2px(context, 10);
            // The gap goes on the right of each tag here, 10dp by default, and is counted in the
            // row width just as the left margin is elsewhere.
            layoutParams2.rightMargin = leftMargin;
            lineWidth = lineWidth + layoutParams2.rightMargin + getViewWidth(tagTextView);
            // 一行中的第一个标签过宽时不换行，避免无限循环
            if (lineWidth > mWidth && !isNewLayout) {//换行
                lineWidth = this.getPaddingLeft() + this.getPaddingRight();
                isNewLayout = true;
                this.addView(linearLayout, layoutParams);
                i--;
            } else { //不换行
                linearLayout.addView(tagTextView, layoutParams2);
                isNewLayout = false;
            }
        }
        if (linearLayout != null) {
            this.addView(linearLayout, layoutParams);
        }
    }

    // 展示所有的view
    public void showAll() {
        // Every row is made visible again, including rows that showLines never hid.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            this.getChildAt(i).setVisibility(View.VISIBLE);
        }
        isShowAll = true;
    }

    // 只显示前几行
    public void showLines(int lines) {
        int count = this.getChildCount();

        // When lines is at least the row count nothing is hidden, and isShowAll keeps its previous
        // value.
        if (lines >= count) return; // 不需要折叠

        for (int i = lines; i < count; i++) {
            this.getChildAt(i).setVisibility(View.GONE);
        }
        isShowAll = false;
    }

    public boolean isMoreThanLines(int lines) {
        int count = this.getChildCount();
        // Counts rows, not tags: with 3 rows, isMoreThanLines(2) is true and isMoreThanLines(3) is
        // false.
        return count > lines;
    }

    private int getViewWidth(View view) {
        // UNSPECIFIED specs give the view's natural single-line width before it is attached, which
        // the wrapping math relies on.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void setIsSingleCheck(boolean isSingleCheck) {
        this.isSingleCheck = isSingleCheck;
    }

    public boolean getIsSingleCheck() {
        return this.isSingleCheck;
    }

    /**
     * Both values are pixels, big first; pass -1 for either one to keep its default.
     */
    public void setLr(int lr_big, int lr_small) {
        this.lr_big = lr_big;
        this.lr_small = lr_small;
    }

    public void setLeftMargin(int leftMargin){
        this.leftMargin = leftMargin;
    }
}
