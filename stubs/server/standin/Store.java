package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's database: the in-memory state of {@link StandInServer} (accounts and
 * tokens, patrol records with their track, events with media and comments, stored files,
 * dispatches, alarm cases, logs) and the seeded settings. Everything the server answers is read
 * from or computed over this state. All access goes through the server's lock ({@code synchronized}
 * on the Store).
 */
public final class Store {

    public static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public static final class Account {
        public String account, password, userId, realName, level, type, orgCode, lzid, areaName, tel, token;
        /** Required patrol days and hours per month (getrecordscheme, missed days). */
        public int requiredDays = 20, requiredHours = 40;
    }

    public static final class Point {
        public double lon, lat;
        public Double alt;
        public int accuracy;
        public String time;
    }

    public static final class Record {
        public int id;
        public String guid;
        public Account owner;
        public String startTime, endTime;
        public boolean closed;
        boolean startGiven;
        /** The track, ordered by time, without repeats of (time, lon, lat). */
        public final List<Point> points = new ArrayList<>();
        public Double stopLon, stopLat, clientDistance;
        public String address = "";
        public int isValid = 1;
        public String weather = "", position = "", situation = "", dealResult = "", remark = "";
        /** Every parameter received for this record (getrecordid, endrecord, reportrecordinfo, isvalid). */
        public final Map<String, String> fields = new LinkedHashMap<>();

        /** Track length in metres over the stored points; the client's distance when there are fewer than two. */
        public double lengthMeters() {
            double d = 0;
            for (int i = 1; i < points.size(); i++) {
                d += distance(points.get(i - 1).lon, points.get(i - 1).lat, points.get(i).lon, points.get(i).lat);
            }
            if (points.size() < 2 && clientDistance != null) {
                return clientDistance;
            }
            return d;
        }

        /** Minutes from the start to the end (or to the last point while open). */
        public long minutes() {
            String end = endTime != null ? endTime : points.isEmpty() ? startTime : points.get(points.size() - 1).time;
            return Math.max(0, (millis(end) - millis(startTime)) / 60000);
        }
    }

    public static final class StoredFile {
        public String name, original, contentType, uid;
        public byte[] bytes;
        /** Stored name of the thumbnail (videos), or null. */
        public String thumb;
        /** "image", "video" or "voice". */
        public String kind;
    }

    public static final class Comment {
        public int id;
        public Account user;
        public String time, description, image = "", thumbnail = "", video = "", voice = "";
    }

    public static final class Event {
        public int id;
        public String uid, typeId, description, address, reportingTime, eventNum, status = "0";
        public int reportingType;
        public Double lon, lat;
        public Account reporter;
        public Record record;
        public boolean verified;
        public Account verifiedBy;
        public String verifiedTime;
        /** Every E2 field as sent. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Stored files (images, videos, voices), in upload order. */
        public final List<StoredFile> media = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static final class ProcessRow {
        public String id, type, name, description, createdTime, coordinate = "", address = "";
        public String memberNames = "", memberIds = "";
        public Account user;
        public final List<StoredFile> media = new ArrayList<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public static final class Dispatch {
        public String id, title;
        public final List<Account> participants = new ArrayList<>();
        public final List<ProcessRow> rows = new ArrayList<>();
    }

    public static final class LogEntry {
        public String account, platform, logType, sourceId, data, time;
    }

    public static final class Case {
        public int id;
        public Account user;
        public String time;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public static final class EventType {
        public String id, name, parentId, parentName, icon;
        public int dataType;
    }

    public static final class Place {
        public String name;
        public double lon, lat;

        Place(String name, double lon, double lat) {
            this.name = name;
            this.lon = lon;
            this.lat = lat;
        }
    }

    // ---- state ----
    public final List<Account> accounts = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final List<Dispatch> dispatches = new ArrayList<>();
    public final List<LogEntry> logs = new ArrayList<>();
    public final List<Case> cases = new ArrayList<>();
    private int nextId = 1;

    // ---- seeded settings ----
    public int reportTimeSpan = 10;
    public double tolerance = 5, maxTolerance = 50;
    public final List<EventType> eventTypes = new ArrayList<>();
    /** The responsibility zone (one ring, lon/lat) shared by the seeded accounts. */
    public final double[][] zone = {{116.30, 39.85}, {116.50, 39.85}, {116.50, 39.99}, {116.30, 39.99}, {116.30, 39.85}};
    public final String county = "示例县", town = "林场镇", village = "青山村", areaFullName = "示例省示例市示例县林场镇青山村";
    public final List<Place> places = new ArrayList<>();
    public final List<Place> trees = new ArrayList<>();
    public final Map<String, String> channels = new LinkedHashMap<>();
    public String logHost = "http://logs.example/";
    public String softKey = "ForestManager_sj_364098";
    public String latestVersion = "1.5.0.18", latestDesc = "修复已知问题";
    /** Start of the period in which a weekday without a patrol counts as missed. */
    public final String since;

    Store() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        since = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        account(StandInServer.RANGER, StandInServer.RANGER_PASSWORD, "护林员张三", "4", "1", "03002", "13800000001");
        account(StandInServer.SUPERVISOR, StandInServer.SUPERVISOR_PASSWORD, "监管员李四", "3", "2", "03001", "13800000002");
        account(StandInServer.PROVINCE, StandInServer.PROVINCE_PASSWORD, "省级用户王五", "1", "3", "01001", "13800000003");
        account(StandInServer.CITY, StandInServer.CITY_PASSWORD, "市级用户赵六", "2", "3", "02001", "13800000004");
        type("11", "火情", "1", "森林防火", 1);
        type("12", "烟点", "1", "森林防火", 1);
        type("21", "病虫害", "2", "林业有害生物", 0);
        type("31", "乱砍滥伐", "3", "破坏森林资源", 0);
        type("32", "非法占用林地", "3", "破坏森林资源", 0);
        places.add(new Place("青山村", 116.35, 39.90));
        places.add(new Place("林场镇", 116.45, 39.95));
        places.add(new Place("望林台", 116.40, 39.88));
        trees.add(new Place("T001", 116.36, 39.91));
        trees.add(new Place("T002", 116.42, 39.93));
        StoredFile logo = new StoredFile();
        logo.name = logo.original = "login_logo.png";
        logo.contentType = "image/png";
        logo.kind = "image";
        logo.bytes = StandInServer.PNG;
        files.put(logo.name, logo);
        channels.put("364098", "http://service.example:8004/ForestApp/");
        seedDispatch("12", "青山村火情处置", 116.40, 39.90);
        seedDispatch("13", "林场镇病虫害排查", 116.45, 39.95);
        // one event from the supervisor in the ranger's zone, waiting to be verified
        Event e = new Event();
        e.id = nextId++;
        e.uid = UUID.randomUUID().toString();
        e.typeId = "21";
        e.description = "松树成片枯黄";
        e.address = "青山村东侧";
        e.lon = 116.36;
        e.lat = 39.90;
        e.reportingType = 2;
        e.reporter = accounts.get(1);
        e.reportingTime = now();
        e.eventNum = eventNum(e.id);
        events.add(e);
    }

    private void account(String login, String password, String name, String level, String type, String org, String tel) {
        Account a = new Account();
        a.account = login;
        a.password = password;
        a.userId = String.valueOf(100 + accounts.size() + 1);
        a.realName = name;
        a.level = level;
        a.type = type;
        a.orgCode = org;
        a.lzid = String.valueOf(200 + accounts.size() + 1);
        a.areaName = areaFullName;
        a.tel = tel;
        a.token = UUID.nameUUIDFromBytes(("standin:" + login).getBytes()).toString();
        accounts.add(a);
    }

    private void type(String id, String name, String parentId, String parentName, int dataType) {
        EventType t = new EventType();
        t.id = id;
        t.name = name;
        t.parentId = parentId;
        t.parentName = parentName;
        t.dataType = dataType;
        t.icon = "icon_type_" + id + ".png";
        eventTypes.add(t);
        StoredFile f = new StoredFile();
        f.name = t.icon;
        f.original = t.icon;
        f.contentType = "image/png";
        f.kind = "image";
        f.bytes = StandInServer.PNG;
        files.put(f.name, f);
    }

    private void seedDispatch(String id, String title, double lon, double lat) {
        Dispatch d = new Dispatch();
        d.id = id;
        d.title = title;
        d.participants.add(accounts.get(0));
        d.participants.add(accounts.get(1));
        ProcessRow r = new ProcessRow();
        r.id = String.valueOf(nextId++);
        r.type = "0";
        r.user = accounts.get(1);
        r.name = r.user.realName;
        r.description = title + "：请立即前往现场核查并回复。";
        r.createdTime = now();
        r.coordinate = "point(" + lon + "," + lat + ")";
        d.rows.add(r);
        dispatches.add(d);
    }

    // ---- lookups ----
    public synchronized int newId() {
        return nextId++;
    }

    Account byToken(String token) {
        for (Account a : accounts) if (a.token.equals(token)) return a;
        return null;
    }

    Account byLogin(String login) {
        for (Account a : accounts) if (a.account.equals(login)) return a;
        return null;
    }

    Account byUserId(String id) {
        for (Account a : accounts) if (a.userId.equals(id)) return a;
        return null;
    }

    Record recordById(int id) {
        for (Record r : records) if (r.id == id) return r;
        return null;
    }

    Record recordByGuid(String guid) {
        for (Record r : records) if (r.guid.equals(guid)) return r;
        return null;
    }

    Record recordOrNew(String guid, Account owner) {
        Record r = recordByGuid(guid);
        if (r == null) {
            r = new Record();
            r.id = nextId++;
            r.guid = guid;
            r.owner = owner;
            r.startTime = now();
            records.add(r);
        }
        return r;
    }

    Event eventById(int id) {
        for (Event e : events) if (e.id == id) return e;
        return null;
    }

    EventType type(String id) {
        for (EventType t : eventTypes) if (t.id.equals(id)) return t;
        return null;
    }

    Dispatch dispatch(String id) {
        for (Dispatch d : dispatches) if (d.id.equals(id)) return d;
        return null;
    }

    ProcessRow row(String id) {
        for (Dispatch d : dispatches) for (ProcessRow r : d.rows) if (r.id.equals(id)) return r;
        return null;
    }

    static String eventNum(int id) {
        return "SJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
    }

    /** Adds a point unless the same (time, lon, lat) is stored; keeps the track in time order. */
    static void addPoint(Record r, Point p) {
        for (Point q : r.points) {
            if (q.time.equals(p.time) && q.lon == p.lon && q.lat == p.lat) return;
        }
        int i = r.points.size();
        while (i > 0 && r.points.get(i - 1).time.compareTo(p.time) > 0) i--;
        r.points.add(i, p);
    }

    boolean inZone(double lon, double lat) {
        boolean in = false;
        for (int i = 0, j = zone.length - 1; i < zone.length; j = i++) {
            if ((zone[i][1] > lat) != (zone[j][1] > lat)
                    && lon < (zone[j][0] - zone[i][0]) * (lat - zone[i][1]) / (zone[j][1] - zone[i][1]) + zone[i][0]) {
                in = !in;
            }
        }
        return in;
    }

    /** Zone area in hectares (equirectangular projection, fine at this size). */
    double zoneHectares() {
        double lat0 = Math.toRadians(zone[0][1]), s = 0;
        for (int i = 0; i < zone.length - 1; i++) {
            double x1 = Math.toRadians(zone[i][0]) * Math.cos(lat0) * 6378137, y1 = Math.toRadians(zone[i][1]) * 6378137;
            double x2 = Math.toRadians(zone[i + 1][0]) * Math.cos(lat0) * 6378137, y2 = Math.toRadians(zone[i + 1][1]) * 6378137;
            s += x1 * y2 - x2 * y1;
        }
        return Math.abs(s) / 2 / 10000;
    }

    double[] zoneCenter() {
        double x = 0, y = 0;
        for (int i = 0; i < zone.length - 1; i++) {
            x += zone[i][0];
            y += zone[i][1];
        }
        return new double[]{x / (zone.length - 1), y / (zone.length - 1)};
    }

    /** The address of a point: the nearest seeded place with distance and direction. */
    Map<String, Object> address(double lon, double lat) {
        Place best = null;
        double bd = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lon, lat, p.lon, p.lat);
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        String dir = direction(best.lon, best.lat, lon, lat);
        int dist = (int) Math.round(bd);
        boolean near = bd < 50000;
        String formatted = near ? "示例省示例市" + county + best.name + (dist < 10 ? "" : dir + dist + "米")
                : String.format("东经%.4f度北纬%.4f度", lon, lat);
        Map<String, Object> comp = StandInServer.m(
                "poi", near ? best.name : "", "poi_distance", near ? dist : 0, "poi_position", near ? dir : "",
                "road", near ? town + "林道" : "", "road_distance", near ? dist / 2 : 0,
                "city", near ? "示例省示例市" + county : "", "address", near ? best.name : "",
                "address_distance", near ? dist : 0, "address_position", near ? dir : "");
        return StandInServer.m("formatted_address", formatted, "addressComponent", comp);
    }

    private static String direction(double fromLon, double fromLat, double lon, double lat) {
        double dx = lon - fromLon, dy = lat - fromLat;
        if (Math.abs(dx) < 1e-9 && Math.abs(dy) < 1e-9) return "";
        String[] names = {"东", "东北", "北", "西北", "西", "西南", "南", "东南"};
        double a = Math.toDegrees(Math.atan2(dy, dx));
        return names[(int) Math.round(((a + 360) % 360) / 45) % 8];
    }

    // ---- helpers ----
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        double r = 6378137, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** A time parameter ("yyyy-MM-dd HH:mm:ss"), or null if absent or malformed. */
    static String time(String v) {
        return v != null && millis(v) > 0 ? v : null;
    }
}
