package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Req;
import standin.Store.Account;
import standin.Store.Dispatch;
import standin.Store.ProcessRow;
import standin.Store.StoredFile;

import static standin.StandInServer.m;
import static standin.StandInServer.url;

/**
 * Stand-in for the backend's dispatch (command) calls (backend-api.md §2.8), at
 * {@code Server/APPServer/DispatchingServer.ashx?action=<action>} (RequestUrl):
 * <ul>
 * <li>{@code getdispatchingprocesslist}: {@code ID} (dispatch), {@code Token}, {@code PageSize}, {@code PageIndex}
 * → {@code {"TotalNum","Rows":[row]}}, newest first;</li>
 * <li>{@code getdispatchingprocessdetail}: {@code ID} (row), {@code Token} → one row;</li>
 * <li>{@code getdispatchingparticipants}: {@code ID} (dispatch), {@code Token} → {@code {"Rows":[{"ID","Name","Tel"}]}}
 * (all accounts for an unknown dispatch);</li>
 * <li>{@code dispatchingreply} (multipart): {@code CommandID} (the dispatch), {@code Token}, {@code Type},
 * {@code Description}, {@code ReplyMemberNames}, {@code ReplyMemberIDs}, {@code file} parts → adds a row of Type "1";</li>
 * <li>{@code dispatchingdatacollection} (multipart): {@code CommandID}, {@code Token}, {@code Type}, {@code Description},
 * {@code latitude}, {@code longitude} (when known), {@code Address}, {@code file} parts → adds a row of Type "2".</li>
 * </ul>
 * A row: {@code {"ID","Type","TypeName","Name","Description","CreatedTime","Coordinate","MediaFiles":[media]}};
 * {@code Coordinate} is the JS expression {@code point(lon,lat)} or "". To add an action: one {@code on(...)} line
 * in {@link #register}.
 */
final class DispatchActions {

    private static final String FILE = "DispatchingServer";
    private final Store s;

    DispatchActions(Store s) {
        this.s = s;
    }

    void register(Backend b) {
        b.on(FILE, "getdispatchingprocesslist", r -> {
            List<ProcessRow> rows = new ArrayList<>(dispatch(r).rows);
            Collections.reverse(rows);
            return Backend.page(r, rows, row -> row(r, row));
        });
        b.on(FILE, "getdispatchingprocessdetail", r -> {
            ProcessRow row = s.row(r.p0("ID", ""));
            if (row == null) throw new Backend.Fail("201", "调度记录不存在");
            return row(r, row);
        });
        b.on(FILE, "getdispatchingparticipants", r -> {
            Dispatch d = s.dispatch(r.p0("ID", ""));
            List<Object> rows = new ArrayList<>();
            for (Account a : d == null ? s.accounts : d.participants) rows.add(m("ID", a.userId, "Name", a.realName, "Tel", a.tel));
            return m("Rows", rows);
        });
        b.on(FILE, "dispatchingreply", r -> {
            ProcessRow row = add(b, r, "1");
            row.memberNames = r.p0("ReplyMemberNames", "");
            row.memberIds = r.p0("ReplyMemberIDs", "");
            return m("IsSuccess", true, "ID", row.id);
        });
        b.on(FILE, "dispatchingdatacollection", r -> {
            ProcessRow row = add(b, r, "2");
            Double lon = r.d("longitude"), lat = r.d("latitude");
            if (lon != null && lat != null && lon > 0 && lat > 0) row.coordinate = "point(" + lon + "," + lat + ")";
            row.address = r.p0("Address", "");
            return m("IsSuccess", true, "ID", row.id);
        });
    }

    private Dispatch dispatch(Req r) {
        Dispatch d = s.dispatch(r.p0("CommandID", r.p0("ID", "")));
        if (d == null) throw new Backend.Fail("201", "调度不存在");
        return d;
    }

    private ProcessRow add(Backend b, Req r, String type) {
        Dispatch d = dispatch(r);
        ProcessRow row = new ProcessRow();
        row.id = String.valueOf(s.newId());
        row.type = type;
        row.user = r.user;
        row.name = r.user.realName;
        row.description = r.p0("Description", r.p0("Content", ""));
        row.createdTime = Store.now();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("Token") && !e.getKey().equalsIgnoreCase("action")) row.fields.put(e.getKey(), e.getValue());
        }
        for (StandInServer.Part p : r.files) row.media.add(b.store(p, null));
        if (row.description.isEmpty() && row.media.isEmpty()) throw new Backend.Fail("201", "内容不能为空");
        d.rows.add(row);
        return row;
    }

    private static Map<String, Object> row(Req r, ProcessRow row) {
        List<Object> media = new ArrayList<>();
        for (StoredFile f : row.media) {
            int dot = f.original.lastIndexOf('.');
            media.add(m("ID", f.name, "FileName", f.original, "FileGuidName", f.name,
                    "FileThumbnailName", f.thumb == null ? f.name : f.thumb,
                    "FileExtensionName", dot < 0 ? "" : f.original.substring(dot + 1).toLowerCase(), "SourceID", row.id,
                    "FileSize", String.valueOf(f.bytes.length), "PathConfigKey", "DispatchFiles", "FileUrl", url(r, f.name),
                    "FileThumbnailUrl", url(r, f.thumb == null ? f.name : f.thumb), "ErrorMsg", "", "IsSuccess", true));
        }
        return m("ID", row.id, "Type", row.type, "TypeName", row.type.equals("0") ? "调度" : row.type.equals("1") ? "回复" : "数据采集",
                "Name", row.name, "Description", row.description, "CreatedTime", row.createdTime, "Coordinate", row.coordinate,
                "MediaFiles", media);
    }
}
