// Stand-in for the news site that the feed's items link to: /news/page/<unqid> answers a plain
// HTML page for that item of news-data.json (title in the page title and heading, source, language
// and publication time); an id it does not know gets a 404 page.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPageHandler implements HttpHandler {
    static final String PATH = "/news/page/";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring(PATH.length());
        try {
            JSONArray items = NewsHandler.data().getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("unqid").equals(id)) {
                    String title = escape(item.getString("title"));
                    send(ex, 200, item.getString("lang"), title, "<h1>" + title + "</h1>\n<p>"
                            + escape(item.getString("source")) + " &middot; "
                            + Instant.ofEpochMilli(item.getLong("pubtime")) + "</p>");
                    return;
                }
            }
            send(ex, 404, "en", "Not found", "<p>No story " + escape(id) + "</p>");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String lang, String title, String body)
            throws IOException {
        String html = "<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
        LocalServer.send(ex, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
