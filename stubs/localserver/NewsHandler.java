// Stand-in for the news host (news.host1): answers the lock screen's news request, an encrypted
// form POSTed by RemoteContentLoader, from news-data.json. The items are those of the asked
// language and categories; an automatic load (ldt=1) gets the newest ones published after its
// last request time, a manual one (ldt=2) the page older than it. Each item's picture is served
// under /news/image/<unqid>.png; its url is its page (NewsPageHandler), carrying the page's
// address in the "link" parameter that the app shares.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHandler implements HttpHandler {
    static final String DATA = "stubs/localserver/news-data.json";
    static final int PAGE_SIZE = 6;
    static final int IMAGE_W = 64;
    static final int IMAGE_H = 36;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/news/image/")) {
            sendImage(ex, path.substring("/news/image/".length()).replace(".png", ""));
            return;
        }
        Map<String, String> req = LocalServer.decodeForm(LocalServer.readBody(ex));
        if (req == null) {
            LocalServer.sendJson(ex, "{\"code\":1}");
            return;
        }
        try {
            LocalServer.sendJson(ex, answer(req, "http://" + ex.getRequestHeaders().getFirst("Host")).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static JSONObject data() throws IOException, JSONException {
        return new JSONObject(Files.readString(Paths.get(DATA)));
    }

    /** The language the request asks for: the one chosen on the category screen, else the locale's. */
    static String language(Map<String, String> req) {
        String lang = req.get("cl");
        if (lang == null || lang.isEmpty() || "null".equals(lang)) {
            lang = String.valueOf(req.get("l")).split("_")[0];
        }
        return lang;
    }

    private static JSONObject answer(Map<String, String> req, String base) throws IOException, JSONException {
        String lang = language(req);
        String ct = req.get("ct");
        List<String> cats = ct == null || ct.isEmpty() || "null".equals(ct) ? null : Arrays.asList(ct.split(","));
        long lastReq = parseLong(req.get("lastreq"));
        boolean older = "2".equals(req.get("ldt"));

        JSONObject data = data();
        List<JSONObject> picked = new ArrayList<>();
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long pub = item.getLong("pubtime");
            if (lang.equals(item.getString("lang"))
                    && (cats == null || cats.contains(item.getString("category")))
                    && (older ? lastReq <= 0 || pub < lastReq : pub > lastReq)) {
                picked.add(item);
            }
        }
        picked.sort((a, b) -> Long.compare(b.optLong("pubtime"), a.optLong("pubtime")));
        picked = picked.subList(0, Math.min(PAGE_SIZE, picked.size()));

        JSONArray list = new JSONArray();
        for (JSONObject item : picked) {
            String id = item.getString("unqid");
            list.put(new JSONObject()
                    .put("type", 3)
                    .put("unqid", id)
                    .put("url", base + "/news/page/" + id + "?link=" + URLEncoder.encode(base + "/news/page/" + id, StandardCharsets.UTF_8))
                    .put("title", item.getString("title"))
                    .put("source", item.getString("source"))
                    .put("auth", item.getString("source"))
                    .put("pubtime", item.getLong("pubtime"))
                    .put("ct", item.getLong("pubtime"))
                    .put("tag", item.getString("category"))
                    .put("image", new JSONObject().put("url", base + "/news/image/" + id + ".png"))
                    .put("width", IMAGE_W)
                    .put("height", IMAGE_H));
        }
        // The ad placements (type 8) for the lock screen's native and interstitial ads, with how
        // many native ads it may load (nd_count) and interstitials it may show a day (ad_count).
        JSONObject ads = data.getJSONObject("ads");
        JSONArray placements = ads.getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            list.put(new JSONObject(placements.getJSONObject(i).toString()).put("type", 8));
        }
        // srvtime is this server's clock, sent back as the next automatic lastreq; hsttime is the
        // oldest item handed out, the next manual lastreq (0 leaves the app's value as it is).
        long oldest = picked.isEmpty() || !(older || lastReq <= 0) ? 0
                : picked.get(picked.size() - 1).getLong("pubtime");
        return new JSONObject().put("code", 0).put("mode", 1).put("show", 1)
                .put("nd_count", ads.getInt("nd_count")).put("ad_count", ads.getInt("ad_count"))
                .put("srvtime", System.currentTimeMillis()).put("hsttime", oldest).put("list", list);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A plain picture whose colour comes from the item's id. */
    private static void sendImage(HttpExchange ex, String id) throws IOException {
        BufferedImage img = new BufferedImage(IMAGE_W, IMAGE_H, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xFFFFFF;
        for (int y = 0; y < IMAGE_H; y++) {
            for (int x = 0; x < IMAGE_W; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        LocalServer.send(ex, 200, "image/png", out.toByteArray());
    }
}
