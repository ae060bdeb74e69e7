package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;

import standin.StandInServer.Req;
import standin.Store.Account;
import standin.Store.Dispatch;
import standin.Store.Event;
import standin.Store.ProcessRow;
import standin.Store.Record;
import standin.Store.StoredFile;

/**
 * Stand-in for the backend's H5 pages (backend-api.md §4): a plain page per path, built from the query
 * parameters (the {@code Token} the app appends names the user) and the stored state, with the JS globals
 * the app calls ({@code patrolandMapOpt}, {@code hulinyOpt}, {@code DispatchingCommandMap}, {@code point}).
 */
final class Pages {

    private final Store s;

    Pages(StandInServer server) {
        this.s = server.store;
    }

    MockResponse handle(Req r, String page) {
        synchronized (s) {
            Account u = s.byToken(r.p0("Token", ""));
            StringBuilder b = new StringBuilder();
            String title;
            switch (page) {
                case "Pages/DispatchingCommand/pages/DispatchingMap.html":
                    return StandInServer.html(doc("调度地图", "<p id='target'>目标：无</p><p id='me'>我的位置：无</p>",
                            "function point(lon,lat){return {lon:lon,lat:lat};}"
                                    + "var DispatchingCommandMap={setMapPoint:function(p){document.getElementById('target').textContent='目标：'+(p?p.lon+','+p.lat:'无');},"
                                    + "setLocationPoint:function(p){document.getElementById('me').textContent='我的位置：'+p.lon+','+p.lat;}};"));
                case "Pages/DispatchingCommand/pages/DispatchingCommandDetails.html":
                case "Pages/DispatchingCommand/pages/DispatchingParticipant.html": {
                    Dispatch d = s.dispatch(r.p0("id", ""));
                    if (d == null) return StandInServer.html(doc("调度", "<p>调度不存在</p>", ""));
                    if (page.endsWith("DispatchingParticipant.html")) {
                        b.append("<ul>");
                        for (Account a : d.participants) b.append("<li>").append(esc(a.realName)).append(" ").append(esc(a.tel)).append("</li>");
                        return StandInServer.html(doc(d.title + " 参与人员", b.append("</ul>").toString(), ""));
                    }
                    b.append("<ol>");
                    for (ProcessRow row : d.rows) {
                        b.append("<li>").append(esc(row.createdTime)).append(" ").append(esc(row.name)).append("：")
                                .append(esc(row.description)).append(media(r, row.media)).append("</li>");
                    }
                    return StandInServer.html(doc(d.title, b.append("</ol>").toString(), ""));
                }
                default:
            }
            if (u == null) return StandInServer.html(doc("登录已过期", "<p>登录已过期，请重新登录</p>", ""));
            String month = new SimpleDateFormat("yyyy-MM").format(new Date());
            String script = "";
            switch (page) {
                case "patrolandMap.html": {
                    title = "巡护地图";
                    b.append("<p>责任区：").append(ring()).append("</p>");
                    if (r.p("lon") != null) b.append("<p>位置：").append(esc(r.p("lon"))).append(',').append(esc(r.p0("lan", ""))).append("</p>");
                    b.append("<ol id='track'>");
                    Record open = null;
                    for (Record rec : s.records) if (rec.owner == u && !rec.closed) open = rec;
                    if (open != null) for (Store.Point p : open.points) b.append("<li>").append(p.lon).append(',').append(p.lat).append("</li>");
                    b.append("</ol>");
                    script = "var patrolandMapOpt={canvasPoint:function(lat,lon){var li=document.createElement('li');"
                            + "li.textContent=lon+','+lat;document.getElementById('track').appendChild(li);}};";
                    break;
                }
                case "provincial/huliny.html":
                    title = "我的";
                    b.append("<p>").append(esc(u.realName)).append(" ").append(esc(u.tel)).append("</p><p>").append(esc(u.areaName))
                            .append("</p><p>本月巡护 ").append(count(u, month)).append(" 次</p>")
                            .append("<p id='version'>版本更新<span id='dot' style='display:none;color:red'>●</span></p>");
                    script = "var hulinyOpt={showRedDot:function(){document.getElementById('dot').style.display='inline';}};";
                    break;
                case "eventHandle.html":
                    title = "上报记录";
                    b.append("<ul>");
                    for (Event e : s.events) {
                        if (!u.orgCode.equals("03002") || e.reporter == u) {
                            b.append("<li><a href='eventHandleDetail.html?id=").append(e.id).append("&Token=").append(u.token).append("'>")
                                    .append(esc(e.eventNum)).append(" ").append(esc(e.description)).append(" ").append(status(e.status)).append("</a></li>");
                        }
                    }
                    b.append("</ul>");
                    break;
                case "eventHandleDetail.html": {
                    Event e = s.eventById(parse(r.p0("id", "0")));
                    if (e == null) return StandInServer.html(doc("事件详情", "<p>事件不存在</p>", ""));
                    title = "事件详情 " + e.eventNum;
                    b.append("<p>").append(esc(e.description)).append("</p><p>").append(esc(e.address)).append("</p><p>")
                            .append(esc(e.reportingTime)).append(" ").append(status(e.status)).append(e.verified ? " 已核实" : "")
                            .append("</p>").append(media(r, e.media)).append("<ol>");
                    for (Store.Comment c : e.comments) {
                        b.append("<li>").append(esc(c.user == null ? "" : c.user.realName)).append("：").append(esc(c.description)).append("</li>");
                    }
                    b.append("</ol>");
                    break;
                }
                case "provincial/patrolandStatisticsPage.html":
                    title = "1".equals(r.p("tab")) ? "事件统计" : "巡护统计";
                    b.append("<table>");
                    if ("1".equals(r.p("tab"))) {
                        Map<String, Integer> byStatus = new TreeMap<>();
                        for (Event e : s.events) byStatus.merge(status(e.status), 1, Integer::sum);
                        for (Map.Entry<String, Integer> x : byStatus.entrySet()) {
                            b.append("<tr><td>").append(x.getKey()).append("</td><td>").append(x.getValue()).append("</td></tr>");
                        }
                    } else {
                        for (Account a : s.accounts) {
                            double meters = 0;
                            for (Record rec : s.records) if (rec.owner == a && rec.startTime.startsWith(month)) meters += rec.lengthMeters();
                            b.append("<tr><td>").append(esc(a.realName)).append("</td><td>").append(count(a, month)).append("次</td><td>")
                                    .append(Math.round(meters)).append("米</td></tr>");
                        }
                    }
                    b.append("</table>");
                    break;
                case "jxzxlist.html":
                    title = "资讯";
                    b.append("<p>").append(esc(u.realName)).append("</p><ul>");
                    for (Dispatch d : s.dispatches) b.append("<li>").append(esc(d.title)).append("</li>");
                    b.append("</ul>");
                    break;
                case "provincial/responsibilityAreaLZ.html":
                    title = "责任区";
                    b.append("<p>").append(esc(s.areaFullName)).append(" 林长 ").append(esc(u.lzid)).append("</p><p>面积 ")
                            .append(Math.round(s.zoneHectares())).append(" 公顷</p><p>").append(ring()).append("</p>");
                    break;
                case "Pages/WorkRecordPages/pages/WorkRecordReport.html":
                    title = "工作日志";
                    b.append("<p>LZID ").append(esc(r.p0("LZID", u.lzid))).append(" 日志 ").append(esc(r.p0("WorkRecordID", ""))).append("</p><ul>");
                    for (Record rec : s.records) {
                        if (rec.owner == u && rec.fields.containsKey("ReportTime")) {
                            b.append("<li>").append(esc(rec.startTime)).append(" ").append(esc(rec.weather)).append(" ")
                                    .append(esc(rec.situation)).append(" ").append(esc(rec.dealResult)).append("</li>");
                        }
                    }
                    b.append("</ul>");
                    break;
                case "Pages/PatrolRecord/pages/PatrolRecordCalendar.html": {
                    title = "巡护日历";
                    Map<String, Integer> days = new TreeMap<>();
                    for (Record rec : s.records) if (rec.owner == u && rec.startTime.startsWith(month)) days.merge(rec.startTime.substring(0, 10), 1, Integer::sum);
                    b.append("<ul>");
                    for (Map.Entry<String, Integer> x : days.entrySet()) b.append("<li>").append(x.getKey()).append("：").append(x.getValue()).append("次</li>");
                    b.append("</ul>");
                    if ("true".equals(r.p("IsShowWorkRecord"))) b.append("<p>显示工作日志</p>");
                    break;
                }
                default:
                    return StandInServer.notFound();
            }
            return StandInServer.html(doc(title, b.toString(), script));
        }
    }

    private int count(Account a, String month) {
        int n = 0;
        for (Record rec : s.records) if (rec.owner == a && rec.startTime.startsWith(month)) n++;
        return n;
    }

    private String ring() {
        StringBuilder b = new StringBuilder();
        for (double[] p : s.zone) b.append(p[0]).append(',').append(p[1]).append(' ');
        return b.toString().trim();
    }

    private static String media(Req r, java.util.List<StoredFile> files) {
        StringBuilder b = new StringBuilder();
        for (StoredFile f : files) {
            String u = StandInServer.url(r, f.name);
            b.append(f.kind.equals("image") ? "<img src='" + u + "'>" : "<a href='" + u + "'>" + esc(f.original) + "</a>");
        }
        return b.toString();
    }

    private static String status(String st) {
        return "0".equals(st) ? "未受理" : "1".equals(st) ? "正在处理" : "100".equals(st) ? "已处理" : "上传中";
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static String doc(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title><script>" + script
                + "</script></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }
}
