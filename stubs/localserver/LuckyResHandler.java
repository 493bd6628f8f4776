// Stand-in for the slot machine's resource host: serves LuckyRes.zip, built at start from the files
// in stubs/localserver/luckyres/ (each under LuckyRes/ in the zip), and each of those files by
// name. writeConfig points the app's slot_machine_pr.prop at it with the zip's real MD5 and the
// version in luckyres/version.txt.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LuckyResHandler implements HttpHandler {

    public static final String PATH = "/lucky/";
    private static final String ZIP_NAME = "LuckyRes.zip";
    private static final File FOLDER = new File("stubs/localserver/luckyres");

    private final byte[] zip;

    LuckyResHandler() throws IOException {
        zip = buildZip();
    }

    /** The zip holds a LuckyRes/ folder with every file, in name order and with fixed times. */
    private static byte[] buildZip() throws IOException {
        File[] files = FOLDER.listFiles();
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File f : files) {
                ZipEntry entry = new ZipEntry("LuckyRes/" + f.getName());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PATH.length());
        if (name.equals(ZIP_NAME)) {
            LocalServer.send(ex, 200, "application/zip", zip);
            return;
        }
        File file = new File(FOLDER, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            LocalServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
        LocalServer.send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** Writes slot_machine_pr.prop (res_url, res_md5, res_version) into the app's files folder. */
    void writeConfig(File filesDir, String host) throws IOException {
        String version = Files.readString(new File(FOLDER, "version.txt").toPath()).trim();
        String md5 = org.interlaken.common.c.d.a(zip);
        LocalServer.write(new File(filesDir, "slot_machine_pr.prop"),
                "res_url=http://" + host + PATH + ZIP_NAME + "\nres_md5=" + md5 + "\nres_version=" + version + "\n");
    }
}
