/*
 * Stand-in for the app's update server (update.example): GetAndroidXML.aspx compares the client's
 * verCode with the version file the server holds (version.properties in the folder named by
 * -Dstubs.update, default stubs/update) and answers the XML that ParseVerXML reads; any other path
 * serves the file of that folder named by the path's last segment (the APK the version file names).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

public class UpdateHandler implements HttpHandler {

    static File dir() {
        return new File(System.getProperty("stubs.update", "stubs/update"));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/GetAndroidXML.aspx")) {
            Map<String, String> q = StubServer.params(ex);
            File file = new File(dir(), "version.properties");
            if (!file.isFile()) {
                StubServer.send(ex, 404, "text/plain", "no version file " + file);
                return;
            }
            Properties v = new Properties();
            Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                v.load(in);
            } finally {
                in.close();
            }
            int client;
            try {
                client = Integer.parseInt(q.get("verCode"));
            } catch (NumberFormatException e) {
                client = 0;
            }
            boolean newer = client < Integer.parseInt(v.getProperty("versionCode").trim());
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><update>"
                    + "<checkStatus>" + (newer ? 1 : 0) + "</checkStatus>"
                    + "<updatestatus>" + (newer ? v.getProperty("mode").trim() : "0") + "</updatestatus>"
                    + "<verNo>" + esc(v.getProperty("versionName")) + "</verNo>"
                    + "<title>" + esc(v.getProperty("title")) + "</title>"
                    + "<content>" + esc(v.getProperty("content")) + "</content>"
                    + "<apkUrl>" + esc(v.getProperty("apkUrl")) + "</apkUrl></update>";
            StubServer.send(ex, 200, "text/xml; charset=utf-8", xml);
            return;
        }
        File f = new File(dir(), path.substring(path.lastIndexOf('/') + 1));
        if (!f.isFile() || f.getName().equals("version.properties")) {
            StubServer.send(ex, 404, "text/plain", "no such file " + path);
            return;
        }
        StubServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
