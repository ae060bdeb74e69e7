/*
 * Draws patrol data on a map and centers the view, either through the native MapView controller or
 * by calling a canvasPoint function inside a WebView page. Coordinates arrive in degrees and are
 * turned into integer micro-degrees for GeoPoint (degrees times 1E6, truncated), then back into
 * degrees for the script call. All the centering routines share one scheme: scan the micro-degree
 * lists for the smallest and largest latitude and longitude, take the midpoint of that bounding
 * box, and for MapView also pick a zoom from getZoom based on the box size. The trajectory drawers
 * center the view first and then add polyline or marker overlays, and calDistance hands distance
 * work to the map library's projection.
 */
package com.brarilin.glt.util;

import android.content.Context;
import android.graphics.Color;

import com.brarilin.glt.R;
import com.brarilin.glt.network.bean.patrol.PatrollingTasksinif;
import com.brarilin.glt.network.bean.patrol.RecorddetailsBean;
import com.tencent.smtt.sdk.WebView;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.overlay.MarkerOverlay;
import com.fenvalio.android.maps.overlay.PolygonOverlay;
import com.fenvalio.android.maps.overlay.PolylineOverlay;
import com.fenvalio.android.maps.renderoption.LineOption;
import com.fenvalio.android.maps.renderoption.PlaneOption;
import com.fenvalio.maps.Map.Project;

import java.util.ArrayList;
import java.util.List;

public class MulchUtil {

    /**
     * 添加林区马克
     */
    public static void addWoodlandMulch(Context context, MapView mapView, int number,
                                        List<PatrollingTasksinif> patrollingTasks, MarkerOverlay.OnMarkerClickListener listener) {
        List<Overlay> OverlayList = new ArrayList<>();
        // A null or empty list adds no markers.
        if (patrollingTasks == null || patrollingTasks.size() <= 0) {
            return;
        }
        // Tasks without a forest area center are skipped, but i still advances, so each marker
        // title keeps matching the task's list position.
        for (int i = 0; i < patrollingTasks.size(); i++) {
            if (patrollingTasks.get(i) == null || patrollingTasks.get(i).getForestArea() == null
                    || patrollingTasks.get(i).getForestArea().getCenter() == null) {
                continue;
            }
            // Degrees to micro-degrees, truncated toward zero; for example, 30.1234567 becomes
            // 30123456.
            GeoPoint point = new GeoPoint((int) (patrollingTasks.get(i).getForestArea()
                    .getCenter().getLatitude() * 1E6), (int) (patrollingTasks.
                    get(i).getForestArea().getCenter().getLongitude() * 1E6));
            MarkerOverlay marker = new MarkerOverlay();
            marker.setPosition(point);
            marker.setIcon(context.getResources().getDrawable(R.mipmap.map_marker));
            // The title holds the task's index in patrollingTasks as text. The shared listener is
            // attached to every marker.
            marker.setTitle("" + i);
            marker.setClickListener(listener);
            OverlayList.add(marker);
            // Each marker is added to the map as soon as it is built.
            mapView.addOverlay(marker);
        }
    }

    /**
     * 中心点定位
     */
    public static void centerPositioning(WebView patrolandMapOpt ,List<PatrollingTasksinif> patrollingTasks) {
        // Returns with no effect when the WebView is null; patrollingTasks itself must be
        // non-null.
        if(patrolandMapOpt==null) return;
        List<Integer> latitudeList = new ArrayList<>();
        List<Integer> longitudeList = new ArrayList<>();

        for (int i = 0; i < patrollingTasks.size(); i++) {
            if (patrollingTasks.get(i) == null || patrollingTasks.get(i).getForestArea() == null) {
                continue;
            }
            // A task with a forest area but no center adds nothing, so the latitude and longitude
            // lists stay the same length.
            PatrollingTasksinif.ForestAreainif.Centerinif center = patrollingTasks.get(i).getForestArea().getCenter();
            if (center != null) {
                latitudeList.add((int) (center.getLatitude() * 1E6));
                longitudeList.add((int) (center.getLongitude() * 1E6));
            }
        }

        // No usable centers means there is nothing to center on, and no script is run.
        if (latitudeList.isEmpty() || longitudeList.isEmpty()) {
            return;
        }

        int maxLatitude = 0;
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) > maxLatitude)
                maxLatitude = latitudeList.get(i);
        }

        int minLatitude = latitudeList.get(0);
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) < minLatitude)
                minLatitude = latitudeList.get(i);
        }

        int maxLongitude = 0;
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) > maxLongitude)
                maxLongitude = longitudeList.get(i);
        }

        int minLongitude = longitudeList.get(0);
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) < minLongitude)
                minLongitude = longitudeList.get(i);
        }


        // Midpoint of the bounding box. For example, latitudes 29900000 and 30100000 give
        // 30000000.
        GeoPoint point = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
        // Converts back to degrees and calls canvasPoint(latitude, longitude) in the page, e.g.
        // canvasPoint(30.0,120.5).
        patrolandMapOpt.loadUrl("javascript:patrolandMapOpt.canvasPoint(" + (point.getLatitudeE6() / 1E6) + "," + (point.getLongitudeE6() / 1E6) + ")");


    }

    /**
     * Maps the size of a micro-degree bounding box to a zoom level from 1 to 16, with larger boxes
     * giving lower levels. When both corners are the same point, it returns 13.
     */
    public static int getZoom(int maxLongitude, int minLongitude, int maxLatitude, int minLatitude) {
        if (maxLongitude == minLongitude && maxLatitude == minLatitude)
            return 13;
        double gapLongtitude = maxLongitude - minLongitude;
        // The latitude span is weighted by 2.1, and the larger of the two spans decides the level.
        double gapLatitude = (maxLatitude - minLatitude) * 2.1;
        if (gapLongtitude < gapLatitude) {
            gapLongtitude = gapLatitude;
        }
        gapLongtitude = gapLongtitude * 10000;
        gapLongtitude = gapLongtitude / 10000;
        ArrayList<Integer> target = new ArrayList<Integer>();
        for (int i = 1; i <= 15; i++)
            target.add(i);
        // Thresholds in degrees, from widest to narrowest. Position i of this list pairs with
        // level i+1 in target.
        ArrayList<Double> mapLevels = new ArrayList<Double>();
        mapLevels.add((double) 180);
        mapLevels.add((double) 90);
        mapLevels.add((double) 45);
        mapLevels.add((double) 11);
        mapLevels.add((double) 5.5);
        mapLevels.add((double) 2.75);
        mapLevels.add((double) 1.37);
        mapLevels.add((double) 0.68);
        mapLevels.add((double) 0.34);
        mapLevels.add((double) 0.17);
        mapLevels.add((double) 0.085);
        mapLevels.add((double) 0.043);
        mapLevels.add((double) 0.03);
        mapLevels.add((double) 0.02);
        mapLevels.add((double) 0.01);

        // Example: a span of 500000 micro-degrees gives diff 0.5. The first threshold it reaches
        // is 0.34, the ninth, so 9 is returned. A span under 0.01 degrees reaches none of them and
        // falls through to 16.
        double diff = gapLongtitude / 1000000;
        LogUtils.v("gogogo diff = " + diff);
        for (int i = 0; i < mapLevels.size(); i++) {

            double tmp = diff - mapLevels.get(i);
            if (tmp >= 0) {
                LogUtils.v("gogogo diff get = " + target.get(i));
                return target.get(i);
            }
        }
        return 16;
    }

    /**
     * 添加自定义图标
     */
    public static void addCustomImgMulch(Context context, MapView mapView, GeoPoint point, int image) {
        // A null point adds nothing. image is a drawable resource id.
        if (point == null) {
            return;
        }
        MarkerOverlay marker = new MarkerOverlay();
        marker.setPosition(point);
        marker.setIcon(context.getResources().getDrawable(image));
        mapView.addOverlay(marker);
    }

    /**
     * 巡护轨迹点
     */
    public static void addTrajectoryMulch(Context context, MapView mapView, GeoPoint point) {
        // Same as addCustomImgMulch, with the trajectory-point icon.
        addCustomImgMulch(context, mapView, point, R.mipmap.map_marker_g_point);
    }

    /**
     * 添加多边形马克
     */
    public static void addPolygonMulch(MapView mapView, ArrayList<GeoPoint> points) {
        // The overlay gets its own shallow copy of points, so adding or removing entries in the
        // caller's list afterwards does not change the list passed to setPoints.
        ArrayList<GeoPoint> planePoints = new ArrayList<>(points);
        PlaneOption planeOption = new PlaneOption();
        // The first byte of the fill color is alpha, so the fill is partly transparent.
        planeOption.setFillColor(Color.parseColor("#77049c53"));//设置多边形填充色
        planeOption.setStrokeColor(Color.parseColor("#D9B35B"));//设置多边形边界线条颜色
        planeOption.setStrokeWidth(20);//设置多边形边界线条宽度
        planeOption.setDottedLine(false);//设置多边形边界线条是否为虚线
        PolygonOverlay polygonOverlay = new PolygonOverlay();
        polygonOverlay.setOption(planeOption);
        polygonOverlay.setPoints(planePoints);
        mapView.addOverlay(polygonOverlay);
    }


    /**
     * 中心点定位
     */
    public static void locatePolygonMulchCenter(MapView mapView, List<GeoPoint> points) {
        // Reads micro-degrees straight from the GeoPoints. points must be non-empty, because the
        // minimum scans start from element 0.
        List<Integer> latitudeList = new ArrayList<>();
        List<Integer> longitudeList = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            latitudeList.add(points.get(i).getLatitudeE6());
            longitudeList.add(points.get(i).getLongitudeE6());

        }

        int maxLatitude = 0;
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) > maxLatitude)
                maxLatitude = latitudeList.get(i);
        }

        int minLatitude = latitudeList.get(0);
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) < minLatitude)
                minLatitude = latitudeList.get(i);
        }

        int maxLongitude = 0;
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) > maxLongitude)
                maxLongitude = longitudeList.get(i);
        }

        int minLongitude = longitudeList.get(0);
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) < minLongitude)
                minLongitude = longitudeList.get(i);
        }

        // Sets the zoom from the box size before animating to its center.
        mapView.getController().setZoom(getZoom(maxLongitude, minLongitude, maxLatitude, minLatitude));
        GeoPoint point = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
        mapView.getController().animateTo(point);

        // getZoom is computed a second time only for this verbose log line.
        LogUtils.v("gogogo get zoom = " + getZoom(maxLongitude, minLongitude, maxLatitude, minLatitude));

    }
    /**
     * 中心点定位
     */
    public static void locatePolygonMulchCenter(WebView patrolandMapOpt, List<GeoPoint> points) {
        // Same bounding-box midpoint as the MapView overload, but sent to the page's canvasPoint
        // function; no zoom is passed to the page.
        if(patrolandMapOpt==null) return;
        List<Integer> latitudeList = new ArrayList<>();
        List<Integer> longitudeList = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            latitudeList.add(points.get(i).getLatitudeE6());
            longitudeList.add(points.get(i).getLongitudeE6());

        }

        int maxLatitude = 0;
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) > maxLatitude)
                maxLatitude = latitudeList.get(i);
        }

        int minLatitude = latitudeList.get(0);
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) < minLatitude)
                minLatitude = latitudeList.get(i);
        }

        int maxLongitude = 0;
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) > maxLongitude)
                maxLongitude = longitudeList.get(i);
        }

        int minLongitude = longitudeList.get(0);
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) < minLongitude)
                minLongitude = longitudeList.get(i);
        }


        GeoPoint point = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
        patrolandMapOpt.loadUrl("javascript:patrolandMapOpt.canvasPoint(" + (point.getLatitudeE6() / 1E6) + "," + (point.getLongitudeE6() / 1E6) + ")");


    }
    //巡护轨迹查询
    public static void drawTheRangerTrajectory(MapView mapView, List<RecorddetailsBean.Data.Coordinates> list) {
        // Centering and zoom run first. On an empty list that step returns early, and an empty
        // polyline is still added.
        rangerTrajectoryCenterPositioning(mapView, list);
        ArrayList<GeoPoint> points = new ArrayList<>();
        // Points are truncated to micro-degrees in list order, so the line follows the recorded
        // sequence.
        for (int i = 0; i < list.size(); i++) {
            points.add(new GeoPoint((int) (list.get(i).getLatitude() * 1E6), (int) (list.get(i).getLongitude() * 1E6)));
        }
        LineOption lineOption = new LineOption();
        lineOption.setStrokeWidth(9);//设置线条宽度
        lineOption.setStrokeColor(Color.parseColor("#0000ff"));//设置线条颜色
        PolylineOverlay polylineOverlay = new PolylineOverlay();
        polylineOverlay.setOption(lineOption);
        polylineOverlay.setPoints(points);
        mapView.addOverlay(polylineOverlay);
    }

    /**
     * 根据经纬度点画轨迹
     */
    public static void drawTrajectoryByDot(Context context, MapView mapView, List<RecorddetailsBean.Data.Coordinates> list) {

        // A null map or an empty list returns before any centering.
        if (mapView == null || list == null || list.isEmpty()) {
            return;
        }
        rangerTrajectoryCenterPositioning(mapView, list);

        // Adds one marker per coordinate, with no line drawn between them.
        for (int i = 0; i < list.size(); i++) {
            GeoPoint geoPoint = new GeoPoint((int) (list.get(i).getLatitude() * 1E6), (int) (list.get(i).getLongitude() * 1E6));
            addTrajectoryMulch(context, mapView, geoPoint);
        }
    }

    //巡护轨迹中心点定位
    public static void rangerTrajectoryCenterPositioning(MapView mapView, List<RecorddetailsBean.Data.Coordinates> patrollingTasks) {
        // Unlike centerPositioning, entries are not null-checked here, so every coordinate in the
        // list must be non-null.
        List<Integer> latitudeList = new ArrayList<>();
        List<Integer> longitudeList = new ArrayList<>();

        for (int i = 0; i < patrollingTasks.size(); i++) {
            RecorddetailsBean.Data.Coordinates center = patrollingTasks.get(i);

            latitudeList.add((int) (center.getLatitude() * 1E6));
            longitudeList.add((int) (center.getLongitude() * 1E6));
        }

        // An empty list leaves the zoom and center unchanged.
        if (latitudeList.isEmpty() || longitudeList.isEmpty()) {
            return;
        }

        int maxLatitude = 0;
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) > maxLatitude)
                maxLatitude = latitudeList.get(i);
        }

        int minLatitude = latitudeList.get(0);
        for (int i = 0; i < latitudeList.size(); i++) {
            if (latitudeList.get(i) < minLatitude)
                minLatitude = latitudeList.get(i);
        }

        int maxLongitude = 0;
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) > maxLongitude)
                maxLongitude = longitudeList.get(i);
        }

        int minLongitude = longitudeList.get(0);
        for (int i = 0; i < longitudeList.size(); i++) {
            if (longitudeList.get(i) < minLongitude)
                minLongitude = longitudeList.get(i);
        }

        // Zoom comes from the box size, then the view animates to the box center.
        mapView.getController().setZoom(getZoom(maxLongitude, minLongitude, maxLatitude, minLatitude));
        GeoPoint point = new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
        mapView.getController().animateTo(point);


    }

    //巡护轨迹查询,返回polylineOverlay画轨迹的线
    public static PolylineOverlay drawTheRangerTrajectory2(MapView mapView, List<RecorddetailsBean.Data.Coordinates> list) {
        // Same as drawTheRangerTrajectory but with a stroke width of 3 instead of 9. It returns
        // the overlay, so the caller can keep a reference to the line.
        rangerTrajectoryCenterPositioning(mapView, list);
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            points.add(new GeoPoint((int) (list.get(i).getLatitude() * 1E6), (int) (list.get(i).getLongitude() * 1E6)));
        }
        LineOption lineOption = new LineOption();
        lineOption.setStrokeWidth(3);//设置线条宽度
        lineOption.setStrokeColor(Color.parseColor("#0000ff"));//设置线条颜色
        PolylineOverlay polylineOverlay = new PolylineOverlay();
        polylineOverlay.setOption(lineOption);
        polylineOverlay.setPoints(points);
        mapView.addOverlay(polylineOverlay);
        return polylineOverlay;
    }

    /**
     * Converts both points to degrees as floats and asks the map library's Project for the
     * distance in meters, passing longitude before latitude. Any exception is printed and 0 is
     * returned, so 0 can mean either the same point or a failed call.
     */
    public static double calDistance(GeoPoint geoPoint1, GeoPoint geoPoint2) {
        try {
            Project TdtProj = new Project();
            float fLongitude1 = (float) (geoPoint1.getLongitudeE6() / 1E6);
            float fLatitude1 = (float) (geoPoint1.getLatitudeE6() / 1E6);
            float fLongitude2 = (float) (geoPoint2.getLongitudeE6() / 1E6);
            float fLatitude2 = (float) (geoPoint2.getLatitudeE6() / 1E6);
            float fDistanceMeters = 0;
            fDistanceMeters = TdtProj.getDistanceMeters(fLongitude1, fLatitude1, fLongitude2, fLatitude2);
            return fDistanceMeters;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes latitude first but passes longitude first to the projection. Narrowing to float keeps
     * about seven significant digits, so near 120 degrees the step between values is about
     * 0.000008 degrees. Any exception returns 0.
     */
    public static double calDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double fDistanceMeters = 0;
        try {
            Project TdtProj = new Project();
            float fLongitude1 = (float) longitude1;
            float fLatitude1 = (float) latitude1;

            float fLongitude2 = (float) longitude2;
            float fLatitude2 = (float) latitude2;

            fDistanceMeters = TdtProj.getDistanceMeters(fLongitude1, fLatitude1, fLongitude2, fLatitude2);
            return fDistanceMeters;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fDistanceMeters;
    }


}
