/*
 * Drives one scripted run of the app under Robolectric, steered by system properties.
 * Host.device() prepares the device, optional push messages are posted, the launcher activity is
 * built, and the main looper is advanced so the splash hands over to the next activity. Each
 * optional step (menu, activity, link with row and pick, push) is keyed by its own property and
 * runs in that fixed order against the portal and its WebView, printing what loaded and writing a
 * screenshot. Robolectric only records started activities and services, so Host.nextActivity and
 * Host.startServices are called after each action that may start one. The run ends by printing
 * every posted notification.
 */
package Bon.player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ftpserver.LocalFtpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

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
        // -Dpush holds messages separated by semicolons; with no property, split gives one empty
        // string, which the length check skips, so no POST is sent.
        for (String message : System.getProperty("push", "").split(";")) {
            if (message.length() > 0) {
                // queued on the push server as its operator would: -Dpush='content=…&progid=…;…'
                HttpURLConnection post = (HttpURLConnection) new URL(
                        "http://push.example/wapadmin/push/webPushData.aspx?action=addPushData").openConnection();
                post.setDoOutput(true);
                post.getOutputStream().write(message.getBytes("UTF-8"));
                // Reading the response code completes the request, and printing it shows in the
                // log whether a message was rejected.
                System.out.println("queued: " + message + " (" + post.getResponseCode() + ")");
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume and makes the activity visible, as the launcher
        // would.
        Activity splash = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        System.out.println("screen: " + Host.screenshot(splash, "1-splash"));
        // Moves the looper's clock 2 s ahead, so work the splash posted with a delay of up to 2 s
        // runs and its activity start is recorded.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Activity portal = Host.nextActivity();
        // Null when the splash recorded no activity start; every later step needs the portal, so
        // the run stops here.
        if (portal == null) {
            System.out.println("the splash did not open the portal");
            return;
        }
        // Services the portal started while it was created exist only as recorded intents until
        // they are built here.
        Host.startServices();
        WebView web = (WebView) portal.findViewById(R.id.webkit);
        // A real-time wait, with the looper idled every 50 ms, so work on background threads can
        // finish; idleMainLooper alone only moves the virtual clock.
        Host.run(1500); // the update check at the first start
        System.out.println("portal loads: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("screen: " + Host.screenshot(portal, "2-portal"));
        String menu = System.getProperty("menu", "");
        if (menu.length() > 0) {
            // the menu item with that id: 1 退出, 2 刷新, 3 检查更新
            shadowOf(portal).clickMenuItem(Integer.parseInt(menu));
            Host.run(1500);
            System.out.println("screen: " + Host.screenshot(portal, "3-menu"));
        }
        String activity = System.getProperty("activity", "");
        if (activity.length() > 0) {
            // as "am start -n": the activity with the string extras given as -Dextra.NAME=VALUE
            Intent intent = new Intent().setClassName(portal, activity);
            // Every property named extra.X becomes the string extra X: -Dextra.title=News gives
            // the extra "title" with the value "News", since substring(6) drops "extra.".
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("extra.")) {
                    intent.putExtra(name.substring(6), System.getProperty(name));
                }
            }
            portal.startActivity(intent);
            Activity started = Host.nextActivity();
            // -Dwait gives the seconds of looper time to advance, 1 when unset.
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
            // Calls the client that the app set on the WebView, as a tapped link would reach it;
            // what it does with the URL decides whether a dialog, an activity, a service or a new
            // page follows.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            // Runs what the client posted to the main looper before dialogs and started components
            // are looked for.
            ShadowLooper.idleMainLooper();
            // The screenshot comes before the click so the dialog is still on it;
            // Integer.getInteger reads the same -Drow as the item position.
            if (System.getProperty("row") != null) {
                // the user picks that row of the list dialog the link opened
                System.out.println("screen: " + Host.screenshot(portal, "3-dialog"));
                shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(Integer.getInteger("row"));
            }
            // Checked again because the link or the picked row may have started a service or an
            // activity.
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
                    // -Dpick is a comma-separated list of file paths, each fed through the picker
                    // in turn.
                    for (String f : pick.split(",")) {
                        // The add tile is taken as the grid's last item: with 3 items the click
                        // goes to position 2.
                        int add = grid.getAdapter().getCount() - 1;
                        grid.performItemClick(null, add, add);
                        ShadowActivity.IntentForResult picker = shadowOf(opened).getNextStartedActivityForResult();
                        shadowOf(opened).receiveResult(picker.intent, Activity.RESULT_OK,
                                new Intent().setData(Uri.fromFile(new File(f).getAbsoluteFile())));
                    }
                    ShadowLooper.idleMainLooper();
                    System.out.println("screen: " + Host.screenshot(opened, "4-picked"));
                    opened.findViewById(R.id.bUpload).performClick();
                    // Polls in real time up to 100 rounds of 100 ms, about 10 s, for the upload
                    // screen to finish, idling the looper each round so the upload's callbacks can
                    // run.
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
        // Any -Dpush, even an empty one, advances the looper 30 s by default (-Dwait overrides),
        // so the push service's timed polls fire.
        if (System.getProperty("push") != null) {
            // the push service polls while the app runs
            ShadowLooper.idleMainLooper(Long.getLong("wait", 30), java.util.concurrent.TimeUnit.SECONDS);
        }
        NotificationManager nm = (NotificationManager) portal.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each notification's custom view is inflated against the portal, so its title, time
            // and content text can be read from the TextViews.
            View view = n.contentView.apply(portal, null);
            String text = ((TextView) view.findViewById(R.id.notification_title)).getText() + " "
                    + ((TextView) view.findViewById(R.id.notification_time)).getText() + " "
                    + ((TextView) view.findViewById(R.id.notification_content)).getText();
            // The content intent's saved intent is printed as a URI to show which screen a tap
            // would open.
            System.out.println("notification: " + text + " -> " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
        }
    }
}
