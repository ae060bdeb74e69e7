/*
 * Base screen for forest-camp maps. initView sets up the map with a location overlay (compass and
 * position), a start zoom of 15 and satellite imagery. Subclasses then reuse its helpers to center
 * on a point, set the zoom, format coordinates and read accuracy. The bound buttons zoom in and
 * out, recenter on the device and toggle between plane and satellite maps, and onDestroy stops the
 * overlay's compass and location updates. The controller and overlay are set only in initView, so
 * every helper needs that call to have run first.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseActivity;
import com.brarilin.glt.util.LogUtils;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;

public abstract class BaseForestCampMapActivity extends BaseActivity {
    @BindView(R.id.map_view)
    MapView map_view;
    @BindView(R.id.positioning)
    ImageView positioning;
    @BindView(R.id.subtract)
    ImageView subtract;
    @BindView(R.id.add)
    ImageView add;
    @BindView(R.id.map_type_iv)
    ImageView map_type_iv;
    @BindView(R.id.map_type_tv)
    TextView map_type_tv;
    private MyLocationOverlay myLocationOverlay;
    private MapController mMapController;

    @Override
    protected void initView() {
        initMapView();
    }

    /**
     * Built-in zoom controls are turned off; zooming goes through the add and subtract buttons and
     * the controller instead.
     */
    private void initMapView() {
        map_view.setBuiltInZoomControls(false);
        mMapController = map_view.getController();

        //设置定位
        myLocationOverlay = new MyLocationOverlay(getApplicationContext(), map_view);
        myLocationOverlay.enableCompass();
        myLocationOverlay.enableMyLocation();
        map_view.addOverlay(myLocationOverlay);

        mMapController.setZoom(15);

        map_view.setLogoPos(4);
        map_view.setScaleChangeListener(new MapView.OnScaleChangeListener() {
            @Override
            public void onScaleChange() {
                Log.e("地图", "比例尺变化--" + map_view.getZoomLevel());
            }
        });
        // 1: plane map, 2: satellite imagery
        if (map_view.getMapType() == 1) {
            map_view.setMapType(2);
        }

        // init point
        GeoPoint myLocationPoint = myLocationOverlay.getMyLocation();
        LogUtils.v("gogogo init point = " + (myLocationPoint == null));
    }

    /**
     * A null point means the overlay's latest location. That point is used both to jump and to
     * animate there, and is returned so callers can keep it; it can itself be null before a fix.
     */
    protected GeoPoint locateCurrentLocation(GeoPoint point) {
        if (point == null) {
            point = myLocationOverlay.getMyLocation();
        }
        mMapController.setCenter(point);
        mMapController.animateTo(point);
        return point;
    }

    /**
     * Divides the integer by one million, e.g. 39904200 becomes "39.9042".
     */
    protected String formatPoint(int point) {
        double temp = ((double) point) / 1E6;
        return String.valueOf(temp);
    }

    @OnClick(R.id.positioning)
    public void positioning() {
        locateCurrentLocation(null);
    }

    @OnClick(R.id.subtract)
    public void subtract() {
        mMapController.zoomOut();
    }

    @OnClick(R.id.add)
    public void add() {
        mMapController.zoomIn();
    }

    @OnClick(R.id.map_type_ll)
    public void mapTypeLl() {
        // Only types 1 and 2 toggle; any other type leaves the map, icon and label as they are.
        if (map_view.getMapType() == 1) {
            map_type_iv.setImageResource(R.mipmap.icon_satellite);
            map_view.setMapType(2);
            map_type_tv.setText("影像");
        } else if (map_view.getMapType() == 2) {
            map_type_iv.setImageResource(R.mipmap.icon_plane);
            map_view.setMapType(1);
            map_type_tv.setText("平面");
        }
    }

    protected void setZoom(int zoom) {
        mMapController.setZoom(zoom);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView created the overlay.
        if (myLocationOverlay != null) {
            myLocationOverlay.disableCompass();
            myLocationOverlay.disableMyLocation();
        }
        super.onDestroy();
    }

    protected String getCurrentAccuracy() {
        // The accuracy is truncated rather than rounded, e.g. 12.8 gives "12".
        return String.valueOf((int) myLocationOverlay.getAccuracy());
    }

}
