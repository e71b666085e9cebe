/*
 * Part of the stand-in backend (see StubServer): views, likes and shares of any content
 * (plaza_interaction). Each is kept as a row of "interactions"; other routes read the counts.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class InteractionRoutes {

    static final int LIKE = 2;

    static void register(StubServer server) {
        server.route("/plaza_interaction", request -> {
            JSONObject row = new JSONObject();
            row.put("userid", request.str("userid"));
            row.put("ctype", request.integer("ctype", 0));
            row.put("rtype", request.integer("rtype", 0));
            row.put("id", request.str("id"));
            row.put("pid", request.str("pid"));
            if (row.getIntValue("rtype") == LIKE && has(server, row.getString("userid"), row.getIntValue("ctype"), row.getString("id"), LIKE)) {
                JSONObject reply = StubServer.result(1);
                reply.put("msg", "已经赞过了");
                return reply;
            }
            // when, in seconds, each row later than the one before it (history pages by it)
            long last = rows(server).isEmpty() ? 0 : rows(server).getJSONObject(rows(server).size() - 1).getLongValue("time");
            row.put("time", Math.max(System.currentTimeMillis() / 1000, last + 1));
            rows(server).add(row);
            return StubServer.result(0);
        });
    }

    /** How many interactions of the kind rtype the content (ctype, id) has. */
    public static int count(StubServer server, int ctype, String id, int rtype) {
        int n = 0;
        for (Object o : rows(server)) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("ctype") == ctype && row.getIntValue("rtype") == rtype && String.valueOf(id).equals(row.getString("id"))) {
                n++;
            }
        }
        return n;
    }

    /** Whether the user has done rtype on the content (ctype, id). */
    public static boolean has(StubServer server, String userid, int ctype, String id, int rtype) {
        for (Object o : rows(server)) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("ctype") == ctype && row.getIntValue("rtype") == rtype
                    && String.valueOf(id).equals(row.getString("id")) && String.valueOf(userid).equals(row.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    static JSONArray rows(StubServer server) {
        JSONArray rows = server.db.getJSONArray("interactions");
        if (rows == null) {
            rows = new JSONArray();
            server.db.put("interactions", rows);
        }
        return rows;
    }
}
