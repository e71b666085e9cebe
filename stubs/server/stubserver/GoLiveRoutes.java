/*
 * Part of the stand-in backend (see StubServer): going live, and the upload URLs of every area.
 * - getserver gives an upload URL on this server for the asked stype: http://api.example/upload/<stype>/
 *   (the live screens' stype 79 posts to <url>gl_upload_files).
 * - gl_upload_files stores a cover (type 1) or a live picture (type 11, f_key = the live's cid),
 *   kept as rows of seed key "uploads" {type, f_key, cloudUrl}; gl_query_files lists them.
 * - cc_live_req (signed) opens a live on the user's stream id, kept as a row of seed key
 *   "lives" {cid, uid, title, apic, sid, state 1 on air / 2 ended, vn, pn, startTime};
 *   cc_live_details counts its viewers and likes (plaza_interaction, ctype 5); cc_live_stop
 *   (signed) ends it.
 * - status.example and live-stream.example give the RTMP push address of a known stream id.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GoLiveRoutes {

    /** The key LiveReqProtocol and LiveStopProtocol sign with. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String[] LIVES = {"lives"};
    private static final int PERSONAL = 5;
    private static final int VIEW = 1;

    static void register(StubServer server) {
        server.route("/getserver", request -> {
            JSONObject reply = StubServer.result(0);
            reply.put("uploadurl", "http://api.example/upload/" + request.integer("stype", 0) + "/");
            return reply;
        });
        server.route("/upload/79/gl_upload_files", request -> {
            byte[] file = request.files.get("file");
            if (file == null || !md5(file).equalsIgnoreCase(request.str("file.md5"))) {
                return StubServer.result(1);
            }
            JSONArray uploads = rows(server, "uploads");
            JSONObject row = new JSONObject();
            row.put("type", request.integer("type", 0));
            row.put("f_key", request.integer("f_key", 0));
            row.put("cloudUrl", FileRoutes.store(server, "upload-" + (uploads.size() + 1) + ".jpg", file));
            uploads.add(row);
            JSONObject reply = StubServer.result(0);
            reply.put("cloudUrl", row.getString("cloudUrl"));
            return reply;
        });
        server.route("/gl_query_files", request -> {
            List<Object> list = new ArrayList<>();
            int limit = request.integer("limit", 0);
            for (Object o : rows(server, "uploads")) {
                JSONObject row = (JSONObject) o;
                if (row.getIntValue("type") == request.integer("type", 0)
                        && row.getIntValue("f_key") == request.integer("f_key", 0) && (limit <= 0 || list.size() < limit)) {
                    list.add(row);
                }
            }
            JSONObject reply = StubServer.result(0);
            reply.put("num", list.size());
            reply.put("list", list);
            return reply;
        });
        server.route("/cc_live_req", request -> {
            String userid = request.str("userid");
            if (Users.byId(server, userid) == null || !signed(request)) {
                return StubServer.result(1);
            }
            int cid = 0;
            for (String key : LIVES) {
                for (Object o : rows(server, key)) {
                    cid = Math.max(cid, ((JSONObject) o).getIntValue("cid"));
                }
            }
            JSONObject live = new JSONObject();
            live.put("cid", cid + 1);
            live.put("uid", userid);
            live.put("title", request.str("title"));
            live.put("apic", request.str("apicUrl"));
            live.put("sid", "live" + userid);
            live.put("state", 1);
            live.put("vn", 0);
            live.put("pn", 0);
            live.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            rows(server, LIVES[0]).add(live);
            JSONObject reply = StubServer.result(0);
            reply.put("cid", live.get("cid"));
            reply.put("sid", live.get("sid"));
            return reply;
        });
        // The address asked for is "<push host>/fblife/<sid>.flv"; viewers pull live/<sid>.flv.
        StubServer.Route push = request -> {
            Matcher asked = Pattern.compile("([^/]+)/fblife/([^/]+)\\.flv")
                    .matcher(String.valueOf(request.headers.getFirst("BELRORIA_URL")));
            if (!asked.matches() || find(server, "sid", asked.group(2)) == null) {
                return null;
            }
            return ("rtmp://" + asked.group(1) + "/live/" + asked.group(2)).getBytes(StandardCharsets.UTF_8);
        };
        server.route("status.example/", push);
        server.route("live-stream.example/", push);
        server.route("/cc_live_details", request -> {
            JSONObject live = find(server, "cid", request.str("cid"));
            if (live == null) {
                return StubServer.result(1);
            }
            JSONObject owner = Users.byId(server, live.getString("uid"));
            JSONObject reply = (JSONObject) live.clone();
            reply.put("result", 0);
            reply.put("nick", owner.getString("nick"));
            reply.put("head", owner.getString("head"));
            String cid = live.getString("cid");
            reply.put("vn", live.getIntValue("vn") + InteractionRoutes.count(server, PERSONAL, cid, VIEW));
            reply.put("pn", live.getIntValue("pn") + InteractionRoutes.count(server, PERSONAL, cid, InteractionRoutes.LIKE));
            return reply;
        });
        server.route("/cc_live_stop", request -> {
            JSONObject live = find(server, "cid", request.str("cid"));
            if (live == null || !signed(request) || !live.getString("uid").equals(request.str("userid"))) {
                return StubServer.result(1);
            }
            live.put("state", 2);
            return StubServer.result(0);
        });
    }

    /** The live whose field key has the value, or null. */
    static JSONObject find(StubServer server, String key, String value) {
        for (String lives : LIVES) {
            for (Object o : rows(server, lives)) {
                if (String.valueOf(((JSONObject) o).get(key)).equals(value)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static boolean signed(Request request) throws Exception {
        String text = "userid=" + request.str("userid") + "&sp=" + request.str("sp") + "&timestamp="
                + request.str("timestamp") + "&key=" + SIGN_KEY;
        return md5(text.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(request.str("sign"));
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONArray rows(StubServer server, String key) {
        JSONArray rows = server.db.getJSONArray(key);
        if (rows == null) {
            rows = new JSONArray();
            server.db.put(key, rows);
        }
        return rows;
    }
}
