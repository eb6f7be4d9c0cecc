/*
 * Stand-in for the portal server (portal.example): setAndroidCode.aspx issues a new device code,
 * and every other page answers a small HTML page naming what was asked for.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalHandler implements HttpHandler {

    private final AtomicInteger nextCode = new AtomicInteger(1000);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/setAndroidCode.aspx")) {
            String code = "A" + nextCode.incrementAndGet();
            StubServer.send(ex, 200, "text/xml; charset=utf-8",
                    "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><code>" + code + "</code></root>");
            return;
        }
        String query = ex.getRequestURI().getQuery();
        StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path + "</h1><p>"
                + (query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;")) + "</p></body></html>");
    }
}
