/*
 * Converts between geographic degrees and screen pixels using the Controller's level, centre,
 * rotation, view size and gesture previews, and also measures great-circle distances.
 * setController must be called before any screen conversion, because worldSize and both
 * conversions read the controller. geoToScreen applies the projection, then rotation, then the
 * zoom preview, then the pan preview. screenToGeo undoes these steps in reverse order, and keeping
 * the two exact inverses is what lets Controller turn a panned screen point back into a centre.
 */
package com.fenvalio.maps.Map;

import android.graphics.PointF;

import com.fenvalio.maps.AndroidJni;

/**
 * 坐标计算：两点间的大地距离，以及地理坐标(经度, 纬度)与屏幕像素之间的换算。
 * 级别z下整个世界宽256*2^z像素；Web墨卡托下 y = (1 - ln(tanφ + secφ)/π)/2 * 世界宽，经纬度坐标系下
 * y = (90 - 纬度)/360 * 世界宽。屏幕坐标以视图中心对准地图中心，再绕视图中心旋转地图角度，
 * 再加上手势预览的缩放和平移。
 */
public class Project {
	/** 地球平均半径(米)，用于球面距离 */
	private static final double EARTH_MEAN_RADIUS = 6371008.8;
	/** WGS84赤道半径(米)，墨卡托投影的基准 */
	private static final double EARTH_EQUATOR_RADIUS = 6378137.0;

	private Controller mController;

	/**
	 * 地图视图建好后绑定其状态，屏幕换算才可用。
	 */
	public void setController(Controller controller) {
		mController = controller;
		controller.setProject(this);
	}

	/**
	 * 两点间的大圆距离(米)，按haversine公式计算。
	 */
	public float getDistanceMeters(float lon1, float lat1, float lon2, float lat2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1;
		double dLambda = Math.toRadians((double) lon2 - lon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		// c is the central angle in radians; two equator points 1° apart give c ≈ 0.017453 and
		// about 111,195 m.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_MEAN_RADIUS * c);
	}

	private double worldSize() {
		// At level 4 the world is 256 × 16 = 4096 pixels wide; at the top level, 18, the shift
		// gives 262144, well within int range.
		return 256.0 * (1 << mController.getMapScale());
	}

	private double worldX(double lon, double world) {
		// Longitude maps linearly: -180 goes to 0 and 0 to half the world, so 1° at level 4 is
		// about 11.4 pixels.
		return (lon + 180) / 360 * world;
	}

	private double worldY(double lat, double world) {
		if (AndroidJni.IsWebMercatorCRS()) {
			double phi = Math.toRadians(lat);
			// The equator lands at half the world width and y shrinks towards the north, so north
			// is up on screen.
			return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * world;
		}
		// Latitude 0 maps to a quarter of the world width, and the poles map to 0 and to half of
		// it.
		return (90 - lat) / 360 * world;
	}

	private double latitude(double y, double world) {
		if (AndroidJni.IsWebMercatorCRS()) {
			// This inverts the Mercator formula in worldY: n is the Mercator y in radians, and
			// atan(sinh(n)) gives back the latitude.
			double n = Math.PI * (1 - 2 * y / world);
			return Math.toDegrees(Math.atan(Math.sinh(n)));
		}
		return 90 - y / world * 360;
	}

	/**
	 * 地理坐标(度)到屏幕像素。
	 */
	public PointF geoToScreen(double lon, double lat) {
		Controller c = mController;
		double world = worldSize();
		PointF center = c.getMapCenter();
		double hw = c.getWidth() / 2.0;
		double hh = c.getHeight() / 2.0;
		double dx = worldX(lon, world) - worldX(center.x, world);
		double dy = worldY(lat, world) - worldY(center.y, world);
		double angle = Math.toRadians(c.GetMapRotate());
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		// The offset from the centre, in world pixels, is rotated by the map angle about the view
		// centre.
		double sx = hw + dx * cos - dy * sin;
		double sy = hh + dx * sin + dy * cos;
		double k = c.getZoomScale();
		// The zoom preview scales about (zoomX, zoomY) by k and the pan preview is added last;
		// with k = 1 and no offset the point is unchanged.
		sx = c.getZoomX() + (sx - c.getZoomX()) * k + c.getOffsetX();
		sy = c.getZoomY() + (sy - c.getZoomY()) * k + c.getOffsetY();
		return new PointF((float) sx, (float) sy);
	}

	/**
	 * 屏幕像素到地理坐标，x为经度，y为纬度(度)。
	 */
	public PointF screenToGeo(float x, float y) {
		Controller c = mController;
		double world = worldSize();
		PointF center = c.getMapCenter();
		double hw = c.getWidth() / 2.0;
		double hh = c.getHeight() / 2.0;
		double k = c.getZoomScale();
		// The pan preview is undone first, then the zoom preview, the reverse of geoToScreen.
		double sx = (x - c.getOffsetX() - c.getZoomX()) / k + c.getZoomX();
		double sy = (y - c.getOffsetY() - c.getZoomY()) / k + c.getZoomY();
		double angle = Math.toRadians(c.GetMapRotate());
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double ux = sx - hw;
		double uy = sy - hh;
		// The inverse rotation is the transpose of the one in geoToScreen.
		double dx = ux * cos + uy * sin;
		double dy = -ux * sin + uy * cos;
		double wx = worldX(center.x, world) + dx;
		double wy = worldY(center.y, world) + dy;
		return new PointF((float) (wx / world * 360 - 180), (float) latitude(wy, world));
	}

	/**
	 * 赤道上meters米在当前级别下的像素长度。
	 */
	public float metersToEquatorPixels(float meters) {
		// World pixels are divided by the equator's circumference, about 40,075,017 m, so at level
		// 4, 1000 m is about 0.102 pixels.
		return (float) (meters * worldSize() / (2 * Math.PI * EARTH_EQUATOR_RADIUS));
	}
}
