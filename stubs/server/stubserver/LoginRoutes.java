/*
 * Part of the stand-in backend (see StubServer): log in (cc_login) and the three register steps
 * (register.php). A code sent to a phone is written to the server's log, where a person trying
 * the app reads it. A password (log in, register step 3) is taken over https only.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

final class LoginRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        server.route("/cc_login", request -> {
            if (!request.secure) {
                return StubServer.result(403);
            }
            JSONObject user = Users.byMobile(server, request.str("mobile"));
            if (user == null || !user.getString("password").equals(request.str("pwd"))) {
                JSONObject reply = StubServer.result(1);
                reply.put("msg", "手机号或密码错误");
                return reply;
            }
            user.put("lasttime", (int) (System.currentTimeMillis() / 1000));
            JSONObject reply = StubServer.result(0);
            for (String key : new String[]{"userid", "username", "multlogin_flag", "lasttime", "drive_live", "devicename"}) {
                reply.put(key, user.get(key));
            }
            reply.put("userinfo", new JSONArray());
            return reply;
        });
        server.route("/bbsapinew/register.php", request -> {
            String phone = request.str("telphone");
            JSONObject codes = server.db.getJSONObject("register_codes");
            if (codes == null) {
                codes = new JSONObject();
                server.db.put("register_codes", codes);
            }
            switch (request.integer("step", 0)) {
                case 1:
                    if (phone == null || !phone.matches("1\\d{10}")) {
                        return errcode(1, "手机号码格式不正确");
                    }
                    if (Users.byMobile(server, phone) != null) {
                        return errcode(2, "该手机号已注册");
                    }
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    codes.put(phone, code);
                    StubServer.log("register code for " + phone + ": " + code);
                    return errcode(0, "验证码已发送");
                case 2:
                    return codeMatches(codes, request) ? errcode(0, "验证通过") : errcode(3, "验证码错误");
                case 3:
                    if (!request.secure) {
                        return errcode(5, "请使用https");
                    }
                    if (!codeMatches(codes, request)) {
                        return errcode(3, "验证码错误");
                    }
                    for (Object o : Users.all(server)) {
                        if (((JSONObject) o).getString("username").equals(request.str("username"))) {
                            return errcode(4, "用户名已存在");
                        }
                    }
                    JSONObject user = new JSONObject();
                    user.put("userid", Users.nextId(server));
                    user.put("mobile", phone);
                    user.put("username", request.str("username"));
                    user.put("password", request.str("password"));
                    user.put("email", request.str("email"));
                    user.put("nick", request.str("username"));
                    user.put("multlogin_flag", "0");
                    user.put("lasttime", 0);
                    user.put("drive_live", 0);
                    user.put("devicename", "");
                    Users.all(server).add(user);
                    codes.remove(phone);
                    return errcode(0, "注册成功");
                default:
                    return errcode(9, "参数错误");
            }
        });
    }

    private static boolean codeMatches(JSONObject codes, Request request) {
        String code = codes.getString(request.str("telphone"));
        return code != null && code.equals(request.str("telcode"));
    }

    private static JSONObject errcode(int errcode, String info) {
        JSONObject reply = new JSONObject();
        reply.put("errcode", errcode);
        reply.put("bbsinfo", info);
        return reply;
    }
}
