/*
 * Holds a driving route parsed from XML: the shape points, center, total distance, duration,
 * requested style and the turn-by-turn segments. parser walks the document with a pull parser and
 * copies simple elements into fields. It builds one segment per item element and adds it to the
 * list when that element closes. The raw XML is kept so that toString returns it, and toObject
 * rebuilds a result from such a string. Coordinates arrive as longitude then latitude in degrees
 * and are stored as integer millionths.
 */
package com.fenvalio.android.maps;

import android.util.Xml;

import com.fenvalio.android.Engine.TDrivingSegment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TDrivingRouteResult {
    /**
     * Stays null until a routelatlon element is parsed, so callers must handle a missing shape.
     */
    private ArrayList<GeoPoint> mPoints = null;
    /**
     * Starts as an empty list so getSegmentCount returns 0 before parsing; parser replaces it.
     */
    private ArrayList<TDrivingSegment> mSegs = null;
    private GeoPoint mCenter = null;
    private int mDistance = 0;
    private int mDuration = 0;
    private int mType = 0;
    private String mResult = null;

    TDrivingRouteResult() {
        this.mSegs = new ArrayList();
    }

    public ArrayList<GeoPoint> getShapePoints() {
        return this.mPoints;
    }

    public int getLength() {
        return this.mDistance;
    }

    public int getCostTime() {
        return this.mDuration;
    }

    public int getSegmentCount() {
        return this.mSegs.size();
    }

    public GeoPoint getCenterPoint() {
        return this.mCenter;
    }

    /**
     * Valid indexes run from 0 to getSegmentCount() - 1; outside that range ArrayList.get throws
     * IndexOutOfBoundsException, and the two getters below behave the same way.
     */
    public String getSegDescription(int index) {
        return ((TDrivingSegment)this.mSegs.get(index)).getDescription();
    }

    public GeoPoint getStartPoint(int index) {
        return ((TDrivingSegment)this.mSegs.get(index)).getStartPoint();
    }

    public String getStreetName(int index) {
        return ((TDrivingSegment)this.mSegs.get(index)).getStreet();
    }

    void setPoints(ArrayList<GeoPoint> points) {
        this.mPoints = points;
    }

    void setSegments(ArrayList<TDrivingSegment> segments) {
        this.mSegs = segments;
    }

    void setLength(int distance) {
        this.mDistance = distance;
    }

    void setDuration(int duration) {
        this.mDuration = duration;
    }

    void setCenterPoint(GeoPoint center) {
        this.mCenter = center;
    }

    void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return this.mType;
    }

    final void setResult(String result) {
        this.mResult = result;
    }

    /**
     * Returns the raw XML given to parser, or null if nothing has been parsed yet.
     */
    public String toString() {
        return this.mResult;
    }

    /**
     * Returns null for null or empty input; the parser's status code is not checked, so text
     * without route points still yields an object.
     */
    public static final TDrivingRouteResult toObject(String str)
            throws Exception {
        if(str != null && str.length() != 0) {
            TDrivingRouteResult result = new TDrivingRouteResult();
            result.parser(str);
            return result;
        } else {
            return null;
        }
    }

    int parser(String xml) throws Exception {
        // Stored first, so toString returns the input even when parsing fails later.
        this.setResult(xml);
        ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        ArrayList segments = new ArrayList();
        parser.setInput(stream, "UTF-8");
        TDrivingSegment segment = null;
        ArrayList points = new ArrayList();
        int eventType = parser.getEventType();

        // event types: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG
        for(; eventType != 1; eventType = parser.next()) {
            switch(eventType) {
                case 2:
                    String name = parser.getName();
                    double lon;
                    double lat;
                    if(name.equals("routelatlon")) {
                        // Several routelatlon elements append to one shared list; a null return,
                        // for empty text or text with no points, ends parsing with -1 and keeps
                        // the fields already set.
                        ArrayList routePoints = ParseRouteLatlons(parser.nextText());
                        if(routePoints == null) {
                            return -1;
                        }

                        points.addAll(routePoints);
                        this.setPoints(points);
                    }

                    if(name.equals("center")) {
                        String center = parser.nextText();
                        // The text before the separator is longitude and the rest is latitude;
                        // GeoPoint gets latitude first.
                        int comma = center.indexOf(44);
                        String latText = center.substring(comma + 1);
                        lon = Double.parseDouble(center.substring(0, center.indexOf(44)));
                        lat = Double.parseDouble(latText);
                        this.setCenterPoint(new GeoPoint((int)(lat * 1000000.0D),
                                (int)(lon * 1000000.0D)));
                    } else if(name.equals("distance")) {
                        name = parser.nextText();
                        if(name == null) {
                            name = "0.0";
                        }

                        // The value is scaled by 1000 and truncated, so "12.5" becomes 12500; a
                        // missing value counts as zero.
                        this.setLength((int)(Double.parseDouble(name) * 1000.0D));
                    } else if(name.equals("duration")) {
                        name = parser.nextText();
                        if(name == null) {
                            name = "0";
                        }

                        // A fractional duration is truncated toward zero, so "95.8" becomes 95.
                        this.setDuration((int)Double.parseDouble(name));
                    } else {
                        if(name.equals("item")) {
                            // A new segment begins at each item start tag, and the child elements
                            // that follow fill it until the matching end tag.
                            segment = new TDrivingSegment();
                            continue;
                        }

                        if(name.equals("strguide")) {
                            segment.setGuide(parser.nextText());
                            continue;
                        }

                        String text;
                        int lonE6;
                        int latE6;
                        if(name.equals("turnlatlon")) {
                            text = parser.nextText();
                            if(text == null) {
                                continue;
                            }

                            int comma = text.indexOf(",");
                            String latText = text.substring(comma + 1);
                            lon = Double.parseDouble(text.substring(0, text.indexOf(",")));
                            lat = Double.parseDouble(latText);
                            // For "116.5,39.5" this gives lonE6 116500000 and latE6 39500000.
                            lonE6 = (int)(lon * 1000000.0D);
                            latE6 = (int)(lat * 1000000.0D);
                            segment.setStart(new GeoPoint(latE6, lonE6));
                            continue;
                        }

                        if(name.equals("streetName")) {
                            text = parser.nextText();
                            segment.setStreet(text);
                            continue;
                        }

                        if(name.equals("nextStreetName")) {
                            text = parser.nextText();
                            segment.setNextStreet(text);
                            continue;
                        }
                        continue;
                    }
                    continue;
                case 3:
                    // A finished segment is added only at its closing item tag; resetting it makes
                    // sure later fields belong to the next item.
                    if(parser.getName().equals("item")) {
                        if(segment != null) {
                            segments.add(segment);
                        }
                        segment = null;
                        continue;
                    }
                default:
                    continue;
            }
        }

        this.setSegments(segments);
        stream.close();
        return 0;
    }

    /**
     * Splits the text at each point separator, then splits each pair at its first pair separator,
     * reading longitude before latitude and scaling both by 1000000. Returns null for null or
     * empty text, or when no point is produced; otherwise it returns the points in input order.
     */
    static ArrayList<GeoPoint> ParseRouteLatlons(String str) {
        if(str != null && str.length() != 0) {
            ArrayList list = new ArrayList();
            String rest = str;

            while(true) {
                double lon;
                double lat;
                int semicolon;
                if(rest.length() != 0) {
                    semicolon = rest.indexOf(59);
                    String pair = rest.substring(0, semicolon);
                    int comma = pair.indexOf(44);
                    String latText = pair.substring(comma + 1);
                    lon = Double.parseDouble(pair.substring(0, pair.indexOf(44)));
                    lat = Double.parseDouble(latText);
                    GeoPoint point = new GeoPoint((int)(lat * 1000000.0D),
                            (int)(lon * 1000000.0D));
                    // Continues with the text after this point; the loop ends when nothing is
                    // left.
                    rest = rest.substring(semicolon + 1);
                    list.add(point);
                } else {
                    if(list.size() == 0) {
                        return null;
                    }

                    return list;
                }
            }
        } else {
            return null;
        }
    }
}
