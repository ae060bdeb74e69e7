/*
 * Draws a list of items built by a subclass, each at its geographic point with its own marker or
 * the shared default one. The subclass reports a count and builds items by index. draw uses only
 * the list captured by the last populate, so populate must run after the data changes.
 */
package com.fenvalio.android.maps;

import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.renderoption.DrawableOption;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 一组图标项的覆盖物。子类给出项数(size)和每一项(createItem)，populate之后按项绘制。
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mDefaultMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();
	private DrawableOption mOption = new DrawableOption();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * 以图标底边中点为原点设置图标边界。
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		if (drawable != null) {
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			// Example: a 21x31 icon gets bounds (-10,-31)-(11,0), which puts the bottom center at
			// the origin; with an odd width the extra pixel goes to the right.
			drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return drawable;
	}

	public abstract int size();

	protected abstract Item createItem(int i);

	/**
	 * 重新取一遍所有项，数据改变后调用。
	 */
	public void populate() {
		ArrayList<Item> items = new ArrayList<Item>();
		int n = size();
		for (int i = 0; i < n; i++) {
			// Null items are dropped, so the list can be shorter than size().
			Item item = createItem(i);
			if (item != null) {
				items.add(item);
			}
		}
		// The new list replaces the old one whole and is never edited in place.
		mItems = items;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing.
		if (shadow) {
			return;
		}
		MapViewRender render = mapView.getMapViewRender();
		for (Item item : mItems) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
			render.drawDrawable(gl, mOption, marker, item.getPoint());
		}
	}
}
