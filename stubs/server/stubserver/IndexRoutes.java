/*
 * Part of the stand-in backend (see StubServer): the live home. Banners (seed "banners"), official
 * programs ("programs"), personal lives ("lives"), the lives and posts of chosen people
 * (cc_live_get_someone) and the follow and fan lists (plaza_fans). Lists are newest (highest cid)
 * first; maxid asks for items newer than it, minid for the page older than it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class IndexRoutes {

    static void register(StubServer server) {
        server.route("/cc_banner_square", request -> StubServer.list(server.db.getJSONArray("banners")));
        server.route("/cc_live_program", request -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<JSONObject> programs = new ArrayList<>();
            for (Object o : server.db.getJSONArray("programs")) {
                JSONObject p = (JSONObject) o;
                boolean live = p.getString("startTime").compareTo(now) < 0 && p.getString("endTime").compareTo(now) > 0;
                if (request.integer("state", 0) == 0 || live) {
                    programs.add(p);
                }
            }
            return StubServer.list(page(request, programs, "cid", 4));
        });
        server.route("/cc_live_get", request -> {
            List<JSONObject> lives = new ArrayList<>();
            for (Object o : server.db.getJSONArray("lives")) {
                JSONObject live = (JSONObject) o;
                if (request.integer("state", 0) == 0 || live.getIntValue("state") == 1) {
                    lives.add(shown(server, live, 5));
                }
            }
            return StubServer.list(page(request, lives, "cid", 6));
        });
        // type 1: lives of the people userid follows; 2: everyone's lives and posts, or those of
        // the uid list; 3: the top ones.
        server.route("/cc_live_get_someone", request -> {
            int type = request.integer("type", 2);
            JSONArray uids = request.params.getJSONArray("uid");
            String userid = request.str("userid");
            List<JSONObject> items = new ArrayList<>();
            for (String kind : type == 1 ? new String[] {"lives"} : new String[] {"lives", "posts"}) {
                JSONArray rows = server.db.getJSONArray(kind);
                for (Object o : rows == null ? new JSONArray() : rows) {
                    JSONObject item = (JSONObject) o;
                    String uid = item.getString("uid");
                    if (type == 1 ? Users.follows(server, userid, uid)
                            : type == 3 ? item.getBooleanValue("top")
                            : uids == null || uids.isEmpty() || uids.toJavaList(String.class).contains(uid)) {
                        items.add(shown(server, item, item.getIntValue("ctype") == 0 ? 5 : item.getIntValue("ctype")));
                    }
                }
            }
            return StubServer.list(page(request, items, "cid", 15));
        });
        // type 1: the people userid follows; 2: userid's fans. attend: 1 one way, 3 both ways.
        server.route("/plaza_fans", request -> {
            String userid = request.str("userid");
            boolean fans = request.integer("type", 1) == 2;
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : server.db.getJSONArray("follows")) {
                JSONObject f = (JSONObject) o;
                if ((fans ? f.getString("uid") : f.getString("userid")).equals(userid)) {
                    JSONObject other = Users.byId(server, fans ? f.getString("userid") : f.getString("uid"));
                    JSONObject row = new JSONObject();
                    row.put("id", f.getString("id"));
                    row.put("userid", other.getString("userid"));
                    row.put("nick", other.getString("nick"));
                    row.put("head", other.getString("head"));
                    row.put("time", f.getString("time"));
                    row.put("attend", fans ? Users.attend(server, other.getString("userid"), userid)
                            : Users.attend(server, userid, other.getString("userid")));
                    rows.add(row);
                }
            }
            return StubServer.list(page(request, rows, "id", 15));
        });
    }

    /** A live or post as lists show it: with its owner's nick and head and its likes counted. */
    private static JSONObject shown(StubServer server, JSONObject item, int ctype) {
        JSONObject row = (JSONObject) item.clone();
        JSONObject owner = Users.byId(server, item.getString("uid"));
        row.put("ctype", ctype);
        row.put("nick", owner.getString("nick"));
        row.put("head", owner.getString("head"));
        row.put("pn", item.getIntValue("pn") + InteractionRoutes.count(server, ctype, item.getString("cid"), InteractionRoutes.LIKE));
        return row;
    }

    /** One page of the rows, newest first, after the request's maxid or minid. */
    private static List<JSONObject> page(Request request, List<JSONObject> rows, String key, int defaultLimit) {
        rows.sort((a, b) -> Integer.compare(b.getIntValue(key), a.getIntValue(key)));
        int maxid = request.integer("maxid", 0);
        int minid = request.integer("minid", 0);
        int limit = request.integer("limit", defaultLimit);
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject row : rows) {
            int id = row.getIntValue(key);
            if ((minid <= 0 || id < minid) && id > maxid && page.size() < limit) {
                page.add(row);
            }
        }
        return page;
    }

}
