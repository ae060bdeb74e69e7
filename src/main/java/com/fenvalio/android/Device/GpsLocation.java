/*
 * Subscribes this object to the GPS and network providers present on the device and forwards every
 * LocationManager callback unchanged to one OnGpsLocationListener. enable() and disable() toggle
 * the subscription and the mEnabled flag that isEnabled() reports.
 */
package com.fenvalio.android.Device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位：从GPS和网络两个提供者取位置，交给OnGpsLocationListener。
 */
public class GpsLocation implements LocationListener {
	public interface OnGpsLocationListener {
		void onLocationEnableChange();

		void onLocationChanged(Location location);

		void onStatusChanged(String provider, int status, Bundle extras);

		void onProviderDisabled(String provider);

		void onProviderEnabled(String provider);
	}

	/**
	 * Updates come at most once per 1000 ms with no minimum distance, so any movement counts.
	 */
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	private LocationManager mManager;
	private OnGpsLocationListener mListener;
	private boolean mEnabled = false;

	public GpsLocation(Context context, OnGpsLocationListener listener) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
	}

	/**
	 * 开始定位，先交出最近一次已知位置；没有定位权限或没有可用的提供者时返回false。
	 */
	public boolean enable() {
		if (mEnabled) {
			return true;
		}
		// The system checks location permission on these calls, so a missing permission surfaces
		// as a SecurityException.
		try {
			Location last = null;
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (mManager.getAllProviders().contains(provider)) {
					// With no Looper given, updates are delivered on the calling thread's Looper,
					// so enable() must run on a thread that has one.
					mManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
					mEnabled = true;
					Location l = mManager.getLastKnownLocation(provider);
					// Keeps the newest last-known fix: a GPS fix at time 1000 loses to a network
					// fix at time 2000.
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				}
			}
			if (last != null) {
				onLocationChanged(last);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			// Undoes any provider that was registered before the exception, so the method returns
			// false.
			disable();
		}
		return mEnabled;
	}

	public void disable() {
		mManager.removeUpdates(this);
		mEnabled = false;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		mListener.onLocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		mListener.onStatusChanged(provider, status, extras);
	}

	@Override
	public void onProviderEnabled(String provider) {
		mListener.onProviderEnabled(provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		mListener.onProviderDisabled(provider);
	}
}
