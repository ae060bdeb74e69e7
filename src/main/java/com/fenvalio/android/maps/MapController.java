/*
 * Forwards app requests to the engine controller reached through MapView's TileView. It converts
 * GeoPoint micro-degrees to degrees and invalidates the view after each change; zoom changes also
 * refresh the zoom controls.
 */
package com.fenvalio.android.maps;

import android.graphics.Point;

import com.fenvalio.maps.Map.Controller;

/**
 * 应用控制地图的入口：中心点、级别、放大缩小。点为null时(例如还没有定位结果)不做任何事。
 */
public class MapController {
	private MapView mMapView;

	public MapController(MapView mapView) {
		mMapView = mapView;
	}

	private Controller getController() {
		return mMapView.getTileView().getController();
	}

	public void setCenter(GeoPoint point) {
		if (point == null) {
			return;
		}
		// Longitude goes first; for example, latitudeE6 39900000 becomes 39.9. animateTo makes the
		// same call with true instead of false.
		getController().setMapCenter(point.getLongitudeE6() / 1E6f, point.getLatitudeE6() / 1E6f, false);
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		if (point == null) {
			return;
		}
		getController().setMapCenter(point.getLongitudeE6() / 1E6f, point.getLatitudeE6() / 1E6f, true);
		mMapView.invalidate();
	}

	public void setZoom(int zoom) {
		getController().setMapScale(zoom, false);
		mMapView.getTileView().updateZoomControl();
		mMapView.invalidate();
	}

	public void zoomIn() {
		setZoom(getController().getMapScale() + 1);
	}

	public void zoomOut() {
		setZoom(getController().getMapScale() - 1);
	}

	/**
	 * 放大一级，并保持屏幕(x, y)处的地点不动。
	 */
	public void zoomInFixing(int x, int y) {
		Projection projection = mMapView.getProjection();
		// The place under (x, y) is read before zooming and projected again afterwards.
		GeoPoint fixed = projection.fromPixels(x, y);
		getController().setMapScale(getController().getMapScale() + 1, false);
		Point moved = projection.toPixels(fixed, null);
		// The center moves by that place's drift. If (100, 200) lands at (130, 260) after zooming
		// in a 480x800 view, the new center is the point now at (270, 460), which brings the place
		// back under (x, y).
		GeoPoint center = projection.fromPixels(mMapView.getWidth() / 2 + moved.x - x, mMapView.getHeight() / 2 + moved.y - y);
		setCenter(center);
		mMapView.getTileView().updateZoomControl();
	}
}
