/*
 * Tests the push-message path: messages are queued on the stub server with addPushData,
 * TempleMessageGetService fetches them with getPushData, ParseMessageXML parses each one into
 * static fields, and every message becomes a notification that opens LoadActivity. setUp starts
 * the stub server on port 80, sets the device id and drains the queue so each test sees only its
 * own messages. Polls happen only while the main looper idles, in 14 s steps, and screen-off and
 * screen-on broadcasts hold and release notifications.
 */
package net.dravator.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Bon.player.LoadActivity;
import Bon.player.ParseXML;
import Bon.player.R;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import net.ralrivia.BApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.xml.sax.InputSource;
import stubserver.StubServer;

@RunWith(Bon.player.AppTestRunner.class)
public class PushTest {
    private static final String PUSH = "http://push.example/wapadmin/push/webPushData.aspx?action=";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        StubServer.start(80);
        app = RuntimeEnvironment.getApplication();
        // This device id comes back as the imei in ParamEntity, which
        // parsesMessagesAndBuildsTheUrl checks.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ParseXML parse = new ParseXML();
        do { // drain what earlier tests left queued
            // content is static and only set when a message parses, so it is cleared first; an
            // empty answer leaves it empty and ends the loop.
            ParseMessageXML.content = "";
            parse.parseXml(new ParseMessageXML(), new InputSource(parse.getFile(PUSH + "getPushData")));
        } while (ParseMessageXML.content.length() > 0);
    }

    private static void queue(String content, String progid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PUSH + "addPushData").openConnection();
        c.setDoOutput(true);
        // Form body with the content URL-encoded as UTF-8; hasprog and attribute are fixed to 1
        // and vod.
        c.getOutputStream().write(("content=" + URLEncoder.encode(content, "UTF-8") + "&progid=" + progid
                + "&hasprog=1&attribute=vod").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private static void poll(int times) {
        // A poll period is taken as 14 s, so poll(2) idles 28000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14000L * times));
    }

    private static void screen(Context c, String action) {
        c.sendBroadcast(new Intent(action));
        // Idles after sending so receivers registered on the main looper have run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<TempleMessageGetService> startService() throws Exception {
        // first start: AsyncPushParam turns push on and TrunOnUnits starts the service
        AsyncPushParam.getInstance().submitpushparam(app, () -> TrunOnUnits.trunOnPush(app));
        // The start arrives after real time passes, so the test waits up to 50 × 100 ms for the
        // service intent.
        for (int i = 0; i < 50 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(100);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TempleMessageGetService.class.getName(), started.getComponent().getClassName());
        ServiceController<TempleMessageGetService> sc =
                Robolectric.buildService(TempleMessageGetService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return sc;
    }

    @Test
    public void queuedMessagesBecomeNotificationsThatOpenTheApp() throws Exception {
        queue("今晚八点 新闻联播", "12");
        queue("直播预告", "abc");
        startService();
        // A numeric progid doubles as the notification id.
        Notification n = shadowOf(nm).getNotification(12);
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.app_name), text(v, R.id.notification_title));
        assertTrue(text(v, R.id.notification_time).matches("\\d{1,2}:\\d\\d"));
        assertEquals("今晚八点 新闻联播", text(v, R.id.notification_content));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("push", open.getStringExtra("status"));
        assertEquals("12", open.getStringExtra("progId"));
        assertEquals("vod", open.getStringExtra("attribute"));
        assertEquals("1", open.getStringExtra("hasprog"));
        assertEquals("今晚八点 新闻联播", open.getStringExtra("content"));

        // The progid abc is not a number, so that message is posted under id 0 with progId 0 in
        // its intent.
        poll(1); // next poll: non-numeric progid posts under id 0
        Intent second = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("0", second.getStringExtra("progId"));
        assertEquals("直播预告", second.getStringExtra("content"));
        poll(1); // empty answer: nothing new
        // Two notifications remain after an empty answer, one per queued message.
        assertEquals(2, shadowOf(nm).size());

        screen(app, Intent.ACTION_SCREEN_OFF);
        queue("第三条", "13");
        poll(2);
        // While the screen is off, two polls post nothing; the message is held until screen on.
        assertNull(shadowOf(nm).getNotification(13));
        screen(app, Intent.ACTION_SCREEN_ON);
        assertNotNull(shadowOf(nm).getNotification(13));
    }

    @Test
    public void pushOffStopsPollingAndTheServiceStaysDown() throws Exception {
        ServiceController<TempleMessageGetService> sc = startService();
        // what the portal's push=off link does
        TempleMessageGet.ConnectStop();
        // Stops the running poll and records status 2, so later polls and screen on post nothing.
        SharedPreferencesDao.savePushStatus(app, "2");
        queue("不该出现", "14");
        poll(1);
        screen(app, Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(nm).getNotification(14));
        sc.destroy();
        // Destroying the service with push off does not start it again.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void parsesMessagesAndBuildsTheUrl() {
        new ParseXML().parseXml(new ParseMessageXML(), new InputSource(new StringReader(
                "<message><content> 新闻 &amp; 天气 </content><hasprog>1</hasprog>"
                        + "<attribute>live</attribute><progid>7</progid></message>")));
        // Content comes out trimmed and with the entity unescaped, and each tag lands in its own
        // static field.
        assertEquals("新闻 & 天气|1|live|7", ParseMessageXML.content + "|" + ParseMessageXML.hasprog
                + "|" + ParseMessageXML.attribute + "|" + ParseMessageXML.progid);

        ParamEntity p = BApp.getIns().getParamEntity();
        assertEquals("860000000000001", p.imei);
        p.sys = "Nexus S";
        p.os = "android4.0";
        // The URL already has a query, so parameters follow with &; sys is form-encoded and imsi
        // stays empty.
        assertEquals(PUSH + "getPushData&imei=860000000000001&imsi=&sys=Nexus+S&os=android4.0&verCode=1&verName=1.0",
                PushOrUpdateUrlUnits.getLastUrl(PUSH + "getPushData", p));
        assertTrue(PushOrUpdateUrlUnits.getLastUrl("http://push.example/p.aspx", p)
                .startsWith("http://push.example/p.aspx?imei="));
    }

    @Test
    public void readToStringGivesTheWholeText() throws Exception {
        String xml = "<message><content>news at 8</content><progid>7</progid></message>";
        // The XML must come back exactly, with nothing dropped or added.
        assertEquals(xml, new TempleMessageGet(PUSH + "getPushData", app)
                .readToString(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
