/*
 * Part of the stand-in backend (see StubServer): the "me" tab. plaza_EditUserInfo changes the
 * profile of the user it holds; the head upload (getserver stype 17) stores the picture as the
 * user's head; cc_action_get lists what a user it holds did (views, likes and shares of
 * "interactions", comments of "comments" as DynamicRoutes keeps them), newest first, paged by time;
 * plaza_getshare lists and plaza_delshare deletes a user's posts (seed "posts"
 * {cid, uid, title, apic, ctype, startTime, pn}).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class MyselfRoutes {

    static void register(StubServer server) {
        server.route("/plaza_EditUserInfo", request -> {
            JSONObject user = Users.byId(server, request.str("userid"));
            if (user == null) {
                return StubServer.result(1);
            }
            for (String key : Users.PROFILE) {
                if (request.params.containsKey(key)) {
                    user.put(key, request.str(key));
                }
            }
            return StubServer.result(0);
        });
        server.route("/upload/17/", request -> {
            JSONObject user = Users.byId(server, request.str("userid"));
            byte[] file = request.files.get("file");
            if (user == null || file == null || !GoLiveRoutes.md5(file).equalsIgnoreCase(request.str("file.md5"))) {
                return StubServer.result(1);
            }
            user.put("head", FileRoutes.store(server, "head-" + user.getString("userid") + "-" + server.files.size() + ".jpg", file));
            JSONObject reply = StubServer.result(0);
            reply.put("head", user.getString("head"));
            return reply;
        });
        server.route("/cc_action_get", request -> {
            String userid = request.str("userid");
            if (Users.byId(server, userid) == null) {
                return StubServer.result(1);
            }
            JSONArray actions = request.params.getJSONArray("action");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : InteractionRoutes.rows(server)) {
                JSONObject done = (JSONObject) o;
                if (userid.equals(done.getString("userid"))) {
                    rows.add(history(server, done, done.getIntValue("rtype"), ""));
                }
            }
            JSONArray comments = server.db.getJSONArray("comments");
            for (Object o : comments == null ? new JSONArray() : comments) {
                JSONObject comment = (JSONObject) o;
                if (userid.equals(comment.getString("fid"))) {
                    JSONObject done = new JSONObject();
                    done.put("ctype", comment.get("ctype"));
                    done.put("id", comment.get("cid"));
                    done.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(comment.getString("t")).getTime() / 1000);
                    rows.add(history(server, done, 0, comment.getString("c")));
                }
            }
            rows.sort((a, b) -> Long.compare(b.getLongValue("timestamp"), a.getLongValue("timestamp")));
            long minTime = request.integer("minTime", 0);
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject row : rows) {
                if (row.containsKey("cid") && (actions == null || actions.contains(row.getIntValue("type")))
                        && (minTime <= 0 || row.getLongValue("timestamp") < minTime) && page.size() < request.integer("limit", 15)) {
                    page.add(row);
                }
            }
            return StubServer.list(page);
        });
        server.route("/plaza_getshare", request -> {
            JSONArray uids = request.params.getJSONArray("uid");
            List<String> owners = uids == null || uids.isEmpty() ? List.of(request.str("userid")) : uids.toJavaList(String.class);
            int ctype = request.integer("ctype", 0);
            int minid = request.integer("minid", 0);
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject post : posts(server)) {
                JSONObject owner = Users.byId(server, post.getString("uid"));
                boolean video = post.getIntValue("ctype") == 7;
                if (owners.contains(post.getString("uid")) && (ctype == 0 || video == (ctype == 1))
                        && (minid <= 0 || post.getIntValue("cid") < minid) && page.size() < request.integer("limit", 15)) {
                    JSONObject row = new JSONObject();
                    row.put("id", post.getString("cid"));
                    row.put("c", post.getIntValue("ctype"));
                    row.put("n", owner.getString("nick"));
                    row.put("h", owner.getString("head"));
                    row.put("uid", post.getString("uid"));
                    row.put("t", post.getString("startTime"));
                    row.put("r", post.getString("title"));
                    row.put("pt", post.getIntValue("pn") + InteractionRoutes.count(server, post.getIntValue("ctype"), post.getString("cid"), InteractionRoutes.LIKE));
                    row.put("seennum", InteractionRoutes.count(server, post.getIntValue("ctype"), post.getString("cid"), 1));
                    row.put("sharenum", InteractionRoutes.count(server, post.getIntValue("ctype"), post.getString("cid"), 3));
                    row.put(video ? "vnum" : "picnum", 1);
                    JSONObject picture = new JSONObject();
                    picture.put("tu", post.getString("apic"));
                    picture.put("u", video ? post.getString("sid") : post.getString("apic"));
                    row.put("rlist", List.of(picture));
                    page.add(row);
                }
            }
            return StubServer.list(page);
        });
        server.route("/plaza_delshare", request -> {
            JSONArray posts = server.db.getJSONArray("posts");
            boolean removed = posts != null && posts.removeIf(o -> ((JSONObject) o).getString("cid").equals(request.str("cid"))
                    && ((JSONObject) o).getString("uid").equals(request.str("userid")));
            JSONObject reply = StubServer.result(removed ? 0 : 1);
            if (!removed) {
                reply.put("msg", "删除失败");
            }
            return reply;
        });
    }

    /** What the user did to a piece of content, with that content's title and picture. */
    private static JSONObject history(StubServer server, JSONObject done, int type, String remark) {
        JSONObject row = new JSONObject();
        row.put("type", type);
        row.put("timestamp", done.getLongValue("time"));
        row.put("remark", remark);
        int ctype = done.getIntValue("ctype");
        String[] kinds = ctype == 4 ? new String[] {"programs"} : ctype == 5 ? new String[] {"lives"} : new String[] {"posts", "lives"};
        for (String kind : kinds) {
            JSONArray items = server.db.getJSONArray(kind);
            for (Object o : items == null ? new JSONArray() : items) {
                JSONObject item = (JSONObject) o;
                if (!row.containsKey("cid") && item.getString("cid").equals(done.getString("id"))) {
                    row.put("cid", item.getIntValue("cid"));
                    row.put("title", item.getString("title"));
                    row.put("apic", item.getString("apic"));
                }
            }
        }
        return row;
    }

    /** The posts, newest (highest cid) first. */
    private static List<JSONObject> posts(StubServer server) {
        JSONArray posts = server.db.getJSONArray("posts");
        List<JSONObject> rows = posts == null ? new ArrayList<>() : posts.toJavaList(JSONObject.class);
        rows.sort((a, b) -> Integer.compare(b.getIntValue("cid"), a.getIntValue("cid")));
        return rows;
    }

}
