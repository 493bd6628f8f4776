// Stand-in for the gift-exchange server (the recharge host of lglobal.prop, HTTPS), whose pages the
// app shows in a WebView. The app POSTs "p=" + URL-encode(CryptoUtils.encode(CryptoUtils.encrypt(
// form, CryptoKeys.getKey()))) (form: mcc, lang, app_id, client_id, timestamp), and the WebView
// sends the account's cookie psu=..;pmc=.. signed over that same body (see UserHost).
//   /v1/gift/list           an HTML list of the gifts of gifts.json and the user's coins; each gift
//                           is a form that posts the same p to the exchange page
//   /v1/gift/exchange?id=g  spends the gift's coins (the credit host's balance) and shows a gift
//                           code; pages talk to the app through prompt(): app://toast/1 (too few
//                           coins), app://toast/2 (out of stock), app://copy/<code>,
//                           app://action/closewindow
// A body that does not decode or a cookie that does not hold gets a 403 page.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.interlaken.common.util.CryptoKeys;
import org.interlaken.common.util.CryptoUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GiftHost implements HttpHandler {
    private final UserHost users;
    private final CreditHost credit;
    private final JSONArray gifts;
    private final Map<String, Integer> stock = new HashMap<>();

    public GiftHost(UserHost users, CreditHost credit) {
        this.users = users;
        this.credit = credit;
        try {
            gifts = new JSONArray(Files.readString(Paths.get("stubs/localserver/gifts.json")));
            for (int i = 0; i < gifts.length(); i++) {
                stock.put(gifts.getJSONObject(i).getString("id"), gifts.getJSONObject(i).getInt("stock"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = LocalServer.readBody(ex);
        String p = LocalServer.parseForm(new String(body, StandardCharsets.UTF_8)).get("p");
        Map<String, String> form = null;
        try {
            form = LocalServer.parseForm(CryptoUtils.decrypt(CryptoUtils.decode(p), CryptoKeys.getKey()));
        } catch (Exception e) {
        }
        // A browser form re-posts p in its own URL encoding, so the signature may be over either.
        UserHost.Account account = form == null || form.get("timestamp") == null ? null
                : users.check(ex.getRequestHeaders(), body, ("p=" + URLEncoder.encode(p, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        if (account == null) {
            page(ex, 403, "<p>Please log in to exchange your coins.</p>");
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/v1/gift/list")) {
                list(ex, account, p);
            } else if (path.equals("/v1/gift/exchange")) {
                String query = ex.getRequestURI().getQuery();
                exchange(ex, account, query == null ? null : LocalServer.parseForm(query).get("id"));
            } else {
                page(ex, 404, "<p>No such page.</p>");
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void list(HttpExchange ex, UserHost.Account account, String p) throws Exception {
        StringBuilder html = new StringBuilder("<h1>Gifts</h1><p>You have " + credit.balanceOf(account.supaNo) + " coins.</p><ul>");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            html.append("<li><form method=\"post\" action=\"/v1/gift/exchange?id=").append(gift.getString("id"))
                    .append("\"><input type=\"hidden\" name=\"p\" value=\"").append(p).append("\">")
                    .append(gift.getString("name")).append(": ").append(gift.getInt("cost")).append(" coins, ")
                    .append(stockOf(gift)).append(" left <button>Exchange</button></form></li>");
        }
        html.append("</ul>").append(button("Close", "app://action/closewindow"));
        page(ex, 200, html.toString());
    }

    private void exchange(HttpExchange ex, UserHost.Account account, String id) throws Exception {
        JSONObject gift = null;
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).getString("id").equals(id)) {
                gift = gifts.getJSONObject(i);
            }
        }
        if (gift == null) {
            page(ex, 404, "<p>No such gift.</p>");
            return;
        }
        String result;
        synchronized (this) {
            if (stockOf(gift) <= 0) {
                result = "<p>Out of stock.</p><script>prompt('app://toast/2')</script>";
            } else if (!credit.spend(account.supaNo, gift.getInt("cost"))) {
                result = "<p>Not enough coins.</p><script>prompt('app://toast/1')</script>";
            } else {
                stock.put(id, stockOf(gift) - 1);
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
                result = "<p>" + gift.getString("name") + ": your code is <b>" + code + "</b></p>"
                        + button("Copy the code", "app://copy/" + code);
            }
        }
        page(ex, 200, result + button("Close", "app://action/closewindow"));
    }

    private int stockOf(JSONObject gift) throws Exception {
        return stock.get(gift.getString("id"));
    }

    private static String button(String text, String prompt) {
        return "<button onclick=\"prompt('" + prompt + "')\">" + text + "</button>";
    }

    private static void page(HttpExchange ex, int status, String content) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Gifts</title></head><body>" + content + "</body></html>";
        LocalServer.send(ex, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
