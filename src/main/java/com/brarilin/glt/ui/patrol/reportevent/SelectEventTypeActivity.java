/*
 * Shows event types as a three-column grid and turns a tap into either a new report screen or a
 * returned result. start passes an origin code, coordinates and an optional preselected kind;
 * startForResult marks result mode instead. initView reads the origin, builds the grid and asks
 * the presenter for the types, which answers through getEventTypeSuccess or fail. With a
 * preselected kind, a successful load skips the manual pick and opens the report screen for the
 * first matching entry.
 */
package com.brarilin.glt.ui.patrol.reportevent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.EventTypeAdapter;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.network.bean.patrol.EventTypeBean;
import com.brarilin.glt.ui.patrol.reportevent.contract.SelectEventTypeContract;
import com.brarilin.glt.ui.patrol.reportevent.presenter.SelectEventTypePresenter;
import com.brarilin.glt.util.DeviceUtils;
import com.brarilin.glt.util.StatusBarColorUtils;
import com.brarilin.glt.util.StatusBarUtils;
import com.brarilin.glt.util.toast.ToastUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 选择上报事理类型
 */
public class SelectEventTypeActivity extends BaseActivity implements SelectEventTypeContract.View {

    /**
     * Key under which the chosen EventTypeData is put in the result intent in result mode.
     */
    public static final String EXTRA_EVENT_TYPE = "EXTRA_EVENT_TYPE";
    private static final String EXTRA_SELECTED_EVENT = "EXTRA_SELECTED_EVENT";
    public static final String EXTRA_FORM = "EXTRA_FORM";
    /**
     * 当前activity的请求码
     */
    public static final int REQUEST_CODE = 10000;
    /**
     * 来自巡逻事件界面
     */
    public static final int FROM_PATROLLING = 0;
    /**
     * 来自 web
     */
    public static final int FROM_WEB = 1;
    /**
     * 来自 主界面
     */
    public static final int FROM_MAIN_ACTIVITY = 2;

    /**
     * Origin value meaning result mode; it is also the default when the intent has no origin
     * extra.
     */
    public static final int FOR_RESULT = -1;

    @BindView(R.id.imbtnBack)                   ImageButton imbtnBack;
    @BindView(R.id.recyclerEvents)              RecyclerView recyclerEvents;

    private int extraFrom = -1;

    private EventTypeAdapter eventTypeAdapter;
    /**
     * Stays null in result mode or when the caller passed no kind; when set, the first successful
     * load forwards automatically.
     */
    private SelectedEventType mSelectedEventType;

    public static void start(Activity context, int from, double longitude, double latitude, SelectedEventType eventType) {
        Intent intent = new Intent(context, SelectEventTypeActivity.class);
        intent.putExtra(EXTRA_FORM, from);
        intent.putExtra("EXTRA_LONGITUDE", longitude);
        intent.putExtra("EXTRA_LATITUDE", latitude);
        intent.putExtra(EXTRA_SELECTED_EVENT, eventType);
        context.startActivity(intent);
    }

    /**
     * Sends no coordinates or preselected kind, so this path can only return a type; after a tap
     * the caller gets RESULT_OK with EXTRA_EVENT_TYPE under request code req.
     */
    public static void startForResult(Activity context, int req) {
        Intent intent = new Intent(context, SelectEventTypeActivity.class);
        intent.putExtra(EXTRA_FORM, FOR_RESULT);
        (context).startActivityForResult(intent, req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarColorUtils.darkenStatusBar(this, R.color.white);
        StatusBarUtils.setStatusBarDarkFontMode(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_event_type;
    }

    @Override
    protected void initView() {
        extraFrom = getIntent().getIntExtra(EXTRA_FORM, FOR_RESULT);

        // getEventType is called only after the adapter is attached, so the success callback finds
        // the adapter in place.
        presenter = new SelectEventTypePresenter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerEvents.setLayoutManager(layoutManager);
        recyclerEvents.setHasFixedSize(true);
        recyclerEvents.setItemAnimator(null);
        recyclerEvents.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 50 dp gap above every cell, the first row included.
                outRect.top = DeviceUtils.dip2px(50);
            }
        });

        if (extraFrom != FOR_RESULT)
            mSelectedEventType = (SelectedEventType) getIntent().getSerializableExtra(EXTRA_SELECTED_EVENT);

        eventTypeAdapter = new EventTypeAdapter();
        eventTypeAdapter.setListener(new MyItemClickListener<EventTypeBean.EventTypeData>() {
            @Override
            public void onClick(View view, EventTypeBean.EventTypeData bean) {
                if (extraFrom != FOR_RESULT) {
                    Intent intent = getIntent();
                    // Coordinates default to 0 when the caller did not supply them.
                    final double longitude = intent.getDoubleExtra("EXTRA_LONGITUDE", 0);
                    final double latitude = intent.getDoubleExtra("EXTRA_LATITUDE", 0);
                    // false marks a manual pick; the automatic path in getEventTypeSuccess passes
                    // true.
                    ReportEventActivity.start(SelectEventTypeActivity.this, extraFrom, longitude, latitude, bean, false);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_EVENT_TYPE, bean);
                    // Leaving through the back button sets no result, so the caller then sees the
                    // default cancel code.
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onLongClick(View view, EventTypeBean.EventTypeData bean) {

            }
        });
        recyclerEvents.setAdapter(eventTypeAdapter);

        ((SelectEventTypePresenter) presenter).getEventType();
    }

    @OnClick(R.id.imbtnBack)
    public void onBack() {
        finish();
    }

    @Override
    public void getEventTypeSuccess(List<EventTypeBean.EventTypeData> data) {
        dissProgressDialog();
        // The grid is filled before the auto-forward check, so it has content even when the screen
        // then moves on.
        eventTypeAdapter.addData(data);

        if (data.isEmpty() || mSelectedEventType == null) return;

        for (EventTypeBean.EventTypeData datum : data) {
            // Matches by number: an entry with DataType 1 equals FIRE_EVENT's value 1 and is
            // taken; if none matches, the screen stays open for a manual pick.
            if (datum.DataType != SelectedEventType.FIRE_EVENT.getValue())
                continue;
            Intent intent = getIntent();
            final double longitude = intent.getDoubleExtra("EXTRA_LONGITUDE", 0);
            final double latitude = intent.getDoubleExtra("EXTRA_LATITUDE", 0);
            ReportEventActivity.start(SelectEventTypeActivity.this, extraFrom, longitude, latitude, datum, true);
            finish();
            // Only the first match opens a report screen.
            break;
        }
    }

    @Override
    public void fail(String msg) {
        dissProgressDialog();
        ToastUtils.show(msg);
    }
}
