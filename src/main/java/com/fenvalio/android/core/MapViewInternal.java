/*
 * Manages the internals of a MapView. The constructor deletes the cache folder when the stored SDK
 * version differs from the one passed in. onInit then builds the tile view, a placeholder cover
 * view, zoom controls and the map helpers, and the tile view's callbacks drive zoom-button state,
 * child relayout and the optional listeners. Layout places those views; custom children carrying
 * MapView.LayoutParams are positioned from an offset, an optional geographic anchor projected to
 * pixels, and a gravity-style alignment. onInit must run before the layout, preference and
 * listener methods, because it creates the views and helpers they use.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapController;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MapViewRender;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Map.MapLayer;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

public class MapViewInternal {
    public TileView mTileView;
    public View mInitView;
    public MapViewRender mMapViewRender;
    public MapController mController;
    public MapLayer mMapLayer;
    public GeoProjection mProjection;
    public ZoomControls mZoom;
    public MapView mMapView;
    public LocationService mLocationService;
    /**
     * Optional listeners assigned from outside; every forwarding site checks for null, so an unset
     * listener silently drops its event.
     */
    public MapView.OnMapParamChangeListener mParamchange;
    public MapView.OnCaptureMapLisentner mCaptureMapListener;
    public MapView.OnScaleChangeListener mScaleListener;
    public MapView.OnLookAngleChangeListener mLookAngleListener;

    /**
     * Stores the current context for networking and settings before anything reads
     * MapSettingsShareData, since the version check below depends on it.
     */
    public MapViewInternal(Context context, String SDKversion) {
        Log.v("tiandituSDK",SDKversion);
        NetworkManager.setContext(context);
        MapSettingsShareData.SetMainActivity(context);
        String version = MapSettingsShareData.GetSDKVersion();
        String cachefolder = UtilsFolder.getCachePath(context);
        // A changed SDK version invalidates cached data, so the whole cache folder is deleted
        // before the new version is recorded.
        if (!version.equals(SDKversion)) {
            UtilsFile.deleteFiles(cachefolder);
        }
        MapSettingsShareData.SetSDKVersion(SDKversion);
        // The first-run marker is written only while the stored value is still 0, so later
        // constructions leave it unchanged.
        if (MapSettingsShareData.GetFirstTime() == 0){
            MapSettingsShareData.SetFirstTime();
        }
    }

    public void onInit(Context context, MapView mapview) {
        mMapView = mapview;
        // The tile view has to exist first: the back-reference and the projection on the next
        // lines are both taken from it.
        onInitView(context, mapview);
        mTileView.mMapViewInternal = this;
        mProjection = new GeoProjection(mTileView.getProject());
        mController = new MapController(mapview);
        mMapViewRender = new MapViewRender(mapview);
        mMapLayer = new MapLayer();
        mLocationService = new LocationService(context);
        String cachefolder = UtilsFolder.getCachePath(context);
        // Service loading runs last and uses the API key held by the map view.
        LoadServicesURL.initLoadServices(context, cachefolder, mMapView.getApiKey());
    }

    /**
     * Children are added in this order: tile view, then cover view, then zoom controls. Views
     * added later draw on top, so the cover hides the tiles until it is made invisible.
     */
    private void onInitView(Context context, MapView mapview) {
        TileView.OnTileViewListener listener = new TileViewInternalListener();
        mTileView = new TileView(context, mapview, listener);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT
                , ViewGroup.LayoutParams.FILL_PARENT);
        mapview.addView(mTileView, lp);

        mInitView = new View(context);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT
                , ViewGroup.LayoutParams.FILL_PARENT);
        // The opaque placeholder colour shows until onTileViewFirstDraw hides this view.
        mInitView.setBackgroundColor(0xfff4f4ee);
        mapview.addView(mInitView, lp2);

        mZoom = new ZoomControls(context);
        mapview.addView(mZoom);
        // The zoom controls start hidden. Their enabled state is kept in step with the scale by
        // updateZoomControl.
        mZoom.setVisibility(View.INVISIBLE);
        mZoom.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mController.zoomIn();
            }
        });
        mZoom.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mController.zoomOut();
            }
        });
    }

    public void onDestroy() {
        mTileView.onDestroy();
    }

	/**
	 * Forwards tile-view events: first draw reveals the map, scale changes refresh the zoom
	 * buttons, and updates relayout anchored children.
	 */
	private class TileViewInternalListener implements TileView.OnTileViewListener {
        @Override
        public void onTileViewFirstDraw() {
            mInitView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTileViewScaleChange() {
            updateZoomControl();
        }

        @Override
        public void onTileViewUpdate() {
            updateChildLayout();
        }

        @Override
        public void OnMapParamChange(int MapParamType) {
            if (mParamchange != null) {
                mParamchange.onMapParamChange(MapParamType);
            }
        }

        @Override
        public void onSaveMapBmp(Bitmap bitmap) {
            if (mCaptureMapListener != null) {
                mCaptureMapListener.onCaptureMap(bitmap);
            }
        }
    }

    /**
     * Scale and map type are always applied. A stored center with either coordinate exactly 0 is
     * treated as absent, so the tile view keeps its current center.
     */
    public void initSharedPreferences() {
        double[] dMapXY = new double[2];
        int mapLevel = MapSettingsShareData.GetMapCenter(dMapXY);
        int maptype = MapSettingsShareData.GetMapType();
        mTileView.getController().setMapScale(mapLevel , false);
        if (dMapXY[0] != 0 && dMapXY[1] != 0) {
            mTileView.getController().setMapCenter((float)(dMapXY[0]) ,(float)(dMapXY[1]), false);
        }
        mMapLayer.setMapType(maptype , false);
    }

    /**
     * Writes the same three values that initSharedPreferences reads back.
     */
    public void saveSharedPreferences() {
        PointF geo = mTileView.getController().getMapCenter();
        int scale = mTileView.getController().getMapScale();
        MapSettingsShareData.SetMapCenter(geo.x, geo.y, scale);
        int mapType = mMapLayer.getMapType();
        MapSettingsShareData.SetMapType(mapType);
    }

    //用于设置SDK在编辑模式下，预览图的样式
    public static void onDrawPre(MapView mapView, Canvas canvas){
        if (mapView.isInEditMode()) {
        int width  = mapView.getWidth();
        int height = mapView.getHeight();

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0 , 0, width, height, paint);

        paint.setTextSize(18);
        String string = mapView.getClass().getName();
        paint.setColor(0xff888888);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Computes a baseline that centers the text box vertically. With height 100, top -17 and
        // bottom 5, the text is 22 high, (100 - 22) / 2 = 39, and 39 - (-17) gives a baseline of
        // 56.
        int y = 0 + (height - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        canvas.drawText(string, width / 2.0F, y, paint);
        }
    }

    /**
     * Children are laid out in the map view's own coordinates, so each spans 0 to the view's width
     * (right - left) and height (bottom - top).
     */
    public void onLayoutMapView(MapView mapView,boolean changed, int left, int top, int right, int bottom){
        mInitView.layout(0, 0, right - left, bottom - top);

        mTileView.layout(0, 0, right - left, bottom - top);

        showCustomChildViews(mapView);

        mZoom.measure(mZoom.getWidth(), mZoom.getHeight());
        // Anchors the zoom controls at the bottom-right corner. For left 0, right 480 and a
        // measured width of 150, the left edge lands at 330.
        mZoom.layout(
                right - mZoom.getMeasuredWidth() - left,
                bottom - mZoom.getMeasuredHeight() - top,
                right, bottom);
    }

    /**
     * The scale listener is notified first. Zoom-out is then disabled at the minimum scale and
     * zoom-in at the maximum.
     */
    public void updateZoomControl(){
        if (mScaleListener != null) {
            mScaleListener.onScaleChange();
        }
        int nCurrent = mTileView.getController().getMapScale();
        int nMin = mTileView.getController().GetMapMinScale();
        int nMax = mTileView.getController().GetMapMaxScale();
        mZoom.setIsZoomOutEnabled(nCurrent > nMin);
        mZoom.setIsZoomInEnabled(nCurrent < nMax);
    }

    /**
     * Only visible extra children with MapView.LayoutParams are asked to relayout on map updates,
     * since their projected anchors move with the map.
     */
    public void updateChildLayout(){
        int n = mMapView.getChildCount();
        for (int i = 0 ; i < n ; i++){
            View v = mMapView.getChildAt(i);
            if (v != mTileView
                    && v != mZoom
                    && v.isShown()
                    && checkLayoutParams(v.getLayoutParams())){
                v.requestLayout();
            }
        }
    }

    //用于设置地图类型
    public MapLayer getMapLayer() {
        return mMapLayer;
    }

    public int getMapType() {
        return mMapLayer.getMapType();
    }

    public void setMapType(int mapType) {
        mMapLayer.setMapType(mapType, true);
        MapSettingsShareData.SetMapType(mapType);
    }
    //用于获取地图中心点
    public GeoPoint getMapCenter() {
        if (mTileView != null) {
            return GeoPointEx.PointF2GeoPoint(mTileView.getController().getMapCenter());
        }
        return null;
    }

    //用于获取地图纬度跨度
    public int getLatitudeSpan() {
        GeoProjection projection = (GeoProjection)mMapView.getProjection();
        GeoPoint rightBottom = projection.fromPixels(0, 0);
        GeoPoint leftBottom = projection.fromPixels(mMapView.getWidth(), mMapView.getHeight());
        return Math.abs(leftBottom.getLatitudeE6() - rightBottom.getLatitudeE6());
    }

    //用于获取地图经度跨度
    public int getLongitudeSpan() {
        GeoProjection projection = (GeoProjection)mMapView.getProjection();
        GeoPoint rightBottom = projection.fromPixels(0, 0);
        GeoPoint leftBottom = projection.fromPixels(mMapView.getWidth(), mMapView.getHeight());
        return Math.abs(leftBottom.getLongitudeE6() - rightBottom.getLongitudeE6());
    }

    //用于获取定位服务
    public LocationService getLocationService() {
        return mLocationService;
    }
    
    public void setMaxZoomLevel(int level) {
	}
	
	public void setMinZoomLevel(int level) {
	}
    
    //mapView 相关函数
    public void showCustomChildViews (MapView mapView){
        int childcount = mapView.getChildCount();
        for (int i = 0 ; i < childcount ; i++){
            View v = mapView.getChildAt(i);
            if (v != mTileView
                    && v != mZoom
                    && v.isShown()){
                showChildView(mapView,v,v.getLayoutParams());
            }
        }
    }

    public static boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return (layoutParams instanceof MapView.LayoutParams);
    }
    
    /**
     * Uses the map's measured size for a dimension unless the child's layout params ask for
     * WRAP_CONTENT, in which case the child's own measured size is used.
     */
    public void showChildView(MapView mapView, View child, ViewGroup.LayoutParams lp){
        int childWidthSpec = mapView.getMeasuredWidth();
        int childHeightSpec = mapView.getMeasuredHeight();
        child.measure(childWidthSpec, childHeightSpec);

        int childWidth;
        int childHeight;
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            childHeight = child.getMeasuredHeight();
        } else {
            childHeight = childHeightSpec;
        }
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            childWidth = child.getMeasuredWidth();
        } else {
            childWidth = childWidthSpec;
        }

        int x = 0;
        int y = 0;
        // Plain layout params leave the child at (0,0). MapView.LayoutParams add the x/y offset,
        // plus the projected point in mode 0.
        if (checkLayoutParams(lp)) {
            MapView.LayoutParams lpex = (MapView.LayoutParams) lp;

            x += lpex.x;
            y += lpex.y;
            // mode 0: the view is anchored to a geographic point
            if (lpex.mode == 0){
                if (lpex.point != null){
                    // toPixels turns the geographic anchor into screen pixels, which are added on
                    // top of the offset.
                    Point p = mProjection.toPixels(lpex.point, null);
                    x += p.x;
                    y += p.y;
                }
            }
            // alignment values follow android.view.Gravity
            switch (lpex.alignment) {
                case 5:
                    x -= childWidth;
                    break;
                case 80:
                    y -= childHeight;
                    break;
                case 1:
                    x -= childWidth / 2;
                    break;
                case 16:
                    y -= childHeight / 2;
                    break;
                case 17:
                    x -= childWidth / 2;
                    y -= childHeight / 2;
                    break;
                case 81:
                    x -= childWidth / 2;
                    y -= childHeight;
                    break;
            }
        }

        // Skipping an unchanged layout avoids redundant layout passes, since updateChildLayout can
        // run on every map update.
        if ((child.getLeft() == x) && (child.getTop() == y)
                && (child.getWidth() == childWidth)
                && (child.getHeight() == childHeight)){
            return;
        }
        child.layout(x, y, x + childWidth, y + childHeight);
    }
    
    public boolean isWebMercatorCRS(){
    	return AndroidJni.IsWebMercatorCRS();
    }
    
    /**
     * After the toggle, vector tile drawing is switched off under Web Mercator and on under the
     * other coordinate system.
     */
    public void toggleCoordinateSys() {
    	AndroidJni.ToggleCoordinateSys();
    	if(isWebMercatorCRS()){
    		setVectorDrawTile(false);
    	}else{
    		setVectorDrawTile(true);
    	}
    }
    
    public void setVectorDrawTile(boolean is){
    	AndroidJni.SetDrawTile(is);
    }
    
    public boolean getVectorDrawTile(){
    	return AndroidJni.GetDrawTile();
    }
}
