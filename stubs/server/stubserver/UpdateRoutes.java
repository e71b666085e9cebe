/*
 * Part of the stand-in backend (see StubServer): the update check. It offers the version it holds
 * (seed "app") when that is newer than the caller's current_version.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

final class UpdateRoutes {

    static void register(StubServer server) {
        server.route("/checkupdate", request -> {
            JSONObject app = server.db.getJSONObject("app");
            JSONObject reply = StubServer.result(0);
            boolean newer = app.getIntValue("version") > request.integer("current_version", 0);
            reply.put("update_type", newer ? app.getIntValue("update_type") : 0);
            if (newer) {
                reply.put("ver", app.getString("ver"));
                reply.put("info", app.getString("info"));
                reply.put("link", app.getString("link"));
                reply.put("size", app.getIntValue("size"));
                reply.put("md5", app.getString("md5"));
            }
            return reply;
        });
    }
}
