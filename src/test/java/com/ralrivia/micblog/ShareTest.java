package com.ralrivia.micblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Bon.player.AppTestRunner;
import Bon.player.Host;
import Bon.player.R;
import Bon.player.bxplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrivia.micblog.activity.AccountManagementActivity;
import com.ralrivia.micblog.activity.SendWeiboActivity;
import com.ralrivia.micblog.activity.WebViewActivity;
import com.ralrivia.micblog.renren.units.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShareHandler;

@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * TITLE and URL are what link() encodes, and the assertions compare screen texts and posted
     * entries against them directly.
     */
    private static final String TITLE = "晚间新闻";
    private static final String URL = "http://portal.example/Video.aspx?id=7";
    /**
     * The main activity's WebView; every tapped link goes to its client.
     */
    private WebView portal;

    /**
     * Keeps the WebView and pops whatever the main activity started on launch, so later
     * nextStarted() calls see only what the test itself starts.
     */
    @Before
    public void portal() throws Exception {
        Host.device();
        bxplayer main = Robolectric.buildActivity(bxplayer.class).setup().get();
        portal = (WebView) main.findViewById(R.id.webkit);
        nextStarted();
    }

    /** A portal share link: kind, then title, url and img as Base64 of their GBK bytes. */
    private static String link(String kind, String img) throws Exception {
        return "share://" + kind + "title:" + b64(TITLE) + "|url:" + b64(URL) + "|img:" + b64(img);
    }

    private static String b64(String s) throws Exception {
        // The title's Chinese characters take two bytes each in GBK, so the charset chosen here
        // changes the encoded text.
        return Base64.getEncoder().encodeToString(s.getBytes("GBK"));
    }

    private static Intent nextStarted() {
        // Pops the oldest started intent not yet taken, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void tap(String link) {
        // Hands the link to the client as if the page had navigated to it, then idles the main
        // looper so that dialogs and started activities are in place on return.
        shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Share dialog row 0 Sina, 1 Tencent, 2 Renren: the share screen it opens. */
    private ActivityController<SendWeiboActivity> shareScreen(int row) throws Exception {
        tap(link("", ""));
        // The clicked row starts SendWeiboActivity; its intent is taken off the queue and the
        // screen is built and set up from it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        return Robolectric.buildActivity(SendWeiboActivity.class, nextStarted()).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the share button (or runs r) and waits for the next toast. */
    private static String toastAfter(Runnable r) throws InterruptedException {
        // The toast count, rather than the text, is compared, so a toast repeating the previous
        // text still ends the wait.
        int before = ShadowToast.shownToastCount();
        r.run();
        // At most 500 rounds of 20 ms, about ten seconds; on timeout the latest toast is returned
        // anyway, possibly an older one, and the caller's assertion then fails.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen's picture task has ended and set the picture (none when it failed). */
    private static void pictureTried(Activity a) throws InterruptedException {
        // The constant state of the layout's default picture; while the view's background still
        // shares it, the picture has not been replaced.
        Object layout = a.getResources().getDrawable(R.drawable.pic_share).getConstantState();
        for (int i = 0; i < 500 && a.findViewById(R.id.share_image).getBackground().getConstantState() == layout; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String submit(final Activity a) throws InterruptedException {
        return toastAfter(() -> a.findViewById(R.id.share_submit).performClick());
    }

    /** Plays the browser: loads the WebView's page from the stub server and follows its redirect. */
    private static void browse(WebView web) throws Exception {
        // The redirect is not followed here: with redirects off, the 302 and its Location header
        // stay visible to the test.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
    }

    private static WebView webIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first over the view tree; the first WebView found wins, and null comes back when
        // there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** A picture for the share link's img field: a file URL. */
    private static String poster() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        FileOutputStream out = new FileOutputStream(png);
        // A blank 16×16 PNG is enough, since the tests check only that a picture post was made.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png.toURI().toString();
    }

    private static String last() {
        // Throws IndexOutOfBoundsException when nothing has been published yet.
        return ShareHandler.published.get(ShareHandler.published.size() - 1);
    }

    @Test
    public void sinaFromPortalBindsSharesTextAndPictureAndUnbinds() throws Exception {
        SendWeiboActivity sina = shareScreen(0).get();
        assertEquals("未绑定", text(sina, R.id.status));
        assertEquals(TITLE, text(sina, R.id.et_share));
        // The first submit while unbound only toasts and opens the binding dialog, whose WebView
        // browse() then drives.
        assertEquals("您尚未绑定新浪微博账号请先绑定", submit(sina));
        browse(webIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals("已绑定", text(sina, R.id.status));

        EditText edit = (EditText) sina.findViewById(R.id.et_share);
        edit.setText("");
        // With the box empty the counter shows the full 140.
        assertEquals("还可输入140个字", text(sina, R.id.num));
        assertEquals("请输入分享的内容", submit(sina));
        edit.setText("今晚七点播出");
        // "今晚七点播出" is six characters, so 140 − 6 = 134.
        assertEquals("还可输入134个字", text(sina, R.id.num));
        assertEquals("分享成功", submit(sina));
        assertTrue(sina.isFinishing());
        // The posted entry is the typed text followed directly by URL.
        assertEquals("sina:今晚七点播出" + URL, last());

        // The "weibo" link: text from share_sina_video_url and the picture, through ShareUtil.
        tap(link("weibo/", poster()));
        // A "weibo/" link opens the share screen directly, with no network dialog to click.
        SendWeiboActivity pic = Robolectric.buildActivity(SendWeiboActivity.class, nextStarted()).setup().get();
        pictureTried(pic);
        assertEquals("已绑定", text(pic, R.id.status));
        assertEquals("我正在看《" + TITLE + "》，推荐给大家：" + URL, text(pic, R.id.et_share));
        assertEquals("分享成功", submit(pic));
        assertTrue(last().startsWith("sina+pic("));
        assertTrue(last().endsWith("：" + URL));

        // Unbinding in the account screen: the share screen asks to bind again.
        tap("sharebind://");
        AccountManagementActivity accounts = Robolectric
                .buildActivity(AccountManagementActivity.class, nextStarted()).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.lvaccount_management);
        shadowOf(Looper.getMainLooper()).idle();
        View sinaButton = list.getChildAt(0).findViewById(R.id.btnaccountweibo);
        // The first row's button is drawn from png_quxiaobangding_click while bound; after the
        // click it changes to png_weibobangding_click.
        assertEquals(R.xml.png_quxiaobangding_click, shadowOf(sinaButton.getBackground()).getCreatedFromResId());
        sinaButton.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The click sends an "Update_UI" broadcast, and 100 ms of looper time lets the list redraw
        // before the button is checked again.
        assertEquals("Update_UI", sent.get(sent.size() - 1).getAction());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(R.xml.png_weibobangding_click, shadowOf(list.getChildAt(0)
                .findViewById(R.id.btnaccountweibo).getBackground()).getCreatedFromResId());
        // A new share screen after unbinding reads the status afresh.
        assertEquals("未绑定", text(shareScreen(0).get(), R.id.status));
    }

    @Test
    public void renrenFromPortalBindsInWebViewAndShares() throws Exception {
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<SendWeiboActivity> screen = shareScreen(2);
        SendWeiboActivity renren = screen.get();
        assertEquals("未绑定", text(renren, R.id.status));
        // While unbound, submitting also starts WebViewActivity, which is built from the next
        // started intent.
        assertEquals("您尚未绑定人人账号请先绑定", submit(renren));
        WebViewActivity auth = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        browse((WebView) auth.findViewById(R.id.webviewid));
        // Following the redirect finishes the authorization screen.
        assertTrue(auth.isFinishing());
        // The status is checked only after a pause and resume of the share screen, once binding
        // has been done in the other activity.
        screen.pause().resume();
        assertEquals("已绑定", text(renren, R.id.status));

        ((EditText) renren.findViewById(R.id.et_share)).setText("");
        assertEquals("请输入分享的内容", submit(renren));
        ((EditText) renren.findViewById(R.id.et_share)).setText("人人分享");
        assertEquals("分享成功", submit(renren));
        assertTrue(renren.isFinishing());
        // Without a picture the entry ends in a fixed word rather than the typed text, unlike the
        // picture post below.
        assertEquals("renren:feed.publishFeed:fenxiang", last());

        // With a picture the post goes through the Renren SDK, which authorizes in its own dialog.
        tap(link("", poster()));
        // Row 2 is Renren; with an img in the link the same dialog opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        SendWeiboActivity pic = Robolectric.buildActivity(SendWeiboActivity.class, nextStarted()).setup().get();
        ((EditText) pic.findViewById(R.id.et_share)).setText("人人图片");
        // The SDK's dialog appears only after the click, so browse() runs inside the runnable,
        // after toastAfter has counted toasts; the success text here differs from the plain
        // post's.
        assertEquals("发送成功", toastAfter(() -> {
            pic.findViewById(R.id.share_submit).performClick();
            try {
                browse(webIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertTrue(pic.isFinishing());
        assertEquals("renren:feed.publishFeed:人人图片", last());
    }

    /** The Renren post's result: {"result":1} succeeds; an error answer (here a token the server never issued) fails. */
    @Test
    public void renrenResultParsing() throws Exception {
        bindRenren();
        // The binding comes from preferences alone, and the static token is set to one the server
        // rejects.
        Util.access_token = "never-issued";
        SendWeiboActivity renren = shareScreen(2).get();
        assertEquals("分享失败", submit(renren));
        // On failure the screen stays open so the text can be sent again.
        assertFalse(renren.isFinishing());
    }

    private static void bindRenren() {
        // commit() writes at once, so the share screen built next reads the bound status.
        RuntimeEnvironment.getApplication().getSharedPreferences("renrenbangding", 0).edit()
                .putInt("renrensatus", 1).commit();
    }

    /** Sina refuses the same text twice: the second post shows the failure toast and the screen stays. */
    @Test
    public void sinaRepeatedTextFails() throws Exception {
        SendWeiboActivity sina = shareScreen(0).get();
        // The first submit only opens the binding dialog; the second posts the default text,
        // TITLE.
        submit(sina);
        browse(webIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals("分享成功", submit(sina));
        // A fresh screen carries the same TITLE text, which is refused.
        SendWeiboActivity again = shareScreen(0).get();
        assertEquals("分享失败,可能次数太频繁或内容与上次一致,请稍后重试!", submit(again));
        assertFalse(again.isFinishing());
    }

    /** A picture that does not load (the server answers a page): Sina posts the text alone. */
    @Test
    public void sinaPictureThatFailsToLoadPostsText() throws Exception {
        SendWeiboActivity sina = shareScreen(0).get();
        submit(sina);
        browse(webIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // The picture address answers with a page, so no picture is set.
        tap(link("weibo/", "http://portal.example/pic/none.jpg"));
        SendWeiboActivity pic = Robolectric.buildActivity(SendWeiboActivity.class, nextStarted()).setup().get();
        pictureTried(pic);
        assertEquals("分享成功", submit(pic));
        // The entry starts with "sina:" rather than "sina+pic(", showing that only the text was
        // posted.
        assertEquals("sina:我正在看《" + TITLE + "》，推荐给大家：" + URL, last());
    }

    @Test
    public void weixinMomentsAndTopicLinks() throws Exception {
        tap(link("weixin/", ""));
        // Without the package installed the link only toasts.
        assertEquals("没有安装微信，无法分享", ShadowToast.getTextOfLatestToast());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package with that name in the shadow package manager is enough for the next
        // tap to start the share screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        tap(link("weixin/", ""));
        Intent wx = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
        // The text is the title, a space and the URL.
        assertEquals(TITLE + " " + URL, wx.getStringExtra(Intent.EXTRA_TEXT));
        tap(link("pengyouquan/", ""));
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", nextStarted().getComponent().getClassName());
        tap(link("topic/", ""));
        // The started intent carries the actual share intent as its EXTRA_INTENT.
        Intent topic = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#" + TITLE + "# " + URL, topic.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(TITLE, topic.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The Renren sig: MD5 of the sorted "k=v" entries and the secret, as two hex digits a byte. */
    @Test
    public void renrenSignature() {
        // The activity is only created, not set up, since only its signing methods are called.
        SendWeiboActivity a = Robolectric.buildActivity(SendWeiboActivity.class).get();
        // RFC 1321's "abc" vector: its digest holds bytes below 0x10 (01, 0d).
        assertEquals("900150983cd24fb0d6963f7d28e17f72", a.getSignature(Arrays.asList("abc"), ""));
        // The entries are given out of order, so the expected digest checks that they are sorted.
        List<String> params = new ArrayList<String>(Arrays.asList("b=2", "a=1"));
        assertEquals("7a6643dba2345e0f26b44b068e967357", a.getSignature(params, "s"));
        // Set before getParams, whose expected digest was computed with this token.
        Util.access_token = "tok";
        assertEquals("fb4c48caafec0d08e1516038c34acdaf", a.getParams("你好 " + URL));
    }
}
