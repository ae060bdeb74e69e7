/*
 * Holds the map's view size, level, centre, rotation and label state, and sends each committed
 * change to the native engine through AndroidJni. Gesture previews sit beside the committed state:
 * SetMapOffset and SetZoomScale only move or scale the picture, and Project reads both through the
 * package getters when it converts between screen and geo coordinates. A pan is committed by
 * moveMapOffset, which clears the preview offset and turns the panned-to screen point into the new
 * centre. A Project must be bound through setProject first; without one, TestMapOffset accepts
 * every pan and moveMapOffset changes nothing.
 */
package com.fenvalio.maps.Map;

import android.graphics.PointF;

import com.fenvalio.maps.AndroidJni;

/**
 * 地图状态：视图大小、级别(1..18)、中心点(经度x, 纬度y, 度)、旋转角、俯视角、注记开关，以及手势过程中
 * 尚未提交的平移和缩放预览。每次改变都同步给地图引擎。
 */
public class Controller {
	private static final int MIN_SCALE = 1;
	private static final int MAX_SCALE = 18;
	/** 纬度超出此范围时墨卡托投影无定义 */
	private static final float MAX_LATITUDE = 85.05f;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mScale = 4;
	private float mCenterLon = 116.3975f;
	private float mCenterLat = 39.9087f;
	private float mRotate = 0;
	private float mLookDownAngle = 0;
	private boolean mRotateEnable = true;
	private boolean mShowLable = true;

	private float mOffsetX = 0;
	private float mOffsetY = 0;
	private int mZoomX = 0;
	private int mZoomY = 0;
	private float mZoomScale = 1;

	private Project mProject;

	/**
	 * The engine gets the default centre, level and rotation as soon as a controller exists,
	 * before any view size is known.
	 */
	public Controller() {
		AndroidJni.SetMapCenter(mCenterLon, mCenterLat);
		AndroidJni.SetMapScale(mScale);
		AndroidJni.SetMapRotate(mRotate);
	}

	void setProject(Project project) {
		mProject = project;
	}

	public void initSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getMapScale() {
		return mScale;
	}

	/**
	 * Out-of-range levels are clamped rather than rejected: 25 becomes 18 and 0 becomes 1.
	 */
	public void setMapScale(int scale, boolean animate) {
		if (scale < MIN_SCALE) {
			scale = MIN_SCALE;
		}
		if (scale > MAX_SCALE) {
			scale = MAX_SCALE;
		}
		mScale = scale;
		AndroidJni.SetMapScale(scale);
	}

	public int GetMapMaxScale() {
		return MAX_SCALE;
	}

	public int GetMapMinScale() {
		return MIN_SCALE;
	}

	public PointF getMapCenter() {
		return new PointF(mCenterLon, mCenterLat);
	}

	public void setMapCenter(float lon, float lat, boolean animate) {
		// Only latitude is clamped, to the Mercator limit; longitude is stored as given, so
		// callers such as moveMapOffset wrap it themselves.
		if (lat > MAX_LATITUDE) {
			lat = MAX_LATITUDE;
		}
		if (lat < -MAX_LATITUDE) {
			lat = -MAX_LATITUDE;
		}
		mCenterLon = lon;
		mCenterLat = lat;
		AndroidJni.SetMapCenter(lon, lat);
	}

	public float GetMapRotate() {
		return mRotate;
	}

	/**
	 * 关闭旋转后只允许回到正北(0度)。
	 */
	public void SetMapRotate(float angle, boolean animate) {
		// The check runs before the modulo, so while rotation is off 360 is refused even though it
		// would normalise to 0.
		if (!mRotateEnable && angle != 0) {
			return;
		}
		// Java's % keeps the sign, so -30 % 360 is -30 and the next step turns it into 330; 370
		// becomes 10.
		angle = angle % 360;
		if (angle < 0) {
			angle += 360;
		}
		mRotate = angle;
		AndroidJni.SetMapRotate(angle);
	}

	public void enableRotate(boolean enable) {
		mRotateEnable = enable;
	}

	public float GetMapLookDownAngle() {
		return mLookDownAngle;
	}

	public void SetMapLookDownAngle(float angle, boolean animate) {
		mLookDownAngle = angle;
	}

	public void SetShowLable(boolean show) {
		mShowLable = show;
	}

	public boolean GetShowLable() {
		return mShowLable;
	}

	/**
	 * 捏合过程中的缩放预览，以(cx, cy)为中心放大scale倍；1为无预览。
	 */
	public void SetZoomScale(int cx, int cy, float scale) {
		mZoomX = cx;
		mZoomY = cy;
		mZoomScale = scale;
		AndroidJni.SetZoomScale(cx, cy, scale);
	}

	float getZoomScale() {
		return mZoomScale;
	}

	int getZoomX() {
		return mZoomX;
	}

	int getZoomY() {
		return mZoomY;
	}

	float getOffsetX() {
		return mOffsetX;
	}

	float getOffsetY() {
		return mOffsetY;
	}

	/**
	 * 检查地图平移(dx, dy)像素后中心点是否仍在可显示的纬度范围内；不能平移时返回null。
	 */
	public PointF TestMapOffset(float dx, float dy) {
		// Without a bound Project nothing can be converted, so any offset is accepted.
		if (mProject == null) {
			return new PointF(dx, dy);
		}
		// Adding mOffsetX cancels the preview offset that screenToGeo subtracts, so with a zoom
		// preview of 1 the tested point is (width/2 - dx, height/2 - dy), the spot a committed pan
		// of (dx, dy) would bring to the centre.
		PointF center = mProject.screenToGeo(mWidth / 2f - dx + mOffsetX, mHeight / 2f - dy + mOffsetY);
		// A NaN latitude is refused the same way as one beyond ±85.05.
		if (Float.isNaN(center.y) || center.y > MAX_LATITUDE || center.y < -MAX_LATITUDE) {
			return null;
		}
		return new PointF(dx, dy);
	}

	/**
	 * 手势过程中的平移预览，只移动画面，不改变中心点。
	 */
	public void SetMapOffset(float x, float y, boolean preview) {
		mOffsetX = x;
		mOffsetY = y;
		AndroidJni.SetMapOffset(x, y);
	}

	/**
	 * 提交平移：中心点移到平移前位于屏幕(中心 - 偏移)处的地理位置，预览偏移清零。
	 */
	public void moveMapOffset(float x, float y, boolean animate) {
		// The preview offset must be zeroed before converting; otherwise screenToGeo would
		// subtract it from a point that already includes the whole pan.
		SetMapOffset(0, 0, false);
		if (mProject != null) {
			// Example on a 1080x1920 view: a drag of x = 100, y = 0 takes the geo point under
			// screen (440, 960), which the drag moved to the centre.
			PointF center = mProject.screenToGeo(mWidth / 2f - x, mHeight / 2f - y);
			float lon = center.x;
			// Longitude is wrapped into -180..180, so 190 becomes -170, because setMapCenter does
			// not wrap it.
			while (lon > 180) {
				lon -= 360;
			}
			while (lon < -180) {
				lon += 360;
			}
			setMapCenter(lon, center.y, animate);
		}
	}

	/**
	 * 引擎的缩放动画结束，级别停在newZoom。
	 */
	public void animateCallBack(int newZoom) {
		// Levels outside 1..18 reported by the engine are ignored rather than clamped.
		if (newZoom >= MIN_SCALE && newZoom <= MAX_SCALE) {
			setMapScale(newZoom, false);
		}
	}
}
