// Stand-in for the message server (the message host of im_global.prop). Bodies are gzipped JSON
// (Content-Encoding: gzip) signed with the account's cookie (see UserHost; over the JSON, or over
// the gzipped body for a cookie of a logged-out session). Each account's inbox starts with the
// messages of welcome_messages.json.
//   msg/receive    {minMsgId, maxMsgId, limit}: the unmarked messages in that id range, oldest
//                  first, as data [{messageId, from, message (Base64), time}], gzipped
//   msg/markmsg    {messageIds}: marks those messages, which are then not handed out again
//   msg/unbindconn {registraionId}: unbinds that push registration (there is no push channel
//                  here, so it only checks the request)
// Answers {error_code, error_msg[, data]}; 40006 for a cookie that does not hold.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHost implements HttpHandler {
    private final UserHost users;
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
    private long nextId = 1;

    public MessageHost(UserHost users) {
        this.users = users;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] raw = LocalServer.readBody(ex);
        try {
            byte[] json = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) ? gunzip(raw) : raw;
            JSONObject body = new JSONObject(new String(json, StandardCharsets.UTF_8));
            UserHost.Account account = users.check(ex.getRequestHeaders(), json, raw);
            if (account == null) {
                answer(ex, new JSONObject().put("error_code", 40006).put("error_msg", "session invalid"));
                return;
            }
            JSONObject reply = new JSONObject().put("error_code", 0).put("error_msg", "ok");
            synchronized (this) {
                List<JSONObject> inbox = inbox(account.supaNo);
                switch (ex.getRequestURI().getPath()) {
                    case "/msg/receive":
                        long min = body.has("minMsgId") ? body.getLong("minMsgId") : Long.MIN_VALUE;
                        long max = body.has("maxMsgId") ? body.getLong("maxMsgId") : Long.MAX_VALUE;
                        JSONArray data = new JSONArray();
                        for (JSONObject m : inbox) {
                            long id = m.getLong("messageId");
                            if (!m.optBoolean("marked") && id >= min && id <= max && data.length() < body.optInt("limit", 100)) {
                                data.put(new JSONObject().put("messageId", String.valueOf(id)).put("from", m.getString("from"))
                                        .put("message", Base64.getEncoder().encodeToString(m.getString("message").getBytes(StandardCharsets.UTF_8)))
                                        .put("time", m.getLong("time")));
                            }
                        }
                        reply.put("data", data);
                        break;
                    case "/msg/markmsg":
                        JSONArray ids = body.getJSONArray("messageIds");
                        for (JSONObject m : inbox) {
                            for (int i = 0; i < ids.length(); i++) {
                                if (ids.getString(i).equals(String.valueOf(m.getLong("messageId")))) {
                                    m.put("marked", true);
                                }
                            }
                        }
                        break;
                    case "/msg/unbindconn":
                        if (body.optString("registraionId").isEmpty()) {
                            reply.put("error_code", 40001).put("error_msg", "no registration id");
                        }
                        break;
                    default:
                        LocalServer.send(ex, 404, "text/plain", new byte[0]);
                        return;
                }
            }
            answer(ex, reply);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            LocalServer.send(ex, 400, "text/plain", new byte[0]);
        }
    }

    private List<JSONObject> inbox(String supaNo) throws Exception {
        List<JSONObject> inbox = inboxes.get(supaNo);
        if (inbox == null) {
            inbox = new ArrayList<>();
            JSONArray welcome = new JSONArray(Files.readString(Paths.get("stubs/localserver/welcome_messages.json")));
            for (int i = 0; i < welcome.length(); i++) {
                inbox.add(new JSONObject(welcome.getJSONObject(i).toString()).put("messageId", nextId++).put("time", System.currentTimeMillis()));
            }
            inboxes.put(supaNo, inbox);
        }
        return inbox;
    }

    private static void answer(HttpExchange ex, JSONObject reply) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Encoding", "gzip");
        LocalServer.send(ex, 200, "application/json; charset=UTF-8", out.toByteArray());
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }
}
