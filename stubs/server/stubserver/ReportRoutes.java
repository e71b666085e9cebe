/*
 * Part of the stand-in backend (see StubServer): reports against content (plaza_illreport), kept
 * as rows of "reports".
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class ReportRoutes {

    static void register(StubServer server) {
        server.route("/plaza_illreport", request -> {
            int type = request.integer("type", 0);
            if (type < 1 || type > 4 || request.str("cid") == null) {
                JSONObject reply = StubServer.result(1);
                reply.put("msg", "举报原因或内容不正确");
                return reply;
            }
            JSONArray reports = server.db.getJSONArray("reports");
            if (reports == null) {
                reports = new JSONArray();
                server.db.put("reports", reports);
            }
            JSONObject report = new JSONObject();
            report.put("type", type);
            report.put("ctype", request.integer("ctype", 0));
            report.put("cid", request.str("cid"));
            report.put("desc", request.str("desc"));
            reports.add(report);
            return StubServer.result(0);
        });
    }
}
