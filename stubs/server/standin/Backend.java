package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;

import standin.StandInServer.Req;
import standin.Store.Account;
import standin.Store.Event;
import standin.Store.Record;
import standin.Store.StoredFile;

import static standin.StandInServer.m;
import static standin.StandInServer.url;

/**
 * Stand-in for the backend's {@code Server/APPServer/<X>.ashx?action=<a>} calls (backend-api.md §2): one
 * handler per action in {@link #actions}, keyed {@code "<x>.ashx?<action>"} in lower case (the path is
 * matched case-insensitively, so {@code Server/AppServer/APPServer.ashx} is found too), or
 * {@code "*?<action>"} for an action answered under any {@code .ashx} (the work-record call, whose path the
 * app does not have). Each handler returns the envelope's {@code Data} or throws {@link Fail}.
 */
final class Backend {

    interface Action {
        Object run(Req r);
    }

    /** An answer with a Code other than "200". */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Store s;
    final Map<String, Action> actions = new HashMap<>();
    /** Actions that need no Token; the ones in {@link #TOKEN_OPTIONAL} check it only when sent. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("login", "getloginimg", "insertlog"));
    private static final Set<String> TOKEN_OPTIONAL = new HashSet<>(Arrays.asList("geteventdialog"));

    Backend(StandInServer server) {
        this.s = server.store;
        on("Login", "login", this::login);
        on("Login", "getloginimg", r -> m("Url", url(r, "login_logo.png")));
        on("UserServer", "getuserdetails", r -> m("Name", r.user.realName, "AreaName", r.user.areaName, "Tel", r.user.tel));
        on("ParamServer", "geteporttimespan", r -> m("ReportTimeSpan", s.reportTimeSpan, "Tolerance", s.tolerance, "MaxTolerance", s.maxTolerance));
        on("ParamServer", "getquerymonth", this::months);
        on("ForestServer", "getresponsibilityacreage", this::zone);
        on("ForestServer", "getpatrollingtasks", this::tasks);
        on("RecordServer", "getrecordid", this::recordId);
        on("RecordServer", "startrecord", this::recordId);
        on("RecordServer", "batchreportposition", this::positions);
        on("RecordServer", "reportrecordposition", this::position);
        on("RecordServer", "endrecord", this::endRecord);
        on("RecordServer", "getrecordscheme", this::scheme);
        on("RecordServer", "getrecordlist", this::recordList);
        on("RecordServer", "getrecorddetails", this::recordDetails);
        on("RecordServer", "getautoinfo", r -> {
            Record rec = record(r);
            return m("Weather", rec.weather, "Position", position(rec), "RecordSituation", rec.situation,
                    "DealResult", rec.dealResult, "Remark", rec.remark);
        });
        on("RecordServer", "reportrecordinfo", this::recordInfo);
        on("RecordServer", "isvalid", r -> {
            Record rec = record(r);
            rec.isValid = r.i("IsValid", 1) < 0 ? -1 : 1;
            keep(rec.fields, r);
            return ok();
        });
        on("StatisticsServer", "getpatrolininfo", this::patrolDays);
        on("EventServer", "geteventtypetree", this::eventTypes);
        on("EventServer", "reportevent", this::reportEvent);
        on("EventServer", "uploadevenmedia", this::eventMedia);
        on("EventServer", "geteventpager", this::eventPager);
        on("EventServer", "checkevent", r -> {
            Event e = event(r);
            e.verified = true;
            e.verifiedBy = r.user;
            e.verifiedTime = Store.now();
            return ok();
        });
        on("EventServer", "geteventdialog", this::comments);
        on("EventServer", "reporteventdialog", this::comment);
        on("FileSaveServer", "savefile", this::saveFile);
        on("CaseServer", "reportcase", r -> {
            Store.Case c = new Store.Case();
            c.id = s.newId();
            c.user = r.user;
            c.time = Store.now();
            keep(c.fields, r);
            s.cases.add(c);
            return m("CaseID", c.id);
        });
        on("APPServer", "getaddress", r -> {
            Double lon = r.d("longitude"), lat = r.d("latitude");
            if (lon == null || lat == null) throw new Fail("201", "缺少经纬度");
            return m("address", StandInServer.GSON.toJson(m("status", "0", "result", s.address(lon, lat))));
        });
        on("DataLogServer", "InsertLog", r -> {
            Store.LogEntry l = new Store.LogEntry();
            l.account = r.p("Account");
            l.platform = r.p("Platform");
            l.logType = r.p("LogType");
            l.sourceId = r.p("SourceID");
            l.data = r.p("LogData");
            l.time = Store.now();
            s.logs.add(l);
            return ok();
        });
        // S2: no path in the app yet (HttpService.getWorkRecord is missing); answered under any .ashx
        on("*", "getworkrecord", this::workRecord);
        new DispatchActions(s).register(this);
    }

    void on(String file, String action, Action a) {
        actions.put((file.equals("*") ? "*" : file + ".ashx").toLowerCase() + "?" + action.toLowerCase(), a);
    }

    MockResponse handle(Req r) {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
        String action = r.p0("action", "").toLowerCase();
        Action a = actions.get(file + "?" + action);
        if (a == null) a = actions.get("*?" + action);
        if (a == null) return StandInServer.notFound();
        synchronized (s) {
            try {
                if (!OPEN.contains(action)) {
                    String token = r.p("Token");
                    if (token == null || token.isEmpty()) {
                        if (!TOKEN_OPTIONAL.contains(action)) throw new Fail("Request_NoToken", "登录已过期，请重新登录");
                    } else {
                        r.user = s.byToken(token);
                        if (r.user == null) throw new Fail("Request_ErrorToken", "登录已过期，请重新登录");
                    }
                }
                return StandInServer.json(m("Code", "200", "ErrorMsg", "", "Level", 0, "Data", a.run(r)));
            } catch (Fail f) {
                return StandInServer.json(m("Code", f.code, "ErrorMsg", f.getMessage(), "Level", 0));
            }
        }
    }

    private static Map<String, Object> ok() {
        return m("IsSuccess", true);
    }

    /** Keeps every parameter but the Token and the action. */
    private static void keep(Map<String, String> into, Req r) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("Token") && !e.getKey().equalsIgnoreCase("action")) into.put(e.getKey(), e.getValue());
        }
    }

    // ---- login and user ----
    /** The calling/meeting cloud's app id; the sig is what the app signs in there with (stubs/app CloudHub). */
    private static final int TRTC_APP_ID = 1400000001;

    private Object login(Req r) {
        String account = r.p0("account", "").trim(), password = r.p0("password", "").trim();
        if (account.isEmpty() || password.isEmpty()) throw new Fail("201", "请输入用户名和密码");
        Account a = s.byLogin(account);
        if (a == null || !a.password.equals(password)) throw new Fail("201", "用户名或密码错误");
        // The userSig is only "usersig-" plus the account, which CloudHub accepts because it
        // checks just that the sig is non-empty; the Tencent cloud accepts only a UserSig signed
        // with the app's key for that user.
        return m("Token", a.token, "userId", a.userId, "userRealName", a.realName, "userLevel", a.level,
                "userType", a.type, "OrgnaizationCode", a.orgCode, "LZID", a.lzid,
                "isPatrol", a.orgCode.equals("03002") ? 1 : 0, "userSig", "usersig-" + a.account, "trtcAppId", TRTC_APP_ID);
    }

    private boolean ranger(Account a) {
        return a.orgCode.equals("03002");
    }

    /** The records a user sees: a ranger his own, the other roles everyone's. */
    private List<Record> visibleRecords(Account a) {
        List<Record> list = new ArrayList<>();
        for (Record rec : s.records) if (!ranger(a) || rec.owner == a) list.add(rec);
        return list;
    }

    // ---- zone and tasks ----
    private Object zone(Req r) {
        List<Object> ring = new ArrayList<>();
        for (double[] p : s.zone) ring.add(m("longitude", p[0], "latitude", p[1]));
        List<Object> toVerify = new ArrayList<>();
        int inZone = 0;
        for (Event e : s.events) {
            if (e.lon == null || e.lat == null || !s.inZone(e.lon, e.lat)) continue;
            inZone++;
            if (!e.verified && e.reporter != r.user) toVerify.add(eventJson(r, e));
        }
        long minutes = 0;
        int closed = 0;
        for (Record rec : s.records) {
            if (rec.owner == r.user && rec.closed) {
                minutes += rec.minutes();
                closed++;
            }
        }
        List<Object> trees = new ArrayList<>();
        for (Store.Place t : s.trees) trees.add(m("Id", t.name, "CoordinateEntity", m("longitude", t.lon, "latitude", t.lat)));
        return m("Acreage", Math.round(s.zoneHectares() * 100) / 100.0, "EventNum", inZone,
                "AverageDuration", closed == 0 ? 0 : Math.round(minutes / 60.0 / closed * 10) / 10.0,
                "Coordinates", Collections.singletonList(ring), "EventInfos", toVerify, "TreeInfos", trees);
    }

    private Object tasks(Req r) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int status = 0;
        String start = today + " 08:00:00";
        for (Record rec : s.records) {
            if (rec.owner == r.user && rec.startTime.startsWith(today)) {
                status = rec.closed ? Math.max(status, 100) : 1;
                start = rec.startTime;
            }
        }
        double[] c = s.zoneCenter();
        return m("patrollingTasks", Collections.singletonList(m("StartTime", start, "County", m("Name", s.county),
                "Town", m("name", s.town), "Village", m("name", s.village),
                "ForestArea", m("SerialNumber", "LB-" + r.user.lzid, "RecordStatus", status,
                        "Center", m("Latitude", c[1], "Longitude", c[0])))));
    }

    // ---- patrol records ----
    private Record record(Req r) {
        int id = r.i("RecordID", 0);
        Record rec = id > 0 ? s.recordById(id) : null;
        String guid = r.p("guid");
        if (rec == null && guid != null && !guid.isEmpty()) rec = s.recordByGuid(guid);
        if (rec == null) throw new Fail("201", "巡护记录不存在");
        return rec;
    }

    private String guid(Req r) {
        String guid = r.p("guid");
        if (guid == null || guid.isEmpty()) throw new Fail("201", "缺少guid");
        return guid;
    }

    private Object recordId(Req r) {
        String guid = guid(r);
        boolean isNew = s.recordByGuid(guid) == null;
        Record rec = s.recordOrNew(guid, r.user);
        keep(rec.fields, r);
        String start = Store.time(r.p("StartTime"));
        if (start != null) {
            rec.startTime = start;
            rec.startGiven = true;
        }
        return m("RecordID", rec.id, "IsNew", isNew);
    }

    private Store.Point point(JsonObject o) {
        Store.Point p = new Store.Point();
        p.lon = o.get("longitude").getAsDouble();
        p.lat = o.get("latitude").getAsDouble();
        p.time = o.get("time").getAsString();
        if (o.has("accuracy")) p.accuracy = (int) o.get("accuracy").getAsDouble();
        if (o.has("altitude") && !o.get("altitude").getAsString().isEmpty()) p.alt = o.get("altitude").getAsDouble();
        return p;
    }

    private Object positions(Req r) {
        Record rec = s.recordOrNew(guid(r), r.user);
        List<Store.Point> points = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(r.p0("TrajectoryParam", "")).getAsJsonArray()) {
                points.add(point(e.getAsJsonObject()));
            }
        } catch (RuntimeException e) {
            throw new Fail("201", "轨迹参数错误");
        }
        for (Store.Point p : points) {
            if (!rec.startGiven && p.time.compareTo(rec.startTime) < 0) {
                rec.startTime = p.time; // no start time was sent: the record starts with its first point
            }
            Store.addPoint(rec, p);
        }
        return ok();
    }

    private Object position(Req r) {
        Record rec = r.i("RecordID", 0) > 0 || r.p("guid") == null ? record(r) : s.recordOrNew(r.p("guid"), r.user);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"longitude", "latitude", "time", "accuracy", "altitude"}) {
            if (r.p(k) != null) o.addProperty(k, r.p(k));
        }
        try {
            Store.addPoint(rec, point(o));
        } catch (RuntimeException e) {
            throw new Fail("201", "位置参数错误");
        }
        return ok();
    }

    private Object endRecord(Req r) {
        Record rec = r.i("RecordID", 0) > 0 && s.recordById(r.i("RecordID", 0)) != null ? record(r)
                : s.recordOrNew(guid(r), r.user);
        keep(rec.fields, r);
        rec.closed = true;
        String end = Store.time(r.p("EndTime"));
        rec.endTime = end != null ? end : rec.points.isEmpty() ? Store.now() : rec.points.get(rec.points.size() - 1).time;
        Double lon = r.d("longitude"), lat = r.d("latitude");
        if (lon != null && lat != null && lon != 0 && lat != 0) {
            rec.stopLon = lon;
            rec.stopLat = lat;
        } else if (!rec.points.isEmpty()) {
            rec.stopLon = rec.points.get(rec.points.size() - 1).lon;
            rec.stopLat = rec.points.get(rec.points.size() - 1).lat;
        }
        rec.clientDistance = r.d("distance");
        String address = r.p("address");
        if (address != null) rec.address = address;
        return ok();
    }

    private static String position(Record rec) {
        return rec.position.isEmpty() ? rec.address : rec.position;
    }

    private static String length(Record rec) {
        long m = Math.round(rec.lengthMeters());
        return m == 0 ? "0" : m < 1000 ? m + "米" : String.format("%.2f公里", m / 1000.0);
    }

    private static String difTime(Record rec) {
        long min = rec.minutes();
        return min == 0 ? "0" : min < 60 ? min + "分" : min / 60 + "小时" + min % 60 + "分";
    }

    private int eventCount(Record rec) {
        int n = 0;
        for (Event e : s.events) if (e.record == rec) n++;
        return n;
    }

    private Object scheme(Req r) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Set<String> days = new TreeSet<>();
        long minutes = 0;
        for (Record rec : s.records) {
            if (rec.owner == r.user && rec.startTime.startsWith(month)) {
                days.add(rec.startTime.substring(0, 10));
                minutes += rec.minutes();
            }
        }
        return m("RecordCount", days.size(), "Frequency", r.user.requiredDays,
                "RecordTime", String.format("%.1f", minutes / 60.0), "MonthHours", String.valueOf(r.user.requiredHours));
    }

    private Object months(Req r) {
        Set<String> months = new TreeSet<>(Collections.reverseOrder());
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            months.add(new SimpleDateFormat("yyyy-MM").format(c.getTime()));
            c.add(Calendar.MONTH, -1);
        }
        for (Record rec : visibleRecords(r.user)) months.add(rec.startTime.substring(0, 7));
        List<Object> list = new ArrayList<>();
        for (String v : months) {
            list.add(m("Name", v.substring(0, 4) + "年" + Integer.parseInt(v.substring(5)) + "月", "Value", v));
        }
        return list;
    }

    /** "2026-12", "2026-1" or a date: the "yyyy-MM" prefix. */
    private static String month(String v) {
        String[] p = v.trim().split("-");
        if (p.length < 2) throw new Fail("201", "月份格式错误");
        return p[0] + "-" + (p[1].length() == 1 ? "0" + p[1] : p[1]);
    }

    private Object recordList(Req r) {
        String month = month(r.p0("Time", new SimpleDateFormat("yyyy-MM").format(new Date())));
        List<Object> rows = new ArrayList<>();
        List<Record> list = visibleRecords(r.user);
        Collections.reverse(list);
        for (Record rec : list) {
            if (!rec.startTime.startsWith(month)) continue;
            String img = "";
            for (Event e : s.events) {
                if (e.record != rec) continue;
                for (StoredFile f : e.media) {
                    if (img.isEmpty() && f.kind.equals("image")) img = url(r, f.name);
                }
            }
            rows.add(m("ID", rec.id, "StartTime", rec.startTime, "EventCount", eventCount(rec), "Length", length(rec),
                    "DifTime", difTime(rec), "Position", position(rec), "UserName", rec.owner == null ? "" : rec.owner.realName,
                    "ImgSrc", img, "IsValid", rec.isValid));
        }
        return rows;
    }

    private Object recordDetails(Req r) {
        Record rec = record(r);
        List<Object> coords = new ArrayList<>();
        StringBuilder trajectory = new StringBuilder();
        for (Store.Point p : rec.points) {
            coords.add(m("longitude", p.lon, "latitude", p.lat));
            if (trajectory.length() > 0) trajectory.append(';');
            trajectory.append(p.lon).append(',').append(p.lat);
        }
        Account o = rec.owner;
        return m("ID", rec.id, "StartTime", rec.startTime, "EndTime", rec.endTime == null ? "" : rec.endTime,
                "DifTime", difTime(rec), "EventCount", eventCount(rec), "Block", s.village + "林班",
                "UserName", o == null ? "" : o.realName, "AreaFullName", o == null ? s.areaFullName : o.areaName,
                "LZID", o == null ? 0 : Integer.parseInt(o.lzid), "Trajectory", trajectory.toString(), "Length", length(rec),
                "Position", position(rec), "RecordSituation", rec.situation, "DealResult", rec.dealResult,
                "Weather", rec.weather, "IsValid", rec.isValid, "Coordinates", coords);
    }

    private Object recordInfo(Req r) {
        Record rec = record(r);
        keep(rec.fields, r);
        rec.weather = r.p0("weather", "");
        rec.position = r.p0("position", "");
        rec.situation = r.p0("recordsituation", "");
        rec.dealResult = r.p0("dealresult", "");
        rec.remark = r.p0("remark", "");
        rec.fields.put("ReportTime", Store.now());
        return ok();
    }

    /** S1: per day of the month the number of patrols; -1 for a missed weekday (before today). */
    private Object patrolDays(Req r) {
        String[] ym = r.p0("month", "").split("-");
        if (ym.length != 2) throw new Fail("201", "月份格式错误");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(ym[0].trim()), Integer.parseInt(ym[1].trim()) - 1, 1);
        String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<String, Integer> result = new java.util.TreeMap<>();
        int total = 0;
        for (Record rec : s.records) {
            if (rec.owner == r.user && rec.startTime.startsWith(month)) {
                result.merge(rec.startTime.substring(8, 10), 1, Integer::sum);
                total++;
            }
        }
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            int dow = c.get(Calendar.DAY_OF_WEEK);
            String key = date.substring(8);
            if (!result.containsKey(key) && dow != Calendar.SATURDAY && dow != Calendar.SUNDAY
                    && date.compareTo(s.since) >= 0 && date.compareTo(today) < 0) {
                result.put(key, -1);
            }
        }
        return m("result", result, "total", total);
    }

    /** S2 (guessed action name): this month's work record of the user. */
    private Object workRecord(Req r) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        int reports = 0;
        for (Record rec : s.records) {
            String t = rec.fields.get("ReportTime");
            if (rec.owner == r.user && t != null && t.startsWith(month)) reports++;
        }
        return m("WorkRecordID", Integer.parseInt(r.user.userId) * 1000 + Integer.parseInt(month.substring(5)),
                "ReportCount", reports, "LZID", Integer.parseInt(r.user.lzid), "IsShowWorkRecord", ranger(r.user));
    }

    // ---- events ----
    private Object eventTypes(Req r) {
        List<Object> list = new ArrayList<>();
        String created = s.since + " 00:00:00";
        for (Store.EventType t : s.eventTypes) {
            list.add(m("ID", t.id, "Name", t.name, "DataType", t.dataType, "ParentID", t.parentId, "ParentName", t.parentName,
                    "Remark", "", "Icon", url(r, t.icon), "IsParent", false, "HasEventDealPlan", t.dataType == 1,
                    "CreatedTime", created, "CreatedId", "", "LastModifyTime", created, "LastModifyId", "", "Child", new ArrayList<>()));
        }
        return list;
    }

    private Event event(Req r) {
        Event e = s.eventById(r.i("EventID", 0));
        if (e == null) throw new Fail("201", "事件不存在");
        return e;
    }

    private Object reportEvent(Req r) {
        String uid = r.p0("UID", "");
        if (uid.isEmpty()) throw new Fail("201", "缺少UID");
        for (Event e : s.events) if (uid.equals(e.uid)) return m("EventID", e.id);
        Event e = new Event();
        e.id = s.newId();
        e.uid = uid;
        keep(e.fields, r);
        e.typeId = r.p0("EventTypeID", "");
        e.description = r.p0("Description", "");
        e.address = r.p0("Address", "");
        e.reportingType = r.i("ReportingType", 2);
        e.lon = r.d("longitude");
        e.lat = r.d("latitude");
        e.reporter = r.user;
        e.reportingTime = Store.now();
        e.eventNum = Store.eventNum(e.id);
        int recordId = r.i("RecordID", 0);
        e.record = recordId > 0 ? s.recordById(recordId) : null;
        String guid = r.p("guid");
        if (e.record == null && guid != null && !guid.isEmpty()) e.record = s.recordOrNew(guid, r.user);
        s.events.add(e);
        return m("EventID", e.id);
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Stores an uploaded file (a video gets a thumbnail image). */
    StoredFile store(StandInServer.Part p, String uid) {
        StoredFile f = new StoredFile();
        String base = p.filename.replaceAll(".*[/\\\\]", "");
        f.original = base;
        f.name = s.newId() + "_" + base.replaceAll("[^A-Za-z0-9._-]", "_");
        f.uid = uid;
        f.bytes = p.bytes;
        String ext = ext(base), ct = p.contentType == null ? "" : p.contentType.toLowerCase();
        if (ct.startsWith("image/") || ext.matches("jpe?g|png|gif|webp|bmp")) f.kind = "image";
        else if (ct.startsWith("video/") || ext.matches("mp4|3gp|avi|mov|mkv")) f.kind = "video";
        else f.kind = "voice";
        String known = ext.matches("jpe?g") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("amr") ? "audio/amr" : ext.equals("mp3") ? "audio/mpeg" : ext.matches("m4a|aac") ? "audio/aac"
                : ext.equals("wav") ? "audio/wav" : null;
        f.contentType = known != null ? known : ct.isEmpty() || ct.contains("*") ? "application/octet-stream" : p.contentType;
        s.files.put(f.name, f);
        if (f.kind.equals("video")) {
            StoredFile t = new StoredFile();
            t.name = f.name + "_thumb.png";
            t.original = t.name;
            t.contentType = "image/png";
            t.kind = "image";
            t.bytes = StandInServer.PNG;
            s.files.put(t.name, t);
            f.thumb = t.name;
        }
        return f;
    }

    private Object eventMedia(Req r) {
        Event e = event(r);
        outer:
        for (StandInServer.Part p : r.files) {
            for (StoredFile f : e.media) if (f.original.equals(p.filename.replaceAll(".*[/\\\\]", ""))) continue outer;
            e.media.add(store(p, null));
        }
        return ok();
    }

    private Object saveFile(Req r) {
        String uid = r.p0("UID", "");
        StoredFile f = null;
        if (!uid.isEmpty()) {
            for (StoredFile g : s.files.values()) if (uid.equals(g.uid)) f = g;
        }
        if (f == null) {
            if (r.files.isEmpty()) throw new Fail("201", "没有上传文件");
            f = store(r.files.get(0), uid.isEmpty() ? null : uid);
        }
        return Collections.singletonList(m("FileName", url(r, f.name), "ThumbnailFile", url(r, f.thumb),
                "ThumbnailFileName", f.thumb == null ? "" : f.thumb, "ErrorMsg", "", "IsSuccess", true));
    }

    /** The {@code |}-separated URLs of an event's files of one kind (thumbnails: of its videos). */
    private static String paths(Req r, Event e, String kind) {
        StringBuilder b = new StringBuilder();
        for (StoredFile f : e.media) {
            String name = kind.equals("thumb") ? (f.kind.equals("video") ? f.thumb : null) : f.kind.equals(kind) ? f.name : null;
            if (name == null) continue;
            if (b.length() > 0) b.append('|');
            b.append(url(r, name));
        }
        return b.toString();
    }

    Map<String, Object> eventJson(Req r, Event e) {
        Store.EventType t = s.type(e.typeId);
        return m("ID", e.id, "EventType", t == null ? "" : t.parentName, "EventChildType", t == null ? "" : t.name,
                "Status", e.status, "Description", e.description, "EventNum", e.eventNum, "Address", e.address,
                "ReportingTime", e.reportingTime, "ReportingType", e.reportingType,
                "ImagePath", paths(r, e, "image"), "ThumbnailPath", paths(r, e, "thumb"),
                "VoicePath", paths(r, e, "voice"), "VideoPath", paths(r, e, "video"));
    }

    private Object eventPager(Req r) {
        List<Event> list = new ArrayList<>();
        int recordId = r.i("RecordID", 0);
        String guid = r.p("guid");
        for (Event e : s.events) {
            if (recordId > 0 ? e.record != null && e.record.id == recordId
                    : guid != null && !guid.isEmpty() ? e.record != null && guid.equals(e.record.guid)
                    : e.reporter == r.user) {
                list.add(e);
            }
        }
        Collections.reverse(list);
        return page(r, list, e -> eventJson(r, e));
    }

    interface Row<T> {
        Object json(T t);
    }

    /** {@code {"TotalNum":n,"Rows":[page]}} for PageIndex (from 1) and PageSize. */
    static <T> Object page(Req r, List<T> all, Row<T> row) {
        int size = Math.max(1, r.i("PageSize", 10)), index = Math.max(1, r.i("PageIndex", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) rows.add(row.json(all.get(i)));
        return m("TotalNum", all.size(), "Rows", rows);
    }

    private Object comments(Req r) {
        Event e = event(r);
        return page(r, e.comments, c -> {
            String uid = c.user == null ? "" : c.user.userId;
            return m("ID", String.valueOf(c.id), "CreatedId", uid, "CreatedTime", c.time, "LastModifyId", uid,
                    "LastModifyTime", c.time, "EventID", String.valueOf(e.id), "OptUserId", uid, "OptTime", c.time,
                    "OptType", "1", "Description", c.description, "UserName", c.user == null ? "" : c.user.realName,
                    "ImagePath", url(r, c.image), "ThumbnailPath", url(r, c.thumbnail),
                    "VideoPath", url(r, c.video), "VoicePath", url(r, c.voice));
        });
    }

    /** A stored name sent back by the app (the {@code filename=} value); a full URL is reduced to it. */
    private static String fileName(Req r, String key) {
        String v = r.p0(key, "");
        int i = v.indexOf("filename=");
        return i >= 0 ? v.substring(i + 9).replaceAll("&.*", "") : v;
    }

    private Object comment(Req r) {
        Event e = event(r);
        Store.Comment c = new Store.Comment();
        c.id = s.newId();
        c.user = r.user;
        c.time = Store.now();
        c.description = r.p0("Description", "");
        c.image = fileName(r, "ImagePath");
        c.thumbnail = fileName(r, "ThumbnailPath");
        c.video = fileName(r, "VideoPath");
        c.voice = fileName(r, "VoicePath");
        if (c.description.isEmpty() && c.image.isEmpty() && c.video.isEmpty() && c.voice.isEmpty()) {
            throw new Fail("201", "回复内容不能为空");
        }
        e.comments.add(c);
        return ok();
    }
}
