/*
 * Launches the splash activity and checks each way it can end. Normally it waits, finishes, and
 * starts the portal with a device code fetched from the server and stored under
 * WuXianJiangSuSaveId. Airplane mode or a missing network makes it show a dialog and stay open
 * until that dialog is confirmed, and an app already marked as entered makes it close during
 * launch. The last test calls ParseXML and ParseIdXML directly with an XML body.
 */
package Bon.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import net.ralrivia.BApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash opens the portal with the server's device code. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * Launches the activity the way the home screen does, with a MAIN intent in the LAUNCHER
     * category, through the whole create, start and resume cycle.
     */
    private LoadActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
    }

    @Test
    public void splashOpensPortalWithServerCode() {
        LoadActivity splash = launch();
        // The hand-over is delayed: one second of looper time starts nothing, and by two seconds
        // the splash has finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Activity portal = Host.nextActivity();
        assertEquals(bxplayer.class, portal.getClass());
        // The stored code has the form A followed by digits, and the first portal URL carries it
        // as code, then sys, then the IMEI between & separators.
        String code = portal.getSharedPreferences("WuXianJiangSuSaveId", 0).getString("code", null);
        assertTrue(code.matches("A\\d+"));
        String url = shadowOf((WebView) portal.findViewById(R.id.webkit)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://portal.example/Default.aspx?code=" + code + "&sys="));
        assertTrue(url, url.contains("&imei=" + Host.IMEI + "&"));

        // the next start keeps the stored code
        Activity again = Robolectric.buildActivity(bxplayer.class).setup().get();
        // Building the portal directly, without the splash, reuses the stored code in its first
        // URL.
        assertTrue(shadowOf((WebView) again.findViewById(R.id.webkit)).getLastLoadedUrl()
                .startsWith("http://portal.example/Default.aspx?code=" + code + "&"));
    }

    @Test
    public void airplaneModeAndNoNetworkEndTheSplash() {
        // Android answers this Global setting when it is read as a System one; Robolectric doesn't
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 1);
        assertDialogEndsSplash("请不要在飞行模式下使用本软件.");
        // Airplane mode is switched back off first, so that only the missing network can cause the
        // second dialog.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertDialogEndsSplash("请设置您的网络接入方式");
    }

    /**
     * Expects a dialog with exactly this message; three seconds of looper time, more than the two
     * the normal hand-over needs, must start nothing and leave the splash open until the positive
     * button is clicked and the looper runs.
     */
    private void assertDialogEndsSplash(String message) {
        LoadActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesWhenAlreadyEntered() {
        // With the app marked as entered, the splash finishes during launch and never sets its
        // image view.
        BApp.getIns().setEnter(true);
        LoadActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertNull(splash.imageView);
    }

    @Test
    public void deviceCodeIsReadFromTheServerXml() {
        ParseXML parse = new ParseXML();
        // A request to port 1 makes getFile return null rather than throw.
        assertNull(parse.getFile("http://portal.example:1/setAndroidCode.aspx"));
        // The parser skips the other element and trims the newline and spaces around the code,
        // leaving "B77" in the static ParseIdXML.code.
        parse.parseXml(new ParseIdXML(), new InputSource(new StringReader(
                "<?xml version=\"1.0\"?><root><other>x</other><code>\n  B77 </code></root>")));
        assertEquals("B77", ParseIdXML.code);
    }
}
