/*
 * Stand-in for SpringView (com.liaoinstan.springview), which no registry serves: a container of one
 * scrolling child (from the layout) that shows a header when the child is pulled down at its top
 * (→ onRefresh) and a footer when it is pulled up at its end (→ onLoadmore). onFinishFreshAndLoad
 * hides both again.
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liaoinstan.springview.utils.DensityUtil;

public class SpringView extends LinearLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private static final int TRIGGER_DP = 50;

    private View content;
    private TextView header;
    private TextView footer;
    private OnFreshListener listener;
    private final int touchSlop;
    private float downY;
    /** >0 pulling the header, <0 pulling the footer, 0 none. */
    private int pulling;
    private boolean busy;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content != null) {
            // the content fills what the header and footer strips leave
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setHeader(TextView header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setFooter(TextView footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * Both strips collapse at once here, with no return animation, unlike SpringView, which
     * scrolls its header or footer back smoothly.
     */
    public void onFinishFreshAndLoad() {
        busy = false;
        pulling = 0;
        setStripHeight(header, 0);
        setStripHeight(footer, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy && content != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < -touchSlop && footer != null && !content.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == 0) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        int distance = (int) Math.abs(ev.getY() - downY) / 2;
        int trigger = DensityUtil.dp2px(TRIGGER_DP);
        TextView strip = pulling > 0 ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setStripHeight(strip, Math.min(distance, trigger * 2));
                strip.setText(pulling > 0
                        ? (distance >= trigger ? "松开刷新" : "下拉刷新")
                        : (distance >= trigger ? "松开加载" : "上拉加载"));
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= trigger && listener != null) {
                    busy = true;
                    setStripHeight(strip, trigger);
                    strip.setText(pulling > 0 ? "正在刷新" : "正在加载");
                    if (pulling > 0) {
                        listener.onRefresh();
                    } else {
                        listener.onLoadmore();
                    }
                } else {
                    onFinishFreshAndLoad();
                }
                pulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                onFinishFreshAndLoad();
                return true;
        }
        return true;
    }

    private void setStripHeight(View strip, int height) {
        if (strip == null) return;
        LayoutParams lp = (LayoutParams) strip.getLayoutParams();
        lp.height = height;
        strip.setLayoutParams(lp);
    }
}
