package Bon.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import ftpserver.LocalFtpServer;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the launcher does it: the splash, then the portal after 2 s. With
 * -Dlink=URL the link is handed to the portal's WebViewClient as a tap would, and the screen it
 * opens is shown. Screenshots go to target/screens/.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        System.out.println("screen: " + Host.screenshot(splash, "1-splash"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Activity portal = Host.nextActivity();
        if (portal == null) {
            System.out.println("the splash did not open the portal");
            return;
        }
        Host.startServices();
        WebView web = (WebView) portal.findViewById(R.id.webkit);
        System.out.println("portal loads: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("screen: " + Host.screenshot(portal, "2-portal"));
        String activity = System.getProperty("activity", "");
        if (activity.length() > 0) {
            // as "am start -n": the activity with the string extras given as -Dextra.NAME=VALUE
            Intent intent = new Intent().setClassName(portal, activity);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("extra.")) {
                    intent.putExtra(name.substring(6), System.getProperty(name));
                }
            }
            portal.startActivity(intent);
            Activity started = Host.nextActivity();
            ShadowLooper.idleMainLooper(Long.getLong("wait", 1), java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("opened: " + started.getClass().getName());
            System.out.println("screen: " + Host.screenshot(started, "3-started"));
        }
        String link = System.getProperty("link", "");
        if (link.length() > 0) {
            if (link.startsWith("upload://") && System.getProperty("noftp") == null) {
                // the FTP server that the link points at
                LocalFtpServer.start(new File("target/ftp"), Integer.parseInt(link.replaceAll(".*port:(\\d+).*", "$1")));
            }
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            ShadowLooper.idleMainLooper();
            Host.startServices();
            Activity opened = Host.nextActivity();
            System.out.println("portal loads: " + shadowOf(web).getLastLoadedUrl());
            if (opened != null) {
                ShadowLooper.idleMainLooper(Long.getLong("wait", 1), java.util.concurrent.TimeUnit.SECONDS);
                System.out.println("opened: " + opened.getClass().getName());
                System.out.println("screen: " + Host.screenshot(opened, "3-opened"));
                String pick = System.getProperty("pick", "");
                if (pick.length() > 0) {
                    // the user picks each file in the upload screen's picker, then taps upload
                    GridView grid = (GridView) opened.findViewById(R.id.gvMain);
                    for (String f : pick.split(",")) {
                        int add = grid.getAdapter().getCount() - 1;
                        grid.performItemClick(null, add, add);
                        ShadowActivity.IntentForResult picker = shadowOf(opened).getNextStartedActivityForResult();
                        shadowOf(opened).receiveResult(picker.intent, Activity.RESULT_OK,
                                new Intent().setData(Uri.fromFile(new File(f).getAbsoluteFile())));
                    }
                    ShadowLooper.idleMainLooper();
                    System.out.println("screen: " + Host.screenshot(opened, "4-picked"));
                    opened.findViewById(R.id.bUpload).performClick();
                    for (int i = 0; i < 100 && !opened.isFinishing(); i++) {
                        Thread.sleep(100);
                        ShadowLooper.idleMainLooper();
                    }
                    System.out.println("portal loads: " + shadowOf(web).getLastLoadedUrl());
                    System.out.println("screen: " + Host.screenshot(opened, "5-uploaded"));
                }
            } else {
                System.out.println("screen: " + Host.screenshot(portal, "3-portal"));
            }
        }
    }
}
