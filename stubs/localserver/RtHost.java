// Stand-in for the activation-report server (the rt host of lglobal.prop): takes every report the
// app posts (the activation report of type 210, the service's activity reports; form fields in
// org.interlaken.common.net.ReportPoster) and answers resultCode 1 with the client id ("cid") that
// it hands out once per install (field "lid") and keeps. A report with a "type" is an activation
// report; one without is an activity report, whose "extra" (when present) holds the usage counters
// as "id,count|id,count" and is refused (resultCode 0) when it is not that.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class RtHost implements HttpHandler {
    private final Map<String, String> clientIds = new HashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = LocalServer.parseForm(new String(LocalServer.readBody(ex), StandardCharsets.UTF_8));
        String lid = form.get("lid");
        if (lid == null || form.get("type") == null && !counters(form.get("extra"))) {
            LocalServer.sendJson(ex, "{\"resultCode\":0}");
            return;
        }
        String cid;
        synchronized (clientIds) {
            cid = clientIds.get(lid);
            if (cid == null) {
                cid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                clientIds.put(lid, cid);
            }
        }
        try {
            LocalServer.sendJson(ex, new JSONObject().put("resultCode", 1).put("cid", cid).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Whether an activity report's extra is absent or a list of "id,count" pairs. */
    private static boolean counters(String extra) {
        return extra == null || extra.matches("-?\\d+,-?\\d+(\\|-?\\d+,-?\\d+)*");
    }
}
