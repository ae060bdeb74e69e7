/*
 * Plain bean with no logic; every field is null or 0 until set. It keeps distance and direction
 * separately for the nearest POI and the nearest address, and only a distance for the road.
 */
package com.fenvalio.android.maps;

/**
 * 逆地理编码的结果：完整地址，以及最近的兴趣点、道路和地址及其距离、方位。
 */
public class TGeoAddress {
	private String mFullName;
	private String mPoiName;
	private int mPoiDistance;
	private String mPoiDirection;
	private String mRoadName;
	private int mRoadDistance;
	private String mCity;
	private String mAddress;
	private int mAddrDistance;
	private String mAddrDirection;

	public String getFullName() { return mFullName; }
	public void setFullName(String fullName) { mFullName = fullName; }
	public String getPoiName() { return mPoiName; }
	public void setPoiName(String poiName) { mPoiName = poiName; }
	public int getPoiDistance() { return mPoiDistance; }
	public void setPoiDistance(int poiDistance) { mPoiDistance = poiDistance; }
	public String getPoiDirection() { return mPoiDirection; }
	public void setPoiDirection(String poiDirection) { mPoiDirection = poiDirection; }
	public String getRoadName() { return mRoadName; }
	public void setRoadName(String roadName) { mRoadName = roadName; }
	public int getRoadDistance() { return mRoadDistance; }
	public void setRoadDistance(int roadDistance) { mRoadDistance = roadDistance; }
	public String getCity() { return mCity; }
	public void setCity(String city) { mCity = city; }
	public String getAddress() { return mAddress; }
	public void setAddress(String address) { mAddress = address; }
	public int getAddrDistance() { return mAddrDistance; }
	public void setAddrDistance(int addrDistance) { mAddrDistance = addrDistance; }
	public String getAddrDirection() { return mAddrDirection; }
	public void setAddrDirection(String addrDirection) { mAddrDirection = addrDirection; }
}
