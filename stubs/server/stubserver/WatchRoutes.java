/*
 * Part of the stand-in backend (see StubServer): watching lives.
 * - cc_live_program_details: an official program (seed "programs", with its organiser uid and
 *   its "cameras" {id, sid, remark, apic, vn, pn}), the organiser as the asking user sees him
 *   (atten, fans) and each camera's likes (plaza_interaction ctype 4, id = camera id) and the
 *   program's views (ctype 4, id = cid).
 * - gslb.cam.vendor.example/popout: the play URL of a camera's stream id.
 * - status.example/channel_status: whether the image-live channels (seed "channels") are online.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class WatchRoutes {

    private static final int OFFICIAL = 4;
    private static final int VIEW = 1;

    static void register(StubServer server) {
        server.route("/cc_live_program_details", request -> {
            JSONObject program = program(server, request.str("cid"));
            JSONObject owner = program == null ? null : Users.byId(server, program.getString("uid"));
            if (owner == null) {
                return StubServer.result(1);
            }
            String uid = owner.getString("userid");
            JSONObject reply = StubServer.result(0);
            reply.put("name", owner.getString("nick"));
            reply.put("head", owner.getString("head"));
            reply.put("uid", uid);
            reply.put("atten", String.valueOf(Users.attend(server, request.str("userid"), uid)));
            int fans = 0;
            for (Object o : server.db.getJSONArray("follows")) {
                fans += ((JSONObject) o).getString("uid").equals(uid) ? 1 : 0;
            }
            reply.put("fans", fans);
            int views = InteractionRoutes.count(server, OFFICIAL, program.getString("cid"), VIEW);
            JSONArray list = new JSONArray();
            for (Object o : cameras(program)) {
                JSONObject camera = (JSONObject) ((JSONObject) o).clone();
                camera.put("vn", camera.getIntValue("vn") + views);
                camera.put("pn", camera.getIntValue("pn")
                        + InteractionRoutes.count(server, OFFICIAL, camera.getString("id"), InteractionRoutes.LIKE));
                list.add(camera);
            }
            reply.put("list", list);
            return reply;
        });
        server.route("gslb.cam.vendor.example/popout", request -> {
            String camid = request.str("camid");
            for (Object p : server.db.getJSONArray("programs")) {
                for (Object c : cameras((JSONObject) p)) {
                    if (((JSONObject) c).getString("sid").equals(camid)) {
                        JSONObject reply = StubServer.result(0);
                        reply.put("url", "http://pull.example/live/" + camid + "." + request.str("mediatype"));
                        return reply;
                    }
                }
            }
            return StubServer.result(1);
        });
        server.route("status.example/channel_status", request -> {
            JSONObject status = new JSONObject();
            for (Object name : request.params.getJSONArray("channels")) {
                JSONObject channel = server.db.getJSONObject("channels").getJSONObject(String.valueOf(name));
                if (channel != null) {
                    status.put(String.valueOf(name), channel);
                }
            }
            JSONObject reply = StubServer.result(0);
            reply.put("status", status);
            return reply;
        });
    }

    private static JSONObject program(StubServer server, String cid) {
        for (Object o : server.db.getJSONArray("programs")) {
            if (((JSONObject) o).getString("cid").equals(cid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONArray cameras(JSONObject program) {
        JSONArray cameras = program.getJSONArray("cameras");
        return cameras == null ? new JSONArray() : cameras;
    }
}
