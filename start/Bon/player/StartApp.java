package Bon.player;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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
        String link = System.getProperty("link", "");
        if (link.length() > 0) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            ShadowLooper.idleMainLooper();
            Host.startServices();
            Activity opened = Host.nextActivity();
            System.out.println("portal loads: " + shadowOf(web).getLastLoadedUrl());
            if (opened != null) {
                ShadowLooper.idleMainLooper(Long.getLong("wait", 1), java.util.concurrent.TimeUnit.SECONDS);
                System.out.println("opened: " + opened.getClass().getName());
                System.out.println("screen: " + Host.screenshot(opened, "3-opened"));
            } else {
                System.out.println("screen: " + Host.screenshot(portal, "3-portal"));
            }
        }
    }
}
