/*
 * Draws the device's position as a dot, with an accuracy disc, and a compass pointer on an OpenGL
 * map, using state held by the map's LocationService. Two inner listeners registered in the
 * constructor pass GPS and sensor callbacks to this overlay, which asks the MapView to redraw.
 * Location and compass redraws are both throttled by the shared timestamp mPrevSensorTime: at most
 * one per second for location and one per 100 ms for the compass. Tapping the dot centres the map
 * on it and turns on follow mode, and a runnable can be queued to run on the next fix.
 */
package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import com.fenvalio.android.Device.GpsLocation;
import com.fenvalio.android.core.LocationService;
import com.fenvalio.android.core.TileOverlays;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.Overlay.TextureOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class MyLocationOverlay extends Overlay {
	/**
	 * Minimum gaps, in milliseconds, between invalidations triggered by location and by compass
	 * events. Both are compared against mPrevSensorTime.
	 */
	private static final int REFRESH_LOCATION_TIME = 1000;
	private static final int REFRESH_ORIENTATION_TIME = 100;

	private MapView mMapView;
	private LocationService mLocationService;
	private UtilTextureDrawable mOrientation;
	private UtilTextureDrawable mTextureDot;
	private OnMyGpsLocationListener mGpsListener;
	private OnMyDeviceSensorListener mDeviceListener;
	private Runnable mRunnable;
	/**
	 * Accuracy and point from the previous listener-driven update. They are compared against new
	 * values to decide whether a redraw is needed.
	 */
	private float mAccuracyPre = 0;
	private GeoPoint mLocationPre;
	private long mPrevSensorTime = 0;
	/**
	 * Set once in onRemoved. It stops further refreshes and location handling after the overlay
	 * leaves the map.
	 */
	private boolean mRemoved = false;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mTextureDot = new UtilTextureDrawable(context, "icon_my.png",
				UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mOrientation = new UtilTextureDrawable(context,
				"icon_orientation_pointer.png", UtilTextureBase.BoundType.BOUND_TYPE_CENTER);

		mLocationService = mMapView.getLocationService();
		// GPS
		mGpsListener = new OnMyGpsLocationListener();
		mLocationService.addGpsLocationListener(mGpsListener);
		// 陀螺仪/指南针
		mDeviceListener = new OnMyDeviceSensorListener();
		mLocationService.addOrientationLocationListener(mDeviceListener);
	}

	@Override
	public void onRemoved() {
		mRemoved = true;
		mTextureDot.Release();
		super.onRemoved();
	}

	@Override
	public boolean draw(GL10 gl, MapView view, boolean shadow, long when) {
		// Only the non-shadow pass draws anything.
		if (shadow) {
			return false;
		}
		if (mLocationService.isMyLocationEnable()) {
			drawMyLocation(gl, view, mLocationService.getLocation(),
					mLocationService.getLocationPoint(), when);
		}
		if (mLocationService.isOrientationEnabled()) {
			drawCompass(gl, mLocationService.getOrientation());
		}
		return true;
	}

	protected void drawMyLocation(GL10 gl, MapView view, Location lastFix,
			GeoPoint myLocation, long when) {
		// The position is read again from the service, so drawing uses its current point rather
		// than the arguments passed in.
		GeoPoint point = mLocationService.getLocationPoint();
		if (point == null)
			return;
		Point screenPts = view.getProjection().toPixels(point, null);
		if (mLocationService.hasAccuracy()) {
			float radius = getAccuracy();
			// The accuracy radius arrives in meters and is converted to pixels at the current zoom
			// before the filled disc is drawn around the dot.
			radius = view.getProjection().metersToEquatorPixels(radius);
			AndroidJni.OpenglFillRound(screenPts.x, screenPts.y, (int) radius, 0, 360, 137, 170, 213, 77);
		}
		mTextureDot.DrawTexture(gl, screenPts, 0.0f);
	}

	protected void drawCompass(GL10 gl, float bearing) {
		TileOverlays tileOverlays = mMapView.getTileView().getTileOverlays();
		Rect rect = tileOverlays.getOverlayRect();
		int margin = tileOverlays.getOverlayMargin();
		TextureOverlay logo = tileOverlays
				.getDefaultOverlay(TileOverlays.DefaultOverlayID.Logo);
		// The compass is anchored at the top-right corner of the overlay rect, so its centre sits
		// half its size to the left and half below. For example, right=1000, top=20 and size 40
		// give a centre of (980, 40).
		int orientation_left = rect.right;
		int orientation_top = rect.top;
		// logo position 3: place the compass below the logo
		if (tileOverlays.getLogoPos() == 3) {
			orientation_top += margin + logo.getHeight();
		}
		int size = mOrientation.getWidth() > mOrientation.getHeight() ? mOrientation
				.getWidth() : mOrientation.getHeight();
		Point point = new Point(orientation_left - size / 2, orientation_top + size / 2);
		// The map's rotation is added to the bearing so the pointer turns together with the
		// rotated map.
		float angle = bearing + mMapView.getMapRotation();
		mOrientation.DrawTexture(gl, point, angle);
	}

	private void onRefreshLocation() {
		// A location refresh is skipped when the dot would fall outside the view, because a redraw
		// would change nothing visible.
		if (mRemoved || !hitTest()) {
			return;
		}
		long now = System.currentTimeMillis();
		// Throttle: if the last invalidation was at 5000 ms, an event at 5800 is dropped and one
		// at 6100 redraws. Resetting mPrevSensorTime to 0 lets the next call through at once.
		if (now - mPrevSensorTime > REFRESH_LOCATION_TIME) {
			mPrevSensorTime = now;
			mMapView.invalidate();
		}
	}

	private void onRefreshCompass() {
		if (mRemoved) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - mPrevSensorTime > REFRESH_ORIENTATION_TIME) {
			mPrevSensorTime = now;
			mMapView.invalidate();
		}
	}

	public boolean enableCompass() {
		if (mLocationService.enableOrientationSensor()) {
			// The timestamp is reset so the compass appears on the very next refresh.
			mPrevSensorTime = 0;
			onRefreshCompass();
			return true;
		} else {
			return false;
		}
	}

	public void disableCompass() {
		mLocationService.disableOrientationSensor();
		mPrevSensorTime = 0;
		onRefreshCompass();
	}

	public boolean isCompassEnabled() {
		return mLocationService.isOrientationEnabled();
	}

	public float getOrientation() {
		return mLocationService.getOrientation();
	}

	public void onSensorChanged(SensorEvent event) {
		onRefreshCompass();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		onRefreshCompass();
	}

	public boolean enableMyLocation() {
		return mLocationService.enableMyLocation();
	}

	public void disableMyLocation() {
		mLocationService.disableMyLocation();
	}

	public boolean isMyLocationEnabled() {
		return mLocationService.isMyLocationEnable();
	}

	public Location getLastFix() {
		return mLocationService.getLocation();
	}

	public GeoPoint getMyLocation() {
		return mLocationService.getLocationPoint();
	}

	public float getAccuracy() {
		return mLocationService.getAccuracy();
	}

	public void setGpsFollow(boolean bFollow) {
		mLocationService.setFollowFlag(bFollow);
		if (bFollow) {
			GeoPoint point = mLocationService.getLocationPoint();
			mMapView.getController().animateTo(point);
		}
	}

	/**
	 * Called directly, with mDefaultChange false, this only hands the location to the service.
	 * Called through the GPS listener, it decides whether the map must move or redraw.
	 */
	public void onLocationChanged(Location location) {
		if (!mGpsListener.mDefaultChange) {
			mLocationService.setLocationChange(location);
			return;
		}
		GeoPoint point = mLocationService.getLocationPoint();
		boolean bRefresh = false;
		float accu = mLocationService.getAccuracy();
		// A redraw is needed only when the accuracy or the point differs from the previous
		// listener-driven update.
		if (accu != mAccuracyPre) {
			bRefresh = true;
		}
		if (point != null && !point.equals(mLocationPre)) {
			bRefresh = true;
		}
		mLocationPre = point;
		mAccuracyPre = accu;

		// In follow mode the map animates to the point, and that movement takes the place of a
		// separate refresh.
		if (mLocationService.getFollowFlag()) {
			mMapView.getController().animateTo(point);
		} else if (bRefresh == true) {
			onRefreshLocation();
		}
		// A runnable queued by runOnFirstFix runs once, on the next listener-driven location
		// update, and is then cleared.
		if (mRunnable != null) {
			mRunnable.run();
			mRunnable = null;
		}
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		onRefreshLocation();
	}

	public void onProviderDisabled(String provider) {
		mPrevSensorTime = 0;
		onRefreshLocation();
	}

	public void onProviderEnabled(String provider) {
		mPrevSensorTime = 0;
		onRefreshLocation();
	}

	private boolean hitTest() {
		GeoPoint point = getMyLocation();
		if (point == null)
			return false;

		Point pt = mMapView.getProjection().toPixels(point, null);
		// hit test
		Rect rect = mTextureDot.getBound(pt);
		Rect rect2 = new Rect(0, 0, mMapView.getWidth(), mMapView.getHeight());
		if (!rect2.intersect(rect)) {
			return false;
		}
		return true;
	}

	private boolean isTap(GeoPoint p, MapView mapView) {
		GeoPoint point = getMyLocation();
		if (point == null)
			return false;

		Point tapPoint = mapView.getProjection().toPixels(p, null);
		Point myPoint = mapView.getProjection().toPixels(point, null);
		if (mTextureDot != null) {
			return mTextureDot.isTap(myPoint, tapPoint);
		}
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (isTap(point, mapView)) {
			mapView.getController().animateTo(getMyLocation());
			setGpsFollow(true);
			return true;
		}
		return super.onTap(point, mapView);
	}

	/**
	 * Runs the runnable now and returns true only when a fix already exists and the runnable is
	 * non-null. Otherwise it stores the argument, even null, which replaces any pending runnable,
	 * and returns false.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (getLastFix() != null) {
			if (runnable != null) {
				runnable.run();
				return true;
			}
		}
		mRunnable = runnable;
		return false;
	}

	protected boolean dispatchTap() {
		return false;
	}

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
		return false;
	}

	private class OnMyGpsLocationListener implements GpsLocation.OnGpsLocationListener {
		/**
		 * True only while a listener callback is forwarding into the outer class. This is how
		 * onLocationChanged tells listener calls from direct ones.
		 */
		boolean mDefaultChange = false;

		@Override
		public void onLocationEnableChange() {
			onRefreshLocation();
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mRemoved) {
				return;
			}
			// The flag is raised around the call and lowered afterwards, so only this call path
			// takes the full refresh logic.
			mDefaultChange = true;
			MyLocationOverlay.this.onLocationChanged(location);
			mDefaultChange = false;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			MyLocationOverlay.this.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderDisabled(String provider) {
			mDefaultChange = true;
			MyLocationOverlay.this.onProviderDisabled(provider);
			mDefaultChange = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
			mDefaultChange = true;
			MyLocationOverlay.this.onProviderEnabled(provider);
			mDefaultChange = false;
		}
	}

	/**
	 * Forwards sensor callbacks, and through them compass refreshes, to the overlay.
	 */
	private class OnMyDeviceSensorListener implements SensorEventListener {
		public void onSensorChanged(SensorEvent event) {
			MyLocationOverlay.this.onSensorChanged(event);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			MyLocationOverlay.this.onAccuracyChanged(sensor, accuracy);
		}
	}
}
