// Stand-in for the app's upgrade server (upgrade.host1/2 + upgrade.path of lglobal.prop): answers
// the update library's check, GET /upgrade/check?pkg=<package>&vc=<version code>&vn=<name>, from
// the releases listed in upgrade.properties, and serves the release files under /upgrade/files/.
// A release newer than the asking version is answered with its info and download URL; otherwise
// the answer names the asking version (no update).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

public final class UpgradeHandler implements HttpHandler {

    private static final String DIR = "stubs/localserver/upgrade";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/upgrade/files/")) {
            File file = new File(DIR, new File(path).getName());
            if (file.isFile()) {
                LocalServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            } else {
                LocalServer.send(ex, 404, "text/plain", new byte[0]);
            }
            return;
        }
        if (!path.equals("/upgrade/check")) {
            LocalServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> query = LocalServer.parseForm(ex.getRequestURI().getRawQuery());
        String pkg = query.get("pkg");
        int asked;
        try {
            asked = Integer.parseInt(query.get("vc"));
        } catch (RuntimeException e) {
            LocalServer.send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        Properties releases = new Properties();
        try (InputStream in = new FileInputStream(new File(DIR, "upgrade.properties"))) {
            releases.load(in);
        }
        JSONObject answer = new JSONObject();
        try {
            int latest = Integer.parseInt(releases.getProperty(pkg + ".version_code", "0"));
            if (latest > asked) {
                answer.put("version_code", latest);
                answer.put("title", releases.getProperty(pkg + ".title"));
                answer.put("message", releases.getProperty(pkg + ".message"));
                answer.put("type", releases.getProperty(pkg + ".type", "dialog"));
                answer.put("url", "http://" + ex.getRequestHeaders().getFirst("Host")
                        + "/upgrade/files/" + releases.getProperty(pkg + ".file"));
            } else {
                answer.put("version_code", asked);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        LocalServer.sendJson(ex, answer.toString());
    }
}
