// Stand-in for the account server (the user host of im_global.prop): "user/register" signs a user
// in with the token a sign-in service handed the app (utype 2: auth_code, utype 3: access_token),
// keeps the account (one per device and sign-in type), and answers with its RSA public key
// (data.key) and the session cookies: psu (the session) and pms = RSA-private(md5(psu)|servertime).
// The credit and message hosts check the app's signed cookie "psu=..;pmc=.." against the accounts
// kept here: pmc = RSA-public("1|" + (crc32(body) ^ crc32(secret)) + "|" + md5(psu)), where the
// secret is the "cr" the account registered with.
package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Cipher;

import org.interlaken.common.util.Md5Utils;
import org.json.JSONObject;

public class UserHost implements HttpHandler {

    /** One registered account. */
    public static class Account {
        public String supaNo;
        public String psu;
        public String secret;
        public String nickname;
        public String email;
    }

    private final KeyPair keys;
    private final Map<String, Account> byUser = new HashMap<>();
    private final Map<String, Account> bySession = new HashMap<>();
    private long nextSupaNo = 100001;

    public UserHost() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keys = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/user/register")) {
            LocalServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = LocalServer.parseForm(new String(LocalServer.readBody(ex), StandardCharsets.UTF_8));
        String utype = form.get("utype");
        String token = "2".equals(utype) ? form.get("auth_code") : "3".equals(utype) ? form.get("access_token") : null;
        String secret = form.get("cr");
        String device = form.get("android_id");
        if (isEmpty(token) || isEmpty(secret) || isEmpty(device)) {
            LocalServer.sendJson(ex, "{\"error_code\":40001,\"error_msg\":\"invalid params\"}");
            return;
        }
        Account account;
        synchronized (this) {
            account = byUser.get(utype + ":" + device);
            if (account == null) {
                account = new Account();
                account.supaNo = String.valueOf(nextSupaNo++);
                account.nickname = "User " + account.supaNo;
                account.email = "user" + account.supaNo + "@example.com";
                byUser.put(utype + ":" + device, account);
            }
            if (account.psu != null) {
                bySession.remove(account.psu);
            }
            account.psu = UUID.randomUUID().toString().replace("-", "");
            account.secret = secret;
            bySession.put(account.psu, account);
        }
        try {
            JSONObject data = new JSONObject()
                    .put("supa_no", account.supaNo)
                    .put("access_token", UUID.randomUUID().toString().replace("-", ""))
                    .put("nickname", account.nickname)
                    .put("email", account.email);
            if (!"0".equals(form.get("key_need"))) {
                data.put("key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            }
            String pms = rsa(Cipher.ENCRYPT_MODE, Md5Utils.md5(account.psu) + "|" + System.currentTimeMillis());
            Headers headers = ex.getResponseHeaders();
            headers.add("Set-Cookie", "psu=" + URLEncoder.encode(account.psu, "UTF-8") + "; Path=/");
            headers.add("Set-Cookie", "pms=" + URLEncoder.encode(pms, "UTF-8") + "; Path=/");
            LocalServer.sendJson(ex, new JSONObject().put("error_code", 0).put("error_msg", "ok")
                    .put("data", data).toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The account whose signed cookie (request header "Cookie") matches one of the given bodies;
     * null when there is no cookie, it names no account, or its signature does not hold.
     */
    public synchronized Account check(Headers headers, byte[]... bodies) {
        Map<String, String> cookie = new HashMap<>();
        String value = headers.getFirst("Cookie");
        if (value == null) {
            return null;
        }
        for (String part : value.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookie.put(part.substring(0, eq).trim(), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Account account = bySession.get(cookie.get("psu"));
        if (account == null || cookie.get("pmc") == null) {
            return null;
        }
        try {
            String[] signed = rsa(Cipher.DECRYPT_MODE, cookie.get("pmc")).split("\\|");
            if (signed.length != 3 || !"1".equals(signed[0]) || !signed[2].equals(Md5Utils.md5(account.psu))) {
                return null;
            }
            for (byte[] body : bodies) {
                if (body != null && Long.parseLong(signed[1]) == (crc(body) ^ crc(account.secret.getBytes()))) {
                    return account;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Encrypts with the private key (to Base64) or decrypts Base64 made with the public key. */
    private String rsa(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, keys.getPrivate());
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static long crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
