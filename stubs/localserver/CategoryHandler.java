// Stand-in for the category host (category.host1): answers the onboarding screen's category
// request, an encrypted form POSTed by ListFetcher, with the languages and categories of
// news-data.json, the language of the request's locale first.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> req = LocalServer.decodeForm(LocalServer.readBody(ex));
        if (req == null) {
            LocalServer.sendJson(ex, "{\"code\":1}");
            return;
        }
        try {
            String lang = NewsHandler.language(req);
            JSONArray languages = NewsHandler.data().getJSONArray("languages");
            JSONArray list = new JSONArray();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject l = languages.getJSONObject(i);
                    if (lang.equals(l.getString("value")) == (pass == 0)) {
                        list.put(new JSONObject()
                                .put("lang", new JSONObject().put("text", l.getString("text"))
                                        .put("value", l.getString("value")))
                                .put("category", l.getJSONArray("category")));
                    }
                }
            }
            LocalServer.sendJson(ex, new JSONObject().put("code", 0).put("list", list).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
