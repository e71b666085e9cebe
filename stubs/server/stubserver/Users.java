/*
 * Part of the stand-in backend (see StubServer): the users it holds (seed "users") and who follows
 * whom (seed "follows": userid follows uid), shared by the routes of every area. plaza_userinfo
 * gives a user's profile and counts; plaza_attend changes who follows whom.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Users {

    private Users() {
    }

    public static JSONArray all(StubServer server) {
        return server.db.getJSONArray("users");
    }

    /** The user with the id, or null. */
    public static JSONObject byId(StubServer server, String userid) {
        return find(server, "userid", userid);
    }

    /** The user with the mobile number, or null. */
    public static JSONObject byMobile(StubServer server, String mobile) {
        return find(server, "mobile", mobile);
    }

    private static JSONObject find(StubServer server, String key, String value) {
        for (Object o : all(server)) {
            JSONObject user = (JSONObject) o;
            if (user.getString(key) != null && user.getString(key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** The next free user id. */
    public static String nextId(StubServer server) {
        int max = 10000;
        for (Object o : all(server)) {
            max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("userid")));
        }
        return String.valueOf(max + 1);
    }

    /** The profile fields that plaza_userinfo gives and plaza_EditUserInfo changes. */
    public static final String[] PROFILE = {"nick", "head", "sign", "sex", "birth", "prov", "city", "qq", "wx", "brand", "logo", "model"};

    static void register(StubServer server) {
        // The profile of uid, with its counts: fans follow uid, attend are followed by uid.
        server.route("/plaza_userinfo", request -> {
            JSONObject user = byId(server, request.str("uid"));
            if (user == null) {
                return StubServer.result(1);
            }
            JSONObject reply = StubServer.result(0);
            for (String key : PROFILE) {
                reply.put(key, user.getString(key) == null ? "" : user.getString(key));
            }
            int fans = 0;
            int attend = 0;
            for (Object o : server.db.getJSONArray("follows")) {
                JSONObject f = (JSONObject) o;
                fans += f.getString("uid").equals(user.getString("userid")) ? 1 : 0;
                attend += f.getString("userid").equals(user.getString("userid")) ? 1 : 0;
            }
            reply.put("fans", fans);
            reply.put("attend", attend);
            return reply;
        });
        // userid follows (action 1) or stops following (action 2) uid.
        server.route("/plaza_attend", request -> {
            String userid = request.str("userid");
            String uid = request.str("uid");
            int action = request.integer("action", 0);
            if (byId(server, userid) == null || byId(server, uid) == null || userid.equals(uid) || (action != 1 && action != 2)) {
                JSONObject reply = StubServer.result(1);
                reply.put("msg", "操作失败");
                return reply;
            }
            JSONArray follows = server.db.getJSONArray("follows");
            follows.removeIf(o -> ((JSONObject) o).getString("userid").equals(userid) && ((JSONObject) o).getString("uid").equals(uid));
            if (action == 1) {
                JSONObject follow = new JSONObject();
                int id = 0;
                for (Object o : follows) {
                    id = Math.max(id, Integer.parseInt(((JSONObject) o).getString("id")));
                }
                follow.put("id", String.valueOf(id + 1));
                follow.put("userid", userid);
                follow.put("uid", uid);
                follow.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                follows.add(follow);
            }
            JSONObject reply = StubServer.result(0);
            reply.put("attend", attend(server, userid, uid));
            return reply;
        });
    }

    public static boolean follows(StubServer server, String userid, String uid) {
        for (Object o : server.db.getJSONArray("follows")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("userid").equals(userid) && f.getString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The relation as the app reads attend: 0 none, 1 one way (userid follows uid), 3 both ways.
     */
    public static int attend(StubServer server, String userid, String uid) {
        if (!follows(server, userid, uid)) {
            return 0;
        }
        return follows(server, uid, userid) ? 3 : 1;
    }
}
