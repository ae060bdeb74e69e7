/*
 * Sits between the map and both GpsLocation and the orientation sensor. Fixes arrive through the
 * anonymous listener, are stored by setLocationChange and are passed to every registered location
 * listener. Sensor readings are stored as the current heading and passed to every sensor listener.
 * Enabling or disabling location sends onLocationEnableChange only when the state actually
 * changes, and the follow flag is only stored here for callers to read.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;

import com.fenvalio.android.Device.GpsLocation;
import com.fenvalio.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * 地图的定位服务：当前位置、精度、方向传感器读数和是否跟随定位，并把变化分发给登记的监听者。
 */
public class LocationService {
	private GpsLocation mGps;
	private SensorManager mSensorManager;
	/**
	 * Listeners are kept in registration order, without duplicates.
	 */
	private ArrayList<GpsLocation.OnGpsLocationListener> mGpsListeners = new ArrayList<GpsLocation.OnGpsLocationListener>();
	private ArrayList<SensorEventListener> mSensorListeners = new ArrayList<SensorEventListener>();
	private Location mLocation;
	private float mOrientation = 0;
	private boolean mOrientationEnabled = false;
	private boolean mFollow = false;

	private SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0] of the orientation sensor is the azimuth in degrees.
			mOrientation = event.values[0];
			// Loops over the live list, so a listener must not register another from inside this
			// callback.
			for (SensorEventListener l : mSensorListeners) {
				l.onSensorChanged(event);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			for (SensorEventListener l : mSensorListeners) {
				l.onAccuracyChanged(sensor, accuracy);
			}
		}
	};

	public LocationService(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mGps = new GpsLocation(context, new GpsLocation.OnGpsLocationListener() {
			@Override
			public void onLocationEnableChange() {
				for (GpsLocation.OnGpsLocationListener l : mGpsListeners) {
					l.onLocationEnableChange();
				}
			}

			@Override
			public void onLocationChanged(Location location) {
				setLocationChange(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				for (GpsLocation.OnGpsLocationListener l : mGpsListeners) {
					l.onStatusChanged(provider, status, extras);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
				for (GpsLocation.OnGpsLocationListener l : mGpsListeners) {
					l.onProviderDisabled(provider);
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
				for (GpsLocation.OnGpsLocationListener l : mGpsListeners) {
					l.onProviderEnabled(provider);
				}
			}
		});
	}

	public void addGpsLocationListener(GpsLocation.OnGpsLocationListener listener) {
		if (!mGpsListeners.contains(listener)) {
			mGpsListeners.add(listener);
		}
	}

	public void addOrientationLocationListener(SensorEventListener listener) {
		if (!mSensorListeners.contains(listener)) {
			mSensorListeners.add(listener);
		}
	}

	public boolean enableMyLocation() {
		boolean was = mGps.isEnabled();
		// GpsLocation.enable delivers the newest last-known fix synchronously, so location
		// listeners receive it before the enable-change notice below.
		boolean enabled = mGps.enable();
		// Example: was is false and enable returns true, so listeners are told. A repeat call
		// returns true without notifying.
		if (was != enabled) {
			notifyEnableChange();
		}
		return enabled;
	}

	public void disableMyLocation() {
		if (mGps.isEnabled()) {
			mGps.disable();
			notifyEnableChange();
		}
	}

	private void notifyEnableChange() {
		for (GpsLocation.OnGpsLocationListener l : mGpsListeners) {
			l.onLocationEnableChange();
		}
	}

	public boolean isMyLocationEnable() {
		return mGps.isEnabled();
	}

	public Location getLocation() {
		return mLocation;
	}

	/**
	 * 当前位置(微度)，还没有定位结果时为null。
	 */
	public GeoPoint getLocationPoint() {
		if (mLocation == null) {
			return null;
		}
		// The int cast truncates toward zero, so 39.9999999 degrees becomes 39999999 microdegrees,
		// unlike GeoProjection's rounding.
		return new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
	}

	public boolean hasAccuracy() {
		return mLocation != null && mLocation.hasAccuracy();
	}

	public float getAccuracy() {
		// Returns 0 when there is no fix or the fix carries no accuracy.
		return hasAccuracy() ? mLocation.getAccuracy() : 0;
	}

	/**
	 * 记下新位置并通知所有定位监听者。
	 */
	public void setLocationChange(Location location) {
		mLocation = location;
		// Iterates over a copy so a listener can register another during the callback.
		for (GpsLocation.OnGpsLocationListener l : new ArrayList<GpsLocation.OnGpsLocationListener>(mGpsListeners)) {
			l.onLocationChanged(location);
		}
	}

	@SuppressWarnings("deprecation")
	public boolean enableOrientationSensor() {
		if (!mOrientationEnabled && mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor != null) {
				// Stays false if registration fails, so a later call tries again.
				mOrientationEnabled = mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
		return mOrientationEnabled;
	}

	public void disableOrientationSensor() {
		if (mOrientationEnabled) {
			// Unregisters this listener from every sensor it was on, and the only one is the
			// orientation sensor.
			mSensorManager.unregisterListener(mSensorListener);
			mOrientationEnabled = false;
		}
	}

	public boolean isOrientationEnabled() {
		return mOrientationEnabled;
	}

	/**
	 * 设备朝向，正北为0度，顺时针。
	 */
	public float getOrientation() {
		return mOrientation;
	}

	public void setFollowFlag(boolean follow) {
		mFollow = follow;
	}

	public boolean getFollowFlag() {
		return mFollow;
	}
}
