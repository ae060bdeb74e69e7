/*
 * Shows a live list of GPS satellite signal-to-noise values, strongest first. initView calls
 * initData to register a GpsStatus listener, then hands the shared data list to SignalInfoAdapter.
 * Each satellite-status event refills that same list from the current GpsStatus, sorts it,
 * refreshes the adapter and the title count, and hides the progress dialog. onDestroy removes the
 * listener.
 */
package com.brarilin.glt.ui.patrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.SignalInfoAdapter;
import com.brarilin.glt.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SignalInfoActivity extends BaseActivity {

    @BindView(R.id.back_tv)
    TextView back_tv;
    @BindView(R.id.rv_signal_info)
    RecyclerView rv_signal_info;

    LocationManager locationManager = null;
    GpsStatusListener gpsStatusListener = null;

    /**
     * Shared with SignalInfoAdapter by reference, so it is cleared, refilled and sorted in place
     * rather than replaced; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Float> data = new ArrayList<>();

    SignalInfoAdapter signalInfoAdapter = null;

    @Override
    protected void initView() {
        initData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_signal_info.setLayoutManager(linearLayoutManager);
        rv_signal_info.setFocusableInTouchMode(false);
        rv_signal_info.setFocusable(false);
        signalInfoAdapter = new SignalInfoAdapter(this, data);
        //创建并设置Adapter
        rv_signal_info.setAdapter(signalInfoAdapter);
    }

    @SuppressLint("MissingPermission")
    private void initData() {
        showProgressDialog();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);//获取系统LocationManager服务
        // Without fine location permission the listener is never registered and the list stays
        // empty.
        if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (gpsStatusListener == null) {
            gpsStatusListener = new GpsStatusListener();
        }
        locationManager.addGpsStatusListener(gpsStatusListener);//添加GPS状态监听器
    }

    @OnClick(R.id.back_tv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal happens only when a listener was registered, and both references are dropped
        // afterwards.
        if (gpsStatusListener != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            gpsStatusListener = null;
            locationManager = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signal_info;
    }

    private class GpsStatusListener implements GpsStatus.Listener {

        @SuppressLint("MissingPermission")
        @Override
        public void onGpsStatusChanged(int event) {
            // Other status events, such as start, stop and first fix, are ignored.
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //没有授予该权限
                    return;
                }
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);//取当前状态
                String satelliteInfo = getSatelliteInfo(gpsStatus);
                // data.size() is read after getSatelliteInfo refilled the list, so it counts only
                // satellites with a signal-to-noise value above zero.
                back_tv.setText("卫星信号列表（可用卫星数：" + data.size() + ")");
                if (data.size() != 0) {
                    // Sorts in descending order: values 23.5, 41.0 and 12.0 become 41.0, 23.5 and
                    // 12.0.
                    Collections.sort(data, new Comparator<Float>() {
                        @Override
                        public int compare(Float a, Float b) {
                            return b.compareTo(a);
                        }
                    });
                }
                signalInfoAdapter.notifyDataSetChanged();
                dissProgressDialog();
                Log.e("TAG", satelliteInfo);
            }
        }

        /**
         * Clears data and adds every positive signal-to-noise value, while writing one text line
         * for each satellite visited, positive or not, for the log; a satellite reporting 0 is
         * logged but not listed.
         */
        private String getSatelliteInfo(GpsStatus gpsStatus) {
            //获取卫星颗数的默认最大值
            int maxSatellites = gpsStatus.getMaxSatellites();
            //创建一个迭代器保存所有卫星
            Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
            int count = 0;
            StringBuilder sb = new StringBuilder();
            data.clear();
            while (iters.hasNext() && count <= maxSatellites) {
                count++;
                GpsSatellite s = iters.next();
                float snr = s.getSnr();
                sb.append("第" + count + "颗").append("：").append(snr).append("\n");
                if (snr > 0) {
                    data.add(snr);
                }
            }
            return sb.toString();
        }
    }
}
