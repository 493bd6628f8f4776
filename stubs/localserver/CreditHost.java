// Stand-in for the credit server (the credit host of lglobal.prop, HTTPS): the request body is
// URL-encode(CryptoUtils.encode(CryptoUtils.encrypt(form, CryptoKeys.getKey()))) of a form; a signed
// cookie (see UserHost) names a logged-in user, else the form's client_id names the install.
//   /v1/task/list        the tasks of credit_tasks.json
//   /v1/credit/get_credit  the user's balance
//   /v1/task/upload      "content" = JSON array of records {task_id, task_type, ctime, content}:
//                        each adds its task's credit, at most "times" a day (0: no limit); the
//                        login task (type 10) pays a logged-in user only; a type 9
//                        record redeems another user's invite code (its owner earns the type 5
//                        task, once per redeemer), else invite_status 1
//   /v1/invite/get_code  the user's invite code, made on first ask and kept
// Answers {error_code, error_msg, log_id, data}; 40006 for a cookie that does not hold. The gift
// pages (GiftHost) show and spend a logged-in user's coins through balanceOf and spend.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditHost implements HttpHandler {
    private final UserHost users;
    private final JSONArray tasks;
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();

    public CreditHost(UserHost users) {
        this.users = users;
        try {
            tasks = new JSONArray(Files.readString(Paths.get("stubs/localserver/credit_tasks.json")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = LocalServer.readBody(ex);
        try {
            Map<String, String> form = LocalServer.decodeForm(body);
            if (form == null) {
                answer(ex, 40002, "bad body", null);
                return;
            }
            String user;
            if (ex.getRequestHeaders().getFirst("Cookie") != null) {
                UserHost.Account account = users.check(ex.getRequestHeaders(), body);
                if (account == null) {
                    answer(ex, 40006, "session invalid", null);
                    return;
                }
                user = "u:" + account.supaNo;
            } else if (form.get("client_id") != null) {
                user = "c:" + form.get("client_id");
            } else {
                answer(ex, 40001, "no client id", null);
                return;
            }
            synchronized (this) {
                switch (ex.getRequestURI().getPath()) {
                    case "/v1/task/list":
                        answer(ex, 0, "ok", tasks);
                        break;
                    case "/v1/credit/get_credit":
                        answer(ex, 0, "ok", credit(balance(user), balance(user), 0));
                        break;
                    case "/v1/task/upload":
                        upload(ex, user, form.get("content"));
                        break;
                    case "/v1/invite/get_code":
                        answer(ex, 0, "ok", new JSONObject().put("code", code(user)));
                        break;
                    default:
                        LocalServer.send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void upload(HttpExchange ex, String user, String content) throws Exception {
        JSONArray records;
        try {
            records = new JSONArray(content);
        } catch (Exception e) {
            answer(ex, 40002, "bad content", null);
            return;
        }
        int earned = 0;
        int inviteStatus = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            JSONObject task = task(record.optString("task_id"), record.optInt("task_type"));
            if (task == null || task.getInt("task_type") == 10 && !user.startsWith("u:")) {
                continue;
            }
            if (task.getInt("task_type") == 9) {
                String owner = owner(record.optString("content"));
                if (owner == null || owner.equals(user) || !redeemed.add(user)) {
                    inviteStatus = 1;
                    continue;
                }
                JSONObject reward = task(null, 5);
                if (reward != null) {
                    balances.put(owner, balance(owner) + reward.getInt("credit"));
                }
            }
            String day = user + "|" + task.getString("id") + "|" + LocalDate.now();
            int done = counts.containsKey(day) ? counts.get(day) : 0;
            if (task.optInt("times") > 0 && done >= task.optInt("times")) {
                continue;
            }
            counts.put(day, done + 1);
            earned += task.getInt("credit");
        }
        balances.put(user, balance(user) + earned);
        answer(ex, 0, "ok", credit(earned, balance(user), inviteStatus));
    }

    /** The task with this id, else the first of this type; null when there is none. */
    private JSONObject task(String id, int type) throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (pass == 0 ? task.getString("id").equals(id) : task.getInt("task_type") == type) {
                    return task;
                }
            }
        }
        return null;
    }

    private String code(String user) {
        String code = codes.get(user);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
            codes.put(user, code);
        }
        return code;
    }

    private String owner(String code) {
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getValue().equalsIgnoreCase(code.trim())) {
                return e.getKey();
            }
        }
        return null;
    }

    private int balance(String user) {
        return balances.containsKey(user) ? balances.get(user) : 0;
    }

    /** The coins of a logged-in user (the gift pages show them). */
    public synchronized int balanceOf(String supaNo) {
        return balance("u:" + supaNo);
    }

    /** Takes the cost from a logged-in user's coins; false when they are too few. */
    public synchronized boolean spend(String supaNo, int cost) {
        if (balance("u:" + supaNo) < cost) {
            return false;
        }
        balances.put("u:" + supaNo, balance("u:" + supaNo) - cost);
        return true;
    }

    private static JSONObject credit(int credit, int total, int inviteStatus) throws Exception {
        return new JSONObject().put("credit", credit).put("total_credit", total).put("invite_status", inviteStatus);
    }

    private static void answer(HttpExchange ex, int code, String msg, Object data) throws Exception {
        JSONObject json = new JSONObject().put("error_code", code).put("error_msg", msg)
                .put("log_id", UUID.randomUUID().toString());
        if (data != null) {
            json.put("data", data);
        }
        LocalServer.sendJson(ex, json.toString());
    }
}
