/*
 * Runs the version update flow against files in a temporary directory. setUp points the
 * stubs.update property at it and writes an APK body there; each test then writes
 * version.properties and starts a check. Checks are automatic or manual (util with manual true),
 * and offer() idles the main looper and returns the latest dialog for the test to read and click.
 * AsyncTask work runs inline, so a check and its download finish before the next line runs. The
 * tests cover offering and installing, ignoring a version, forced updates, dotted version names, a
 * non-APK URL and the up-to-date message.
 */
package com.player.versionupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Bon.player.R;
import Bon.player.bxplayer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import Bon.player.Host;

@RunWith(Bon.player.AppTestRunner.class)
public class UpdateTest {
    private File dir;
    /**
     * The index preferences hold count, the automatic-check counter, and ignoredVersion; the tests
     * read and reset both.
     */
    private SharedPreferences index;

    @Before
    public void setUp() throws Exception {
        Host.device();
        dir = Files.createTempDirectory("update").toFile();
        // While set, this property points version checks at the temporary directory; tearDown
        // clears it.
        System.setProperty("stubs.update", dir.getPath());
        Files.write(new File(dir, "update.apk").toPath(), "APK 1.1".getBytes());
        Context app = RuntimeEnvironment.getApplication();
        index = app.getSharedPreferences("index", 0);
        // Every AsyncTask runs on the calling thread, so no background step is left pending when
        // offer() is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.update"); // back to the server's own version file
    }

    /**
     * versionCode is compared with the installed code (1, as the up-to-date test shows), mode "1"
     * makes the update forced and "2" allows later, and apk is the file name at the end of apkUrl.
     */
    private void version(int code, String mode, String apk) throws Exception {
        String v = "versionCode=" + code + "\nversionName=1.1\nmode=" + mode + "\ntitle=新版本 1.1\n"
                + "content=更流畅\napkUrl=http://update.example/apk/" + apk + "\n";
        Files.write(new File(dir, "version.properties").toPath(), v.getBytes("UTF-8"));
    }

    /**
     * Idling runs the posted dialog code first; the latest dialog is returned, or null if none has
     * been shown at all.
     */
    private static AlertDialog offer() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A manual check sets yesorno to "yes" and isinto to false; an automatic one keeps what the
     * constructor set.
     */
    private UpdateApkVersionUtil util(Activity a, boolean manual) {
        UpdateApkVersionUtil u = new UpdateApkVersionUtil(a, "15", "Robo");
        if (manual) {
            u.setYesorno("yes");
            u.setIsinto(false);
        }
        return u;
    }

    @Test
    public void menuCheckOffersDownloadsAndInstalls() throws Exception {
        version(2, "2", "update.apk");
        index.edit().putInt("count", 1).commit(); // the first start's automatic check is done
        bxplayer a = Robolectric.buildActivity(bxplayer.class).setup().get();
        shadowOf(a).clickMenuItem(3); // 检查更新
        AlertDialog d = offer();
        assertEquals("新版本 1.1", shadowOf(d).getTitle().toString());
        View v = shadowOf(d).getView();
        assertEquals("更流畅", ((TextView) v.findViewById(R.id.tvUpdateTitle)).getText().toString());
        // A non-forced offer shows the ignore box unticked and has a later button.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutState).getVisibility());
        assertFalse(((CheckBox) v.findViewById(R.id.ckState)).isChecked());
        assertEquals("以后再说", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(d, DialogInterface.BUTTON_POSITIVE); // 现在升级
        // Upgrading now downloads the body into /sdcard/wxjs/ and starts a VIEW intent with the
        // package-archive MIME type on that file.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("APK 1.1", new String(Files.readAllBytes(apk.toPath())));
        assertTrue(apk.getPath().startsWith("/sdcard/wxjs/"));
    }

    @Test
    public void ignoredVersionIsNotOfferedAgainAutomatically() throws Exception {
        version(2, "2", "update.apk");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        util(a, false).checkUpate();
        AlertDialog d = offer();
        ((CheckBox) shadowOf(d).getView().findViewById(R.id.ckState)).setChecked(true);
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1.1f, index.getFloat("ignoredVersion", 0f), 0f);
        // count is reset so that the next automatic check runs at all; it offers nothing only
        // because 1.1 is ignored, shown by the latest dialog being the old one.
        index.edit().putInt("count", 0).commit();
        util(a, false).checkUpate();
        assertSame(d, offer()); // no new dialog
        // A manual check disregards the ignored version and opens a new dialog with the box
        // already ticked.
        util(a, true).startUpdate(); // a manual check still offers it, box ticked
        AlertDialog again = offer();
        assertNotSame(d, again);
        assertTrue(((CheckBox) shadowOf(again).getView().findViewById(R.id.ckState)).isChecked());
    }

    @Test
    public void forcedUpdateHasNoLaterAndEndsAppWithoutStorage() throws Exception {
        version(2, "1", "update.apk");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        util(a, false).checkUpate();
        AlertDialog d = offer();
        View v = shadowOf(d).getView();
        // A forced offer hides the ignore box, the alert text and the later button, so upgrading
        // is the only choice.
        assertEquals(View.GONE, v.findViewById(R.id.layoutState).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tvUpdateAlert).getVisibility());
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // With external storage removed, the forced upgrade cannot download: a toast names the
        // card and the process is killed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请检查sdCard是否安装", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void dottedVersionIsOffered() throws Exception {
        version(2, "2", "update.apk");
        Files.write(new File(dir, "version.properties").toPath(), "versionName=1.1.2\n".getBytes(),
                java.nio.file.StandardOpenOption.APPEND); // the later line wins
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        util(a, false).checkUpate();
        // The dotted name 1.1.2 from the later line still produces an offer, whose title comes
        // from the title field rather than versionName.
        assertEquals("新版本 1.1", shadowOf(offer()).getTitle().toString());
    }

    @Test
    public void nonApkUrlFailsAndAllowsAnotherAutomaticCheck() throws Exception {
        version(2, "2", "notes.html");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        util(a, false).checkUpate();
        // An automatic check raises count to 1; a non-.apk download fails with a toast, resets
        // count to 0 so the next start checks again, and starts no installer.
        assertEquals(1, index.getInt("count", 0));
        click(offer(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("升级失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, index.getInt("count", 1));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void manualCheckWhenUpToDateSaysSo() throws Exception {
        version(1, "2", "update.apk");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        util(a, false).checkUpate();
        assertNull(offer()); // an automatic check says nothing
        // A manual check against versionCode 1 reports the installed version as name(code), here
        // 1.0(1).
        util(a, true).startUpdate();
        String msg = shadowOf(offer()).getMessage().toString();
        assertTrue(msg, msg.startsWith("您已是最新版本.") && msg.contains("1.0(1)"));
    }
}
