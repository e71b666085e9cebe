/*
 * Part of the stand-in backend (see StubServer): travel diaries ("trips") and what was posted
 * into them ("trip_contents").
 * - trips {zjyid, userid (author), name, title, stime, etime ("yyyy-MM-dd HH:mm:ss"), intro,
 *   thumb, apic, drivetime, mile, vn, pn, sn, plan ("A,B,C"), spot, hotel, cate, note, cost,
 *   top (featured: 0 on the square's carousel, 1 in its live strip; absent: not featured),
 *   hosts [{eid, cm (car model), co (1 car owner), cbi (brand logo)}],
 *   days [{d "yyyy-MM-dd", sl (where the day started), gps ["HH:mm:ss,lat,lng", ...]}]}.
 * - trip_contents: one row per post in a trip's timeline, the row the timeline gives plus the
 *   trip and day it belongs to: {zjyid, d, t "HH:mm:ss", c (2 pictures), id, eid (poster), r
 *   (text), loc, gps "lat,lng" or "", pn, sn, plist [{u, tu, s}]}.
 * plaza_zjyindex gives a trip with its days newest first (the days with a track or a post) and its
 * views, likes and shares counted with plaza_interaction (ctype 3); plaza_getemcee its hosts as
 * the user sees them; plaza_smmaptravel its tracks; plaza_maptravel one day's track and located
 * pictures. cc_tour_home lists the featured trips (cc) and every trip newest first (zjb, paged by
 * zjyid); plaza_zjylivecont gives the asked days of a trip's timeline, each with its start, its
 * track's sum "km,h,km/h" and its posts newest first (likes and shares counted with ctype c+30);
 * plaza_zjydaytravel every day with its hours, kilometres and stops; api.example/plaza_delshare
 * deletes a post of the timeline for the trip's hosts. The square's upload URL (getserver stype 16) takes a host's trip pictures (ctype 32,
 * id = zjyid), or text alone with an empty plist, into trip_contents, posted now.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

final class TripRoutes {

    static final int TRIP = 3;
    static final int TRIP_ALBUM = 32;

    static void register(StubServer server) {
        server.route("/plaza_zjyindex", request -> {
            JSONObject trip = trip(server, request.str("zjyid"));
            if (trip == null) {
                return StubServer.result(1);
            }
            JSONObject reply = StubServer.result(0);
            for (String key : new String[] {"name", "title", "stime", "etime", "thumb", "apic", "drivetime", "mile", "plan", "spot", "hotel", "cate", "note", "cost"}) {
                reply.put(key, trip.getString(key));
            }
            reply.put("intro", URLEncoder.encode(trip.getString("intro"), "UTF-8"));
            String zjyid = trip.getString("zjyid");
            reply.put("vn", trip.getIntValue("vn") + InteractionRoutes.count(server, TRIP, zjyid, 1));
            reply.put("pn", trip.getIntValue("pn") + InteractionRoutes.count(server, TRIP, zjyid, InteractionRoutes.LIKE));
            reply.put("sn", trip.getIntValue("sn") + InteractionRoutes.count(server, TRIP, zjyid, 3));
            List<String> days = new ArrayList<>(days(server, trip));
            Collections.reverse(days);
            reply.put("daylist", days);
            return reply;
        });
        server.route("/plaza_getemcee", request -> {
            JSONObject trip = trip(server, request.str("id"));
            if (trip == null) {
                return StubServer.result(1);
            }
            JSONArray list = new JSONArray();
            for (Object o : trip.getJSONArray("hosts")) {
                JSONObject host = (JSONObject) o;
                String eid = host.getString("eid");
                JSONObject user = Users.byId(server, eid);
                int fans = 0;
                for (Object f : server.db.getJSONArray("follows")) {
                    fans += ((JSONObject) f).getString("uid").equals(eid) ? 1 : 0;
                }
                JSONObject row = new JSONObject();
                row.put("eid", eid);
                row.put("n", user.getString("nick"));
                row.put("h", user.getString("head"));
                row.put("cm", host.getString("cm"));
                row.put("co", host.getIntValue("co"));
                row.put("cbi", host.getString("cbi"));
                row.put("a", Users.attend(server, request.str("userid"), eid));
                row.put("fans", fans);
                list.add(row);
            }
            JSONObject reply = StubServer.result(0);
            reply.put("list", list);
            return reply;
        });
        server.route("/plaza_smmaptravel", request -> {
            JSONObject trip = trip(server, request.str("zjyid"));
            if (trip == null) {
                return StubServer.result(1);
            }
            JSONArray list = new JSONArray();
            for (Object o : trip.getJSONArray("days")) {
                JSONArray points = new JSONArray();
                for (Object p : ((JSONObject) o).getJSONArray("gps")) {
                    points.add(String.valueOf(p).substring(String.valueOf(p).indexOf(',') + 1));
                }
                JSONObject day = new JSONObject();
                day.put("d", ((JSONObject) o).getString("d"));
                day.put("gpslist", points);
                list.add(day);
            }
            JSONObject reply = StubServer.result(0);
            reply.put("list", list);
            return reply;
        });
        server.route("/plaza_maptravel", request -> {
            JSONObject trip = trip(server, request.str("zjyid"));
            JSONArray dates = request.params.getJSONArray("date");
            if (trip == null || dates == null || dates.isEmpty()) {
                return StubServer.result(1);
            }
            String date = dates.getString(0);
            JSONObject day = new JSONObject();
            day.put("d", date);
            day.put("gpslist", new JSONArray());
            for (Object o : trip.getJSONArray("days")) {
                if (((JSONObject) o).getString("d").equals(date)) {
                    day.put("gpslist", ((JSONObject) o).getJSONArray("gps"));
                }
            }
            JSONArray pictures = new JSONArray();
            int limit = request.integer("pn", 20);
            for (JSONObject post : contents(server, trip.getString("zjyid"))) {
                if (!post.getString("d").equals(date)) {
                    continue;
                }
                for (Object o : post.getJSONArray("plist")) {
                    if (pictures.size() < limit) {
                        JSONObject picture = new JSONObject();
                        picture.put("t", post.getString("t"));
                        picture.put("s", ((JSONObject) o).getString("s"));
                        picture.put("u", ((JSONObject) o).getString("u"));
                        picture.put("loc", post.getString("loc"));
                        picture.put("g", post.getString("gps"));
                        pictures.add(picture);
                    }
                }
            }
            day.put("piclist", pictures);
            JSONObject reply = StubServer.result(0);
            reply.put("list", Collections.singletonList(day));
            return reply;
        });
        server.route("/cc_tour_home", request -> {
            List<JSONObject> trips = server.db.getJSONArray("trips").toJavaList(JSONObject.class);
            trips.sort((a, b) -> b.getIntValue("zjyid") - a.getIntValue("zjyid"));
            JSONArray cc = new JSONArray();
            JSONArray zjb = new JSONArray();
            int minid = request.integer("minid", 0);
            for (JSONObject trip : trips) {
                if (trip.containsKey("top")) {
                    cc.add(listed(trip));
                }
                if ((minid <= 0 || trip.getIntValue("zjyid") < minid) && zjb.size() < request.integer("limit", 10)) {
                    zjb.add(listed(trip));
                }
            }
            JSONObject reply = StubServer.result(0);
            reply.put("cc", cc);
            reply.put("zjb", zjb);
            return reply;
        });
        server.route("/plaza_zjylivecont", request -> {
            JSONObject trip = trip(server, request.str("id"));
            JSONArray dates = request.params.getJSONArray("date");
            if (trip == null || dates == null) {
                return StubServer.result(1);
            }
            JSONArray list = new JSONArray();
            for (Object date : dates) {
                JSONArray gps = track(trip, (String) date);
                JSONObject day = new JSONObject();
                day.put("d", date);
                day.put("st", gps.isEmpty() ? "0" : fix(gps, 0)[0]);
                day.put("sg", gps.isEmpty() ? "-1" : fix(gps, 0)[1] + "," + fix(gps, 0)[2]);
                day.put("sl", gps.isEmpty() ? "-1" : day(trip, (String) date).getString("sl"));
                day.put("sm", String.format(Locale.ROOT, "%.1f,%.1f,%.1f", km(gps), hours(gps), hours(gps) > 0 ? km(gps) / hours(gps) : 0));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject post : contents(server, trip.getString("zjyid"))) {
                    if (post.getString("d").equals(date)) {
                        JSONObject row = (JSONObject) post.clone();
                        row.remove("zjyid");
                        row.remove("d");
                        int ctype = post.getIntValue("c") + 30;
                        row.put("pn", post.getIntValue("pn") + InteractionRoutes.count(server, ctype, post.getString("id"), InteractionRoutes.LIKE));
                        row.put("sn", post.getIntValue("sn") + InteractionRoutes.count(server, ctype, post.getString("id"), 3));
                        rows.add(row);
                    }
                }
                rows.sort((a, b) -> b.getString("t").compareTo(a.getString("t")));
                day.put("rlist", rows);
                list.add(day);
            }
            JSONObject reply = StubServer.result(0);
            reply.put("list", list);
            return reply;
        });
        server.route("/plaza_zjydaytravel", request -> {
            JSONObject trip = trip(server, request.str("zjyid"));
            if (trip == null) {
                return StubServer.result(1);
            }
            JSONArray list = new JSONArray();
            for (String date : days(server, trip)) {
                JSONArray gps = track(trip, date);
                List<JSONObject> stops = new ArrayList<>();
                if (!gps.isEmpty()) {
                    stops.add(stop(fix(gps, 0)[0], day(trip, date).getString("sl")));
                }
                for (JSONObject post : contents(server, trip.getString("zjyid"))) {
                    if (post.getString("d").equals(date)) {
                        stops.add(stop(post.getString("t"), post.getString("loc")));
                    }
                }
                stops.sort((a, b) -> a.getString("t").compareTo(b.getString("t")));
                JSONObject day = new JSONObject();
                day.put("d", date);
                day.put("dt", String.format(Locale.ROOT, "%.1f", hours(gps)));
                day.put("mile", String.format(Locale.ROOT, "%.1f", km(gps)));
                day.put("rlist", stops);
                list.add(day);
            }
            JSONObject reply = StubServer.result(0);
            reply.put("list", list);
            return reply;
        });
        // A post of a trip's timeline, deleted by one of the trip's hosts.
        server.route("api.example/plaza_delshare", request -> {
            JSONArray rows = rows(server);
            for (Object o : rows) {
                JSONObject post = (JSONObject) o;
                if (post.getString("id").equals(request.str("cid")) && isHost(trip(server, post.getString("zjyid")), request.str("userid"))) {
                    rows.remove(post);
                    return StubServer.result(0);
                }
            }
            return failed("删除失败");
        });
        // The square's uploads: a video post (ctype 7) or trip pictures (ctype 32, none for text alone).
        server.route("/upload/16/", request -> {
            if (request.integer("ctype", 0) == DynamicRoutes.VIDEO) {
                return DynamicRoutes.publishVideo(server, request);
            }
            JSONObject trip = trip(server, request.str("id"));
            String userid = request.str("userid");
            if (request.integer("ctype", 0) != TRIP_ALBUM || trip == null || !isHost(trip, userid)) {
                return failed("不能发布到这个游记");
            }
            JSONArray rows = rows(server);
            int id = 0;
            for (Object o : rows) {
                id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            }
            JSONArray plist = new JSONArray();
            for (int i = 1; request.files.containsKey("file" + i); i++) {
                byte[] file = request.files.get("file" + i);
                if (!GoLiveRoutes.md5(file).equalsIgnoreCase(request.str("file" + i + ".md5"))) {
                    return failed("文件校验失败");
                }
                String url = FileRoutes.store(server, "trip-" + trip.getString("zjyid") + "-" + (id + 1) + "-" + i + ".jpg", file);
                JSONObject picture = new JSONObject();
                picture.put("u", url);
                picture.put("tu", url);
                picture.put("s", String.valueOf(file.length));
                plist.add(picture);
            }
            Date now = new Date();
            JSONObject post = new JSONObject();
            post.put("zjyid", trip.getIntValue("zjyid"));
            post.put("d", new SimpleDateFormat("yyyy-MM-dd").format(now));
            post.put("t", new SimpleDateFormat("HH:mm:ss").format(now));
            post.put("c", 2);
            post.put("id", id + 1);
            post.put("eid", userid);
            post.put("r", request.str("remark") == null ? "" : request.str("remark"));
            post.put("loc", "");
            post.put("gps", "");
            post.put("pn", 0);
            post.put("sn", 0);
            post.put("plist", plist);
            rows.add(post);
            return StubServer.result(0);
        });
    }

    /** The trip with the id, or null. */
    static JSONObject trip(StubServer server, String zjyid) {
        for (Object o : server.db.getJSONArray("trips")) {
            if (((JSONObject) o).getString("zjyid").equals(zjyid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The trip's posts, oldest first. */
    static List<JSONObject> contents(StubServer server, String zjyid) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : rows(server)) {
            if (((JSONObject) o).getString("zjyid").equals(zjyid)) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** The trip's days, oldest first: those with a track and those with a post. */
    static TreeSet<String> days(StubServer server, JSONObject trip) {
        TreeSet<String> days = new TreeSet<>();
        for (Object o : trip.getJSONArray("days")) {
            days.add(((JSONObject) o).getString("d"));
        }
        for (JSONObject post : contents(server, trip.getString("zjyid"))) {
            days.add(post.getString("d"));
        }
        return days;
    }

    /** A trip as the square lists it. */
    private static JSONObject listed(JSONObject trip) {
        JSONObject row = new JSONObject();
        for (String key : new String[] {"zjyid", "userid", "top", "name", "stime", "etime", "thumb"}) {
            row.put(key, trip.get(key));
        }
        row.put("banner", trip.getString("apic"));
        return row;
    }

    /** The trip's day of the date (its start and track), or an empty one. */
    private static JSONObject day(JSONObject trip, String date) {
        for (Object o : trip.getJSONArray("days")) {
            if (((JSONObject) o).getString("d").equals(date)) {
                return (JSONObject) o;
            }
        }
        JSONObject none = new JSONObject();
        none.put("gps", new JSONArray());
        return none;
    }

    private static JSONArray track(JSONObject trip, String date) {
        return day(trip, date).getJSONArray("gps");
    }

    /** A fix of the track: time, lat, lng. */
    private static String[] fix(JSONArray gps, int i) {
        return gps.getString(i).split(",");
    }

    private static double km(JSONArray gps) {
        double km = 0;
        for (int i = 1; i < gps.size(); i++) {
            double lat1 = Math.toRadians(Double.parseDouble(fix(gps, i - 1)[1]));
            double lat2 = Math.toRadians(Double.parseDouble(fix(gps, i)[1]));
            double dLng = Math.toRadians(Double.parseDouble(fix(gps, i)[2]) - Double.parseDouble(fix(gps, i - 1)[2]));
            km += 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        }
        return km;
    }

    private static double hours(JSONArray gps) {
        return gps.isEmpty() ? 0 : (seconds(fix(gps, gps.size() - 1)[0]) - seconds(fix(gps, 0)[0])) / 3600.0;
    }

    private static int seconds(String time) {
        String[] hms = time.split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private static JSONObject stop(String t, String loc) {
        JSONObject stop = new JSONObject();
        stop.put("t", t);
        stop.put("loc", loc);
        return stop;
    }

    static boolean isHost(JSONObject trip, String userid) {
        for (Object o : trip.getJSONArray("hosts")) {
            if (((JSONObject) o).getString("eid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    static JSONArray rows(StubServer server) {
        JSONArray rows = server.db.getJSONArray("trip_contents");
        if (rows == null) {
            rows = new JSONArray();
            server.db.put("trip_contents", rows);
        }
        return rows;
    }

    private static JSONObject failed(String msg) {
        JSONObject reply = StubServer.result(1);
        reply.put("msg", msg);
        return reply;
    }
}
