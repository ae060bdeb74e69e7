/*
 * Screen for one dispatch command: a web map at the top and a paged list of process steps below.
 * The list is fetched through ControlDetailPresenter and comes back through the IControlView
 * callbacks. mNextRequestPage is the shared paging cursor: a refresh resets it to 1, and setData
 * advances it after every result. While the screen is resumed, one Handler repeats two jobs: a
 * list refresh every 10 seconds and a location fix every 60 seconds. The location is pushed into
 * the map page through JavaScript. Buttons open data collection and reply screens, and a
 * successful return from either also refreshes the list.
 */
package com.brarilin.glt.ui.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.DispatchAdapter;
import com.brarilin.glt.adapter.MyItemClickListener;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.common.ChannelHelper;
import com.brarilin.glt.network.bean.dispatch.DispatchingProcessDataRows;
import com.brarilin.glt.service.GPSDataService;
import com.brarilin.glt.ui.control.collection.DataCollectionActivity;
import com.brarilin.glt.ui.control.detail.DispatchDetailActivity;
import com.brarilin.glt.ui.control.reply.DispatchReplyActivity;
import com.brarilin.glt.ui.web.CustomWebActivity;
import com.brarilin.glt.util.toast.ToastUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class ControlDetailActivity extends BaseActivity implements IControlView, GPSDataService.GPSInfoCallback {
    private DispatchAdapter mAdapter;
    /**
     * Page to request next: 1 means the reply replaces the list, and higher values append to it.
     */
    private int mNextRequestPage = 1;
    /**
     * Must match the PageSize the presenter sends; a page with fewer rows than this is taken as
     * the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * This activity is the location callback, so fixes arrive in onResult2.
     */
    private GPSDataService mGPSDataService = new GPSDataService(this);
    private String dispatchID;
    @BindView(R.id.iv_back)
    View ivBack;
    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.dispatch_details)
    RecyclerView mDispatchDetails;
    @BindView(R.id.ll_data_collection)
    LinearLayout mDataCollection;
    @BindView(R.id.ll_reply)
    LinearLayout mReply;
    @BindView(R.id.ll_detail)
    LinearLayout mDetail;
    @BindView(R.id.ll_personnel_information)
    LinearLayout mPersonnel;
    private Handler handler;
    /**
     * Map point text from the launching Intent, later replaced by "point(lon,lat)" built from each
     * location fix.
     */
    private String point;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_detail_layout;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        dispatchID = intent.getStringExtra("dispatchID");
        point = intent.getStringExtra("point");
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the javascript: URLs sent to the map page to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String url = ChannelHelper.getUrl();
        // The JavaScript call goes out when the page has finished loading, so the page has
        // defined the function. point is pasted into the call as raw text.
        final String mapPoint = point;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                webView.loadUrl("javascript:DispatchingCommandMap.setMapPoint" + "(" + mapPoint + ")");
            }
        });
        mWebView.loadUrl(url+"h5/Pages/DispatchingCommand/pages/DispatchingMap.html");
        mAdapter = new DispatchAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mDispatchDetails.setLayoutManager(mLayoutManager);
        mAdapter.setListener(new MyItemClickListener() {
            @Override
            public void onClick(View v, Object bean) {
                String id = ((DispatchingProcessDataRows) bean).getID();
                gotoDispatchDetail(id);
            }

            @Override
            public void onLongClick(View v, Object bean) {
            }
        });
        mDispatchDetails.setAdapter(mAdapter);

        // The first request uses page 1, so its reply replaces the adapter data.
        presenter = new ControlDetailPresenter(this);
        ((ControlDetailPresenter) presenter).getList(mNextRequestPage, dispatchID);
        initLoadMore();

        // Created last in initView; onResume, onPause and onDestroy all use this same Handler.
        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both polling loops while the screen is not visible; onResume starts them again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops repeated resumes from stacking extra copies of each loop.
        handler.removeCallbacksAndMessages(null);
        if (handler != null) {
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // Resetting to page 1 makes the reply replace the list rather than append, so
                    // a scrolled-down list falls back to its first page every 10 seconds.
                    mNextRequestPage = 1;
                    ((ControlDetailPresenter) presenter).getList(mNextRequestPage, dispatchID);
                    // The runnable posts itself again, which turns one delayed post into a
                    // repeating 10-second loop.
                    handler.postDelayed(this, 10 * 1000);
                }
            };
            handler.postDelayed(refreshRunnable, 10 * 1000);

            Runnable gpsRunnable = new Runnable() {
                @Override
                public void run() {
                    mGPSDataService.getCurrentLocation();
                    // The same self-posting pattern gives a location request every 60 seconds; the
                    // first fires 60 seconds after resume, not at once.
                    handler.postDelayed(this, 60 * 1000);
                }
            };
            handler.postDelayed(gpsRunnable, 60 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh or location runnable so neither runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onResult2(GPSDataService gpsDataService, int status, AMapLocation aMapLocation) {
        if (aMapLocation != null){
            // Longitude comes first: a fix at longitude 116.4 and latitude 39.9 gives
            // "point(116.4,39.9)", which also replaces the point taken from the Intent.
            point = "point(" + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + ")";
            Log.e("point", point);
            // The fix arrives on the location thread; the WebView is touched on the UI thread.
            final String locationPoint = point;
            runOnUiThread(() -> mWebView.loadUrl("javascript:DispatchingCommandMap.setLocationPoint(" + locationPoint + ")"));
        }
    }

    private void gotoDispatchDetail(String id) {
        Intent intent = new Intent(this, DispatchDetailActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void initLoadMore() {
        // Load-more asks for mNextRequestPage, which setData has already moved past the last page
        // received.
        mAdapter.setOnLoadMoreListener(() -> ((ControlDetailPresenter) presenter).getList(mNextRequestPage, dispatchID), mDispatchDetails);
    }

    @OnClick(R.id.iv_back)
    public void onBack(){
        finish();
    }

    @OnClick(R.id.ll_data_collection)
    public void dataCollection(){
        Intent intent = new Intent(this, DataCollectionActivity.class);
        intent.putExtra("commandID", dispatchID);
        // Request code 0 is the one onActivityResult checks to refresh the list.
        startActivityForResult(intent,0);
    }

    @OnClick(R.id.ll_reply)
    public void reply(){
        Intent intent = new Intent(this, DispatchReplyActivity.class);
        intent.putExtra("commandID", dispatchID);
        startActivityForResult(intent,0);
    }

    @OnClick(R.id.ll_detail)
    public void detail(){
        Intent intent = new Intent(this, CustomWebActivity.class);
        Bundle bundle = new Bundle();
        // The map page, data collection and reply all use dispatchID; here it is appended to the
        // query after type=1.
        bundle.putString("url", ChannelHelper.getUrl()+"h5/Pages/DispatchingCommand/pages/DispatchingCommandDetails.html?type=1&id=" + dispatchID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.ll_personnel_information)
    public void personnel(){
        Intent intent = new Intent(this, CustomWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", ChannelHelper.getUrl()+"h5/Pages/DispatchingCommand/pages/DispatchingParticipant.html?type=1&id=" + dispatchID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void getListSuccess(ArrayList<DispatchingProcessDataRows> rowsBeans) {
        if (mAdapter != null) {
            // The page number is compared before setData increments it, so a reply to a page-1
            // request counts as a refresh.
            setData(mNextRequestPage == 1, rowsBeans);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFail(String eMsg) {
        ToastUtils.show(eMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the data collection or reply screens, both started with
        // code 0, reloads page 1.
        if(requestCode == 0 &&
                RESULT_OK == resultCode){
            mNextRequestPage = 1;
            ((ControlDetailPresenter) presenter).getList(mNextRequestPage, dispatchID);
        }
    }

    /**
     * Example: a refresh returning 10 rows replaces the data, moves the cursor to 2 and keeps
     * load-more on. A later page of 4 rows is appended and ends load-more. Null data counts as 0
     * rows.
     */
    private void setData(boolean isRefresh, List data) {
        // The cursor advances even when the page is empty or short, because load-more is ended at
        // the same time.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }
}
