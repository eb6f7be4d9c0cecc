/*
 * Stand-in for the app's push server (push.example, /wapadmin/push/webPushData.aspx):
 * action=getPushData answers the oldest queued message, or an empty one when none is queued, in
 * the XML that ParseMessageXML reads; a POST with action=addPushData and the fields content,
 * progid, hasprog, attribute queues a message, e.g.
 * curl --resolve push.example:80:127.0.0.1 -d 'content=…&progid=12'
 *      'http://push.example/wapadmin/push/webPushData.aspx?action=addPushData'
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

public class PushHandler implements HttpHandler {

    private final LinkedList<Map<String, String>> queue = new LinkedList<Map<String, String>>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.params(ex);
        String action = q.get("action");
        if ("addPushData".equals(action) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            int size;
            synchronized (queue) {
                queue.add(q);
                size = queue.size();
            }
            StubServer.send(ex, 200, "text/plain", "queued " + size);
        } else if ("getPushData".equals(action)) {
            Map<String, String> m;
            synchronized (queue) {
                m = queue.poll();
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><message>");
            for (String field : new String[] { "content", "hasprog", "attribute", "progid" }) {
                xml.append('<').append(field).append('>')
                        .append(m == null ? "" : UpdateHandler.esc(m.get(field)))
                        .append("</").append(field).append('>');
            }
            StubServer.send(ex, 200, "text/xml; charset=utf-8", xml.append("</message>").toString());
        } else {
            StubServer.send(ex, 400, "text/plain", "unknown action " + action);
        }
    }
}
