/*
 * Immutable-in-practice map coordinate stored as two integers in millionths of a degree. Two
 * points are equal only when both integers match, and the hash comes from the "lon,lat" text of
 * toString, so equal points always hash alike.
 */
package com.fenvalio.android.maps;

public class GeoPoint
{
	private int mLat;
	private int mLon;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		mLat = latitudeE6;
		mLon = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return mLat;
	}

	public int getLongitudeE6()
	{
		return mLon;
	}
	@Override
	public boolean equals(Object obj) {
              if (obj == null) {
	            return false;
	        }
	        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
	        // GeoPoint even with the same coordinates.
	        if (obj.getClass() != this.getClass()) {
	            return false;
	        }
	        GeoPoint tempPoint = (GeoPoint) obj;
	        if (tempPoint.mLat == this.mLat && tempPoint.mLon == this.mLon) {
	            return true;
	        }
	        else {
	            return false;
	        }
	}
	@Override
	public int hashCode() {
        return this.toString().hashCode();
    }
	
	@Override
	public String toString() {
			return (new StringBuilder(String.valueOf(mLon))).append(",")
					.append(mLat).toString();
	}
	
	String toDoubleString()
	{
		// Divides each value by one million and puts longitude first: lon 116397000 and lat
		// 39908000 give "116.397,39.908".
		return (new StringBuilder(String.valueOf(Double.toString(((double)mLon) / 1E06)))).append(",")
				.append(Double.toString(((double)mLat) / 1E06)).toString();
	}
}
