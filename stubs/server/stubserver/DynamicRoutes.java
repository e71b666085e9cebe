/*
 * Part of the stand-in backend (see StubServer): comments on any content, keyed by its ctype and
 * id (plaza_comm writes one, plaza_getcomm pages them newest first; seed "comments"), and the
 * video post (ctype 7) that an upload makes (publishVideo; its video and thumbnail stored and the
 * post added to "posts", which cc_live_get_someone lists).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class DynamicRoutes {

    static void register(StubServer server) {
        server.route("/plaza_comm", request -> {
            String c = request.str("c");
            if (Users.byId(server, request.str("userid")) == null || c == null || c.trim().isEmpty()) {
                return StubServer.result(1);
            }
            JSONArray comments = server.db.getJSONArray("comments");
            int id = 0;
            for (Object o : comments) {
                id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            }
            JSONObject comment = new JSONObject();
            comment.put("id", String.valueOf(id + 1));
            comment.put("ctype", request.integer("ctype", 0));
            comment.put("cid", request.str("id"));
            comment.put("fid", request.str("userid"));
            comment.put("tid", request.str("tid"));
            comment.put("c", c);
            comment.put("t", now());
            comments.add(comment);
            return StubServer.result(0);
        });
        server.route("/plaza_getcomm", request -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : server.db.getJSONArray("comments")) {
                JSONObject comment = (JSONObject) o;
                if (comment.getIntValue("ctype") == request.integer("ctype", 0) && comment.getString("cid").equals(request.str("id"))) {
                    JSONObject row = (JSONObject) comment.clone();
                    JSONObject author = Users.byId(server, comment.getString("fid"));
                    row.put("nick", author.getString("nick"));
                    row.put("head", author.getString("head"));
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Integer.compare(b.getIntValue("id"), a.getIntValue("id")));
            int minid = request.integer("minid", 0);
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject row : rows) {
                if ((minid <= 0 || row.getIntValue("id") < minid) && page.size() < request.integer("limit", 20)) {
                    page.add(row);
                }
            }
            JSONObject reply = StubServer.result(0);
            reply.put("cn", rows.size());
            reply.put("list", page);
            return reply;
        });
    }

    /**
     * A video post uploaded to the URL of stype 16 (ctype 7): file1 the video, file2 its
     * thumbnail, each with its fileN.md5; remark the post's text. It becomes the user's newest post.
     */
    static final int VIDEO = 7;

    static Object publishVideo(StubServer server, Request request) throws Exception {
        String userid = request.str("userid");
        byte[] video = request.files.get("file1");
        byte[] thumb = request.files.get("file2");
        if (Users.byId(server, userid) == null || video == null || !GoLiveRoutes.md5(video).equalsIgnoreCase(request.str("file1.md5"))
                || thumb != null && !GoLiveRoutes.md5(thumb).equalsIgnoreCase(request.str("file2.md5"))) {
            return StubServer.result(1);
        }
        int cid = 0;
        for (String kind : new String[] {"lives", "posts"}) {
            for (Object o : server.db.getJSONArray(kind)) {
                cid = Math.max(cid, ((JSONObject) o).getIntValue("cid"));
            }
        }
        JSONObject post = new JSONObject();
        post.put("cid", cid + 1);
        post.put("uid", userid);
        post.put("ctype", VIDEO);
        post.put("title", request.str("remark"));
        post.put("apic", thumb == null ? "" : FileRoutes.store(server, "post-" + (cid + 1) + ".jpg", thumb));
        post.put("sid", FileRoutes.store(server, "post-" + (cid + 1) + ".mp4", video));
        post.put("startTime", now());
        post.put("pn", 0);
        server.db.getJSONArray("posts").add(post);
        return StubServer.result(0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
