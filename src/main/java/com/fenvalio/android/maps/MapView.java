/*
 * A map widget that hosts the map inside a ViewGroup and forwards nearly all work to one
 * MapViewInternal, exposing its controller, projection, tile view and layer. Construction runs
 * onInit, which reads the API key from manifest meta-data and builds the internal object. In
 * layout-editor mode onInit skips this, leaving mInternal null, and only a preview is drawn. Most
 * setters change state on the tile view or its overlay collection and then call requestRender so
 * the change appears. Map center and zoom round-trip through a Bundle under the keys lat, lon and
 * zoom, and preferences are saved when the view leaves its window.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.LocationService;
import com.fenvalio.android.core.MapViewInternal;
import com.fenvalio.android.core.TileView;
import com.fenvalio.maps.Map.MapLayer;

import java.util.List;

/**
 * 天地图地图类
 */

public class MapView extends ViewGroup {

	/**
	 * Logo positions accepted by setLogoPos, which hands the value to the overlay collection.
	 */
	public static final int LOGO_NONE = 0;
	public static final int LOGO_LEFT_TOP = 1;
	public static final int LOGO_LEFT_BOTTOM = 2;
	public static final int LOGO_RIGHT_TOP = 3;
	public static final int LOGO_RIGHT_BOTTOM = 4;
	/**
	 * Passed to the MapViewInternal constructor in onInit.
	 */
	private final String SDK_VERSION = "tianditu android sdk 3.0";
	/**
	 * Stays null when onInit returns early in edit mode; getMapCenter, the span getters,
	 * invalidate and onDetachedFromWindow check for null, while the other members need a fully
	 * initialised view.
	 */
	private MapViewInternal mInternal;
	
	/**
	 * Empty until onInit reads the manifest, and it stays empty in edit mode or when readApiKey
	 * fails.
	 */
	private String API_KEY = "";
	
	/**
	 * Integer map-type codes passed through getMapType and setMapType; isSatellite and
	 * setSatellite switch only between IMG and VEC.
	 */
	public static class TMapType {
		/**
		 * map type unsupported exception
		 */
		public static final int MAP_TYPE_UNSUPPOTED = -1;

		/**
		 * tianditu image map type
		 */
		public static final int MAP_TYPE_IMG = 1;

		/**
		 * tianditu vector map type
		 */
		public static final int MAP_TYPE_VEC = 2;

		/**
		 * tianditu terrain map type
		 */
		public static final int MAP_TYPE_TERRAIN = 3;
	}
	
	public enum ReticleDrawMode {

	}

	public String getApiKey() {
		return API_KEY;
	}

	/**
	 * Any exception, such as an app with no meta-data bundle, yields "", and so does a bundle
	 * without the "com.fenvalio.apikey" entry.
	 */
	static String readApiKey(Context c)	{
		
		String key = "";
		try	{
			PackageManager p = c.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled in; without it the next line has
			// no bundle to read.
			ApplicationInfo ai = p.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			key = ai.metaData.getString("com.fenvalio.apikey", "");	
		}
		catch (Exception e){

		}
		
		return key;
	}
	
	public MapView(Context context, String apiKey) {
		super(context);
		onInit(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onInit(context);
	}

	private void onInit(Context context) {
		
		// In the layout editor no internal map is built; enabling drawing lets onDraw render the
		// preview through onDrawPre.
		if (isInEditMode()) {
			setWillNotDraw(false);
			return; 
		}
		API_KEY = readApiKey(context);
		
		// The internal object is constructed first, then bound to this view, and only then are its
		// shared preferences loaded.
		mInternal = new MapViewInternal(context, SDK_VERSION);
		mInternal.onInit(context, this);
		mInternal.initSharedPreferences();
	}

	public void onDestroy() {
		mInternal.onDestroy();
	}

	/**
	 * Getters like this return fields of mInternal, so they are meant for use after a
	 * non-edit-mode onInit.
	 */
	public MapController getController() {
		return mInternal.mController;
	}

	public Projection getProjection() {
		return mInternal.mProjection;
	}

	public MapViewRender getMapViewRender() {
		return mInternal.mMapViewRender;
	}

	public MapLayer getMapLayer() {
		return mInternal.mMapLayer;
	}

	TileView getTileView() {
		return mInternal.mTileView;
	}

	LocationService getLocationService() {
		return mInternal.mLocationService;
	}

	/**
	 * set listener that called after changed map scale
	 * 
	 * @param listener
	 */
	public void setScaleChangeListener(OnScaleChangeListener listener) {
		mInternal.mScaleListener = listener;
	}

	public void setParamChangeListener(OnMapParamChangeListener listener) {
		mInternal.mParamchange = listener;
	}

	/**
	 * set the overlays listener
	 * 
	 * @param listener
	 */
	public void setOverlayListener(OnOverlayListener listener) {
		mInternal.mTileView.getTileOverlays().setListener(listener);
	}

	/**
	 * set look down angle listener
	 * 
	 * @param listener
	 */
	public void setLookDownAngelListener(OnLookAngleChangeListener listener) {
		mInternal.mLookAngleListener = listener;
	}
	
	/**
	 * Reads the keys written by onSaveInstanceState; a missing key reads as 0. The center is
	 * restored only when both values are non-zero, so a point exactly on the equator or prime
	 * meridian keeps the current center.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState){
		int lat, lon;
		lat = savedInstanceState.getInt("lat");
		lon = savedInstanceState.getInt("lon");
		if(lat != 0 && lon != 0){
			getController().setCenter(new GeoPoint(lat, lon));
		}
		
		// Zoom is clamped to the controller's range: with min 3 and max 18, a missing key (0)
		// becomes 3 and a saved 20 becomes 18.
		int zoom = savedInstanceState.getInt("zoom");
		if(zoom < getMinZoomLevel()){
			zoom = getMinZoomLevel();
		}
		if(zoom > getMaxZoomLevel()){
			zoom = getMaxZoomLevel();
		}
		getController().setZoom(zoom);
	}
	
	public void onSaveInstanceState(Bundle outState){
		// Center comes back in microdegrees, matching the ints restored later.
		GeoPoint center = getMapCenter();
		outState.putInt("lat", center.getLatitudeE6());
		outState.putInt("lon", center.getLongitudeE6());
		
		int zoom = getZoomLevel();
		outState.putInt("zoom", zoom);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mInternal != null){
		   // Preferences are saved before the base class detaches, and only when a real map was
		   // built.
		   mInternal.saveSharedPreferences();
		}
		
		super.onDetachedFromWindow();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			MapViewInternal.onDrawPre(this, canvas);
		} else {
			super.onDraw(canvas);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Delegates the decision of which child params are accepted to the shared MapViewInternal
		// rule.
		return MapViewInternal.checkLayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {

		return super.generateDefaultLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Builds the map-specific params from XML, so inflated children start with mode 0
		// (MODE_MAP), a null point and zero offsets.
		return new LayoutParams(this.getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Converting generic params keeps only width and height, and the map-specific fields take
		// their defaults.
		return new LayoutParams(p);
	}

	/**
	 * Child placement data: the screen-offset constructor sets MODE_VIEW with x and y, while the
	 * GeoPoint constructors set MODE_MAP with the point plus an x, y offset; alignment uses
	 * Gravity bits.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public final static int MODE_MAP = 0;
		public final static int MODE_VIEW = 1;

		public int alignment = TOP_LEFT;
		public GeoPoint point = null;

		public int x = 0;
		public int y = 0;
		public int mode = 0;

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		/**
		 * The same value as Gravity.CENTER_VERTICAL.
		 */
		public static final int CENTER_VERTICAL = 0x10;
		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int TOP = Gravity.TOP;
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height, int vx, int vy, int alignment) {
			super(width, height);

			this.x = vx;
			this.y = vy;
			this.alignment = alignment;
			mode = MODE_VIEW;
		}

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			// Anchors the child to the point with zero pixel offset.
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int vx, int vy, int alignment) {
			super(width, height);

			this.point = point;
			x = vx;
			y = vy;
			this.alignment = alignment;
			mode = MODE_MAP;
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// No layout happens in edit mode because mInternal was never created.
		if (isInEditMode()) {
			return;
		}

		// Placement of every child, including map-anchored ones, is done by the internal object.
		mInternal.onLayoutMapView(this, changed, l, t, r, b);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	public GeoPoint getMapCenter() {
		if (mInternal != null) {
			return mInternal.getMapCenter();
		}
		return null;
	}

	/**
	 * return the lat span with the unit of microdegree
	 * 
	 * @return
	 */
	public int getLatitudeSpan() {
		if (mInternal != null) {
			return mInternal.getLatitudeSpan();
		}
		return 0;
	}

	/**
	 * return the lon span with the unit of microdegree
	 * 
	 * @return
	 */
	public int getLongitudeSpan() {
		if (mInternal != null) {
			return mInternal.getLongitudeSpan();
		}
		return 0;
	}

	/**
	 * get map rotation angle
	 */
	public float getMapRotation() {
		// Returns 0 when there is no tile view instead of querying its controller.
		if (mInternal.mTileView != null) {
			return mInternal.mTileView.getController().GetMapRotate();
		}
		return 0;

	}

	/**
	 * set map rotation angle
	 */
	public void setMapRotation(float value) {
		if (mInternal.mTileView != null) {
			mInternal.mTileView.getController().SetMapRotate(value, true);

		}
	}
	
	/**
	 * get LookDownAngle
	 */
	public float getLookDownAngle() {
		return mInternal.mTileView.getController().GetMapLookDownAngle();
	}

	/**
	 * set LookDownAngle 
	 */
	public void setLookDownAngle(float value) {
		// The old angle is read first so the listener receives both values; it fires only when the
		// angle actually changes, and the manual flag is always true here.
		float oldAngle = getLookDownAngle();
		if (mInternal.mTileView != null && oldAngle != value) {
			mInternal.mTileView.getController().SetMapLookDownAngle(value, true);
			if (mInternal.mLookAngleListener != null)	{
				mInternal.mLookAngleListener.onLookAngleChange(oldAngle, value, true);
			}
		}
	}
	
	/**
	 * get the max map scalel
	 * 
	 * @return
	 */
	public int getMaxZoomLevel() {
		// The controller calls zoom levels scales, so these getters read its min, max and current
		// scale values.
		return mInternal.mTileView.getController().GetMapMaxScale();
	}

	/**
	 * set the max map scale
	 * 
	 * @param value
	 */
	public void setMaxZoomLevel(int value) {
		mInternal.setMaxZoomLevel(value);
	}

	/**
	 * return the min map scale
	 * 
	 * @return
	 */
	public int getMinZoomLevel() {
		return mInternal.mTileView.getController().GetMapMinScale();
	}

	/**
	 * set the min map scale
	 * 
	 * @param value
	 */
	public void setMinZoomLevel(int value) {
		mInternal.setMinZoomLevel(value);
	}

	/**
	 * return the current map scale
	 * 
	 * @return
	 */
	public int getZoomLevel() {
		// Used by onSaveInstanceState to record the zoom.
		return mInternal.mTileView.getController().getMapScale();
	}

	/**
	 * show the built-in zoom controls, focusing them if requested
	 * 
	 * @param value
	 */
	public void displayZoomControls(boolean value) {
		setBuiltInZoomControls(true);
		if (value) {
			requestChildFocus(mInternal.mZoom, mInternal.mZoom);
		}
	}

	/**
	 * if enabled, the view has built int control
	 */
	public void setBuiltInZoomControls(boolean value) {
		// Hiding uses INVISIBLE, not GONE, so the control keeps its place; the early return skips
		// a render when visibility is already as requested.
		int visible = value ? View.VISIBLE : View.INVISIBLE;
		if (visible == mInternal.mZoom.getVisibility()) {
			return;
		}

		mInternal.mZoom.setVisibility(visible);
		mInternal.mTileView.requestRender();
	}

	/**
	 * return the current map scale control
	 * 
	 * @return
	 */
	@Deprecated
	public View getZoomControls() {
		return mInternal.mZoom;
	}

	/**
	 * set the draw mode that draw overlay when user zoomming the map
	 * 
	 * @param draw
	 */
	public void setDrawOverlayWhenZooming(boolean draw) {
		mInternal.mTileView.getTileOverlays().setDrawWhenZooming(draw);
	}

	/**
	 * return the overlays list instance
	 * 
	 * @return
	 */
	@Deprecated
	public final List<Overlay> getOverlays() {
		return mInternal.mTileView.getTileOverlays().getList();
	}

	/**
	 * add overlay to specified location
	 * 
	 * @param object
	 * @param index
	 */
	public final void addOverlay(Overlay object, int index) {
		// The overlay collection is given the tile view's lock, and a render is requested only
		// when add reports a change.
		if (mInternal.mTileView.getTileOverlays().add(mInternal.mTileView.getLock(), object, index)) {
			mInternal.mTileView.requestRender();
		}
	}

	/**
	 * add overlay
	 * 
	 * @param object
	 */
	public final void addOverlay(Overlay object) {
		if (mInternal.mTileView.getTileOverlays().add(mInternal.mTileView.getLock(), object)) {
			mInternal.mTileView.requestRender();
		}

	}

	/**
	 * remove overlay
	 * 
	 * @param object
	 */
	public final void removeOverlay(Overlay object) {
		// As with adding, a frame is requested only if something was actually removed.
		if (mInternal.mTileView.getTileOverlays().remove(mInternal.mTileView.getLock(), object)) {
			mInternal.mTileView.requestRender();
		}
	}

	public final void removeAllOverlay()	{
		if (mInternal.mTileView.getTileOverlays().removeAll(mInternal.mTileView.getLock()))	{
			mInternal.mTileView.requestRender();
		}
	}
	/**
	 * return the overlay index
	 * 
	 * @param object
	 * @return
	 */
	public final int getOverlayIndex(Overlay object) {
		return mInternal.mTileView.getTileOverlays().getIndex(object);
	}

	/**
	 * enable or disable double click event
	 * 
	 * @param value
	 */
	public void setDoubleTapEnable(boolean value) {
		mInternal.mTileView.setDoubleTapEnable(value);
	}

	public boolean getDoubleEnable() {
		return mInternal.mTileView.getDoubleEnable();
	}

	/**
	 * return the current map type
	 * 
	 * @return
	 */
	public int getMapType() {
		return mInternal.getMapType();
	}

	/**
	 * set current map type to target type
	 * 
	 * @param type
	 */
	public void setMapType(int type) {
		mInternal.setMapType(type);
	}
	
	/**
	 * return true if map type is satellite
	 * 
	 * @return
	 */
	public boolean isSatellite() {
		// A terrain map reports false here, the same as a vector map.
		return getMapType() == TMapType.MAP_TYPE_IMG;
	}

	/**
	 * 是否显示卫星地图
	 * 
	 * @param value
	 */
	public void setSatellite(boolean value) {
		// Passing false always selects the vector map, even when the current type is terrain.
		if (value) {
			setMapType(TMapType.MAP_TYPE_IMG);
		} else {
			setMapType(TMapType.MAP_TYPE_VEC);
		}
	}

	/**
	 * return true if the label is display
	 * 
	 * @return
	 */
	public boolean isPlaceNameShow() {
		return mInternal.mMapLayer.getNameTypeShow();
	}
	/**
	 * 是否显示地址标注
	 * 
	 * @param value
	 */
	public void setPlaceName(boolean value) {
		// Nothing changes and no redraw happens when the label setting already matches; invalidate
		// here requests a render.
		if (mInternal.mMapLayer.getNameTypeShow() != value) {
			mInternal.mMapLayer.setNameType(value);
			invalidate();
		}

	}

	/**
	 * 返回当前缓存路径
	 * @return 缓存路径
	 */
	public String getCachePath(){
		return mInternal.mTileView.getMapCachePath();
		
	}
	
	public boolean setCachePath(String path){

		return mInternal.mTileView.setMapCachePath(path);
		
	}
	
	/**
	 * 获取缓存大小
	 * @return 当前缓存大小
	 */
	public int getCacheSize(){

		return mInternal.mTileView.GetCacheSize();
	}
	
	public void removeCache(){	
		mInternal.mTileView.RemoveCache();
	}
	
	/** 设置logo的位置
	 *  LOGO_NONE\LOGO_LEFT_TOP\LOGO_LEFT_BOTTOM\LOGO_RIGHT_TOP\LOGO_RIGHT_BOTTOM:
	 */
	public void setLogoPos (int pos){
		// The logo position is stored on the overlay collection, and a render is then requested so
		// it shows.
		mInternal.mTileView.getTileOverlays().setLogoPos(pos);
		mInternal.mTileView.requestRender();
	}
	
	/** 设置指南针组件的是否显示
	 *  @param visible 是否显示
	 */
	public void setCompassVisible (boolean visible)	{
		mInternal.mTileView.getTileOverlays().setCompassVisible(visible);
		mInternal.mTileView.requestRender();
	}
	
	/** 设置地图是否可旋转
	 *  @param enables 是否可旋转
	 */
	public void enableRotate (boolean enables)	{
		mInternal.mTileView.getController().enableRotate(enables);
	}
	
	/** 地图截图
	 * @param layout: 将侦听器注册到mapview上面
	 */
	public void captureMap (OnCaptureMapLisentner layout)	{
		// The listener is stored before the save flag is set and a frame is requested, so it is in
		// place for the frame that produces the bitmap.
		mInternal.mCaptureMapListener = layout;
		mInternal.mTileView.SetSaveBmp();
		//强制刷新
		mInternal.mTileView.requestRender();
	}
	
	/** 配置SD卡状态变化--系统侦听
	 *@param enabled 启用标志
	 */
	public void changeSDCardStatus(boolean enabled) {
		mInternal.mTileView.changeSDCardStatus(enabled);
	}
	
	/** 配置wifi状态变化--系统侦听
	 *@param enabled 启用标志
	 */
	public void changeWifiStatus(boolean enabled){
		mInternal.mTileView.changeWifiStatus(enabled);
	}
	
	/** 预加载--未实现
	 */
	public void preLoad() {
	}
	
	/** 重画mapview
	 */
	@Override
	public void invalidate() {
		// Overrides the normal invalidation without calling super: a redraw goes through the tile
		// view's renderer instead, and it is a no-op before a real map exists.
		if(mInternal != null && mInternal.mTileView != null){
			mInternal.mTileView.requestRender();
		}
	}

	public interface OnCaptureMapLisentner {
		public void onCaptureMap(Bitmap snapshot);
	}
	

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	public boolean isWebMercatorCRS() {
		return mInternal.isWebMercatorCRS();
	}

	public void toggleCoordinateSys() {
		mInternal.toggleCoordinateSys();

	}
	
	public void setVectorDrawTile(boolean vector) {
		mInternal.setVectorDrawTile(vector);
	}

	public boolean getVectorDrawTile() {
		return mInternal.getVectorDrawTile();
	}

	public boolean isCustomTileService(){
		// A tile service counts as custom whenever the current URL differs from the original one.
		if(LoadServicesURL.getTileService().equals(LoadServicesURL.getTileServiceOrigin())){
			return false;
		}
		return true;
	}

	public void setCustomTileService(String url){
		// Setting a non-default URL also turns on vector tile drawing; restoring the original URL
		// leaves that setting as it was.
		LoadServicesURL.setTileService(url);
		if(isCustomTileService()){
			setVectorDrawTile(true);
		}
	}

	/**
	 * return true if the view can cover the center of the map
	 * 
	 * @return
	 */
	public boolean canCoverCenter() {
		return true;
	}
	
	public boolean isStreetView() {
		return false ;
	}

	
	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	public void setStreetView(boolean flag) {
	}

	public boolean isTraffic() {
		return false ;
	}
	
	public void setTraffic(boolean flag) {
	}
	
	/**
	 * Stored by setParamChangeListener on the internal object.
	 */
	public interface OnMapParamChangeListener {
		/**
		 * 地图参数改变侦听
		 * 
		 * @param type
		 */
		void onMapParamChange(int type);
	}

	public interface OnScaleChangeListener {
		void onScaleChange();
	}

	/**
	 * setLookDownAngle calls this with manual set to true.
	 */
	public interface OnLookAngleChangeListener {
		void onLookAngleChange(float oldValue, float newValue, boolean manual);
	}

	/**
	 * 覆盖物侦听器
	 */
	public interface OnOverlayListener {
		/**
		 * 为覆盖物添加侦听
		 * 
		 * @param object
		 */
		public abstract void onAddOverlay(Overlay object);

		/**
		 * 移除覆盖物侦听
		 * 
		 * @param object
		 */
		public abstract void onRemoveOverlay(Overlay object);

		/**
		 * 覆盖物长按事件
		 * 
		 * @param object
		 */
		public abstract void onTouchOverlayLongPress(Point point, Overlay object);

		/**
		 * 覆盖物抬起事件
		 * 
		 * @param object
		 */
		public abstract void onTouchOverlayUp(Point point, Overlay object);

		/**
		 * 获取覆盖物可见范围
		 * 
		 * @return
		 */
		public abstract Rect onOverlayVisibilityBound();
	}

}
