/*
 * Turns a list of points of interest into map items, one per POI, and serves them to the
 * ItemizedOverlay base through size and createItem. The POI list is kept alongside the items, so
 * an item's index also selects its PoiInfo through getPoiItem.
 */
package com.fenvalio.android.maps.overlayutil;

import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoisOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<PoiInfo> mPoiList;
	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	/**
	 * Static, so each new PoisOverlay replaces the marker that later setData calls on any instance
	 * attach to items.
	 */
	private static Drawable mDrawable;

	public PoisOverlay(Drawable marker) {
		super(mDrawable = boundCenterBottom(marker));
	}

	/**
	 * Each call replaces earlier items as well as mPoiList, so item indices match
	 * getPoiItem.
	 */
	public void setData(ArrayList<PoiInfo> data) {
		if (data == null)
			return;
		if (data.size() < 0)
			return;
		mGeoList.clear();
		for (int i = 0; i < data.size(); i++) {
			PoiInfo poi = data.get(i);
			String getBusLineName = "";
			int busLineCount = poi.mBusLine.size();
			if (busLineCount > 0)
				getBusLineName = ",经过该站的公交:";
			for (int j = 0; j < busLineCount; j++) {
				getBusLineName = getBusLineName + poi.mBusLine.get(j).getName() + ",";
			}
			getBusLineName = poi.mStrName + getBusLineName;
			OverlayItem item = new OverlayItem(poi.mPoint, getBusLineName,
					Integer.toString(i));
			item.setMarker(mDrawable);
			mGeoList.add(item);
		}
		mPoiList = data;
	}

	public ArrayList<PoiInfo> getAllPoi() {
		return mPoiList;
	}

	public PoiInfo getPoiItem(int paramInt) {
		return mPoiList.get(paramInt);
	}

	@Override
	public void populate() {
		super.populate();
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

}
