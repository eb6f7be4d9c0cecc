/*
 * Drives the portal activity under Robolectric: setUp launches the splash, idles until it hands
 * over, and keeps the portal and its WebView in fields that every helper and test share. tap feeds
 * a link straight into the WebView client's override hook, so the portal's link routing runs
 * without any page loading. The tests then read what the routing did: started() pops activity
 * starts from the application's queue in order, the shadow WebView gives the last loaded URL, and
 * background() gives each tab button's image. Covered are link routing, tab states, back and
 * history, the menu, the share and upload link formats, push switching and the shake event.
 */
package Bon.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import net.dravator.push.SharedPreferencesDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal's buttons, history, menu and the links it hands to the app. */
@RunWith(AppTestRunner.class)
public class PortalTest {

    /**
     * The activity the splash handed over to; all assertions read its views and preferences.
     */
    private bxplayer portal;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Host.device();
        // The splash is set up fully, and two seconds of looper time let its delayed hand-over
        // run; StartTest shows that nothing is started after one second.
        Robolectric.buildActivity(LoadActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        portal = (bxplayer) Host.nextActivity();
        web = (WebView) portal.findViewById(R.id.webkit);
    }

    /**
     * Calls the client's override hook directly, as a click on a link in the page would, so only
     * the portal's routing decides what happens to the link.
     */
    private void tap(String link) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /**
     * Each call consumes one queued start, so a test that skips a call reads an older start on the
     * next one; null comes back once the queue is empty.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Tab buttons are compared by the resource id their background drawable was created from,
     * which tells the plain, pressed (_1) and selected (_2) images apart.
     */
    private int background(int id) {
        return shadowOf(portal.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void linksButtonsAndHistory() {
        // An .apk link is not loaded in the page; it leaves as a VIEW intent carrying the same
        // URL.
        tap("http://dl.example/app.apk");
        Intent apk = started();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("http://dl.example/app.apk", apk.getDataString());
        // A details page is loaded with &sys= appended, and the live tab (ibtn2) switches to its
        // _2 image while the home tab (ibtn1) drops back to its plain one.
        tap("http://portal.example/LiveDetails.aspx?id=3");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://portal.example/LiveDetails.aspx?id=3&sys="));
        assertEquals(R.drawable.zhibo_2, background(R.id.ibtn2));
        assertEquals(R.drawable.zhuye, background(R.id.ibtn1));
        // Custom schemes are routed by scheme: the bind link opens an account activity named by
        // class, and rtsp opens AudioActivity.
        tap("sharebind://bind");
        assertEquals("com.ralrivia.micblog.activity.AccountManagementActivity", started().getComponent().getClassName());
        tap("rtsp://radio.example/live/1");
        assertEquals(AudioActivity.class.getName(), started().getComponent().getClassName());
        tap("http://vod.example/show.mp4");
        assertEquals("net.dortenor.videoview.VideoTempleActivity", started().getComponent().getClassName());
        // Upload links carry |-separated key:value fields; port passes on as the string "2121",
        // and filenum becomes the int extra maxFileNum, here 2.
        tap("upload://filetype:image|ftppath:127.0.0.1|port:2121|filenum:2");
        Intent upload = started();
        assertEquals("2121", upload.getStringExtra("port"));
        assertEquals(2, upload.getIntExtra("maxFileNum", 0));

        // A touch down on ibtn3 swaps in its _1 image and the up swaps in _2, and the live tab
        // returns to plain before any click has happened.
        portal.findViewById(R.id.ibtn3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.dianbo_1, background(R.id.ibtn3));
        portal.findViewById(R.id.ibtn3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.dianbo_2, background(R.id.ibtn3));
        assertEquals(R.drawable.zhibo, background(R.id.ibtn2));
        portal.findViewById(R.id.ibtn3).performClick();
        // The VOD URL is built from the code stored under WuXianJiangSuSaveId, so the tab URLs
        // depend on what the splash saved.
        String code = portal.getSharedPreferences("WuXianJiangSuSaveId", 0).getString("code", null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://portal.example/VodType.aspx?code=" + code + "&sys="));

        // back walks the history: from the VOD page to the live page
        shadowOf(web).setCanGoBack(true);
        // With history available, back calls goBack once instead of prompting, and the tab images
        // follow the previous page: live selected again, VOD plain.
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(R.drawable.zhibo_2, background(R.id.ibtn2));
        assertEquals(R.drawable.dianbo, background(R.id.ibtn3));
    }

    @Test
    public void moreButtonSendsCodeAndPlaylistOnlyOpensPlayer() {
        // The ibtn5 page must carry the stored code as its code query parameter; the full URL
        // serves as the failure message.
        portal.findViewById(R.id.ibtn5).performClick();
        String more = shadowOf(web).getLastLoadedUrl();
        String code = portal.getSharedPreferences("WuXianJiangSuSaveId", 0).getString("code", null);
        assertEquals(more, code, android.net.Uri.parse(more).getQueryParameter("code"));
        // A playlist link with a name parameter opens the video activity but loads nothing in the
        // page, so the last loaded URL is still the ibtn5 one.
        tap("http://live.example/tv1.m3u8?wxjs_livename=tv");
        assertEquals("net.dortenor.videoview.VideoTempleActivity", started().getComponent().getClassName());
        assertEquals(more, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadFileReturnsTheWholeResponse() {
        // 1500 'a' characters make the response long, so a read that stopped early would lose the
        // tail that the endsWith check looks for.
        String q = new String(new char[1500]).replace('\0', 'a');
        String page = portal.downloadFile("http://portal.example/Big.aspx?q=" + q);
        assertTrue(page.startsWith("<html>") && page.endsWith(q + "</p></body></html>"));
    }

    @Test
    public void backWithoutHistoryAsksToExit() {
        // A second activity exists only to check that confirming the exit finishes it as well as
        // the portal.
        Activity other = Robolectric.buildActivity(LoadActivity.class).create().get();
        shadowOf(web).setCanGoBack(false);
        // The dialog seen before the click is kept, so an unchanged latest dialog proves that
        // ibtn6 without history opened none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        portal.findViewById(R.id.ibtn6).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您确定要退出"));
        // The positive button's work is posted, so the looper must idle before both activities
        // report finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(portal.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void menuRefreshesAndExits() {
        // Menu item 2 reloads the WebView once; item 1 shows the same exit prompt as back without
        // history.
        portal.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        portal.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您确定要退出"));
    }

    /**
     * GBK bytes, then Base64 with no line breaks: the encoding that each share-link field is
     * decoded from.
     */
    private static String gbk64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("GBK"), Base64.NO_WRAP);
    }

    @Test
    public void shareLinkFieldsAreBase64Gbk() throws Exception {
        // The url field is percent-encoded before the Base64 step and must come out decoded, so
        // that field is URL-decoded after Base64 while title and img need only the Base64 step.
        tap("share://title:" + gbk64("新闻联播") + "|url:" + gbk64("http%3A%2F%2Fportal.example%2Fv%3Fid%3D1")
                + "|img:" + gbk64("http://portal.example/a.png"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // The share dialog offers three rows; clicking row 1 starts a send whose type is that
        // row's and whose content, url and img are the three decoded fields.
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(1);
        Intent send = started();
        assertEquals("tencent", send.getStringExtra("type"));
        assertEquals("新闻联播", send.getStringExtra("content"));
        assertEquals("http://portal.example/v?id=1", send.getStringExtra("url"));
        assertEquals("http://portal.example/a.png", send.getStringExtra("img"));
    }

    @Test
    public void historyGrowsPastItsArray() {
        // 1001 Subject pages go onto the portal's own history before a back step, which must still
        // select the Subject tab (ibtn4) afterwards.
        for (int i = 0; i < 1001; i++) {
            tap("http://portal.example/Subject.aspx?p=" + i);
        }
        shadowOf(web).setCanGoBack(true);
        portal.findViewById(R.id.ibtn6).performClick();
        assertEquals(R.drawable.zhuanti_2, background(R.id.ibtn4));
    }

    @Test
    public void pushLinksSwitchPolling() {
        Context app = RuntimeEnvironment.getApplication();
        // Drains every service start queued during setUp, so the checks below see only the starts
        // caused by the push links.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        // push=off stores "2" as the push status and starts no service; push=on stores "1" and
        // starts the message-polling service.
        tap("http://portal.example/More.aspx?push=off");
        assertEquals("2", SharedPreferencesDao.getPushStatus(app));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        tap("http://portal.example/More.aspx?push=on");
        assertEquals("1", SharedPreferencesDao.getPushStatus(app));
        assertEquals("net.dravator.push.TempleMessageGetService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The More tab then loads a URL carrying the push=on state that was set last.
        portal.findViewById(R.id.ibtn5).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("More.aspx?push=on"));
    }

    @Test
    public void shakeCallsThePage() throws InterruptedException {
        SensorManager sm = (SensorManager) portal.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must be registered before the Rock link, since the link is what makes
        // the portal listen to that sensor.
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        tap("http://portal.example/Rock.aspx?rock=true");
        // A reading at rest followed by one of 40 on every axis is a jump big enough for a shake;
        // the sleep keeps the two readings apart in wall-clock time.
        for (float v : new float[] { 0f, 40f }) {
            Thread.sleep(150); // the shake rule reads the wall clock
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { v, v, v }).build());
        }
        // A shake vibrates at once, and within one second of looper time the portal calls the
        // page's RockEvent through a javascript: URL.
        assertTrue(shadowOf((android.os.Vibrator) portal.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("javascript:RockEvent()", shadowOf(web).getLastLoadedUrl());
    }
}
