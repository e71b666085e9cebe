/*
 * Part of the stand-in backend (see StubServer): the users it holds (seed "users") and who follows
 * whom (seed "follows": userid follows uid), shared by the routes of every area.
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
