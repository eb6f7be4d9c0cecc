/*
 * Checks the Tencent OAuth signing helpers against the RFC's worked examples, then runs the
 * Tencent share flow: an unbound share screen sends the user to AuthorActivity, whose authorize
 * page is fetched directly and its agree link followed to the callback redirect. The screen opened
 * from that callback stores the binding; the first screen, restarted, then posts its text, a
 * picture post follows, and a forged token secret is refused. Posts land in TencentHandler.posts,
 * a static list whose size and last entry show what got through. idleUntil waits for background
 * work by polling the main looper within a time limit.
 */
package com.ralrivia.micblog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Bon.player.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrivia.micblog.activity.AuthorActivity;
import com.ralrivia.micblog.activity.SendWeiboActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import Bon.player.AppTestRunner;
import stubserver.TencentHandler;
import Bon.player.Host;

@RunWith(AppTestRunner.class)
public class TencentOAuthTest {

    /** RFC 5849 3.4.1.1: the request's parameters, given as they are encoded in the request. */
    @Test
    public void baseStringOfRfc5849Example() {
        // addParams takes values already percent-encoded, and the base string encodes them again,
        // so "%3D%253D" comes out as "%253D%25253D".
        BaseStringWkHb bs = new BaseStringWkHb();
        bs.setHttpMethod("POST");
        bs.setURL("http://example.com/request");
        bs.addParams("b5", "%3D%253D");
        bs.addParams("a3", "a");
        bs.addParams("c%40", "");
        bs.addParams("a2", "r%20b");
        bs.addParams("oauth_consumer_key", "9djdj82h48djs9d2");
        bs.addParams("oauth_token", "kkg2d1bg8f75shh5");
        bs.addParams("oauth_signature_method", "HMAC-SHA1");
        bs.addParams("oauth_timestamp", "137131201");
        bs.addParams("oauth_nonce", "7d8f3e4a");
        bs.addParams("c2", "");
        // A second a3 is kept beside the first; equal names sort by value, so "2%20q" comes before
        // "a".
        bs.addParams("a3", "2%20q");
        // Names sort in encoded form: "c%40" precedes "c2" because '%' sorts below '2', and empty
        // values keep their '=', giving "c%2540%3D%26".
        assertEquals("POST&http%3A%2F%2Fexample.com%2Frequest&a2%3Dr%2520b%26a3%3D2%2520q"
                + "%26a3%3Da%26b5%3D%253D%25253D%26c%2540%3D%26c2%3D%26oauth_consumer_key"
                + "%3D9djdj82h48djs9d2%26oauth_nonce%3D7d8f3e4a%26oauth_signature_method"
                + "%3DHMAC-SHA1%26oauth_timestamp%3D137131201%26oauth_token%3Dkkg2d1bg8f75shh5",
                bs.getBaseString());
    }

    /** RFC 5849 1.2: the temporary credentials request of the printer example. */
    @Test
    public void signatureOfRfc5849TemporaryCredentialsRequest() throws Exception {
        BaseStringWkHb bs = new BaseStringWkHb();
        bs.setHttpMethod("POST");
        bs.setURL("https://photos.example.net/initiate");
        bs.addParams("oauth_consumer_key", "dpf43f3p2l4k3l03");
        bs.addParams("oauth_signature_method", "HMAC-SHA1");
        bs.addParams("oauth_timestamp", "137131200");
        bs.addParams("oauth_nonce", "wIjqoS");
        // Encoded first, since addParams expects values in their encoded form.
        bs.addParams("oauth_callback", URLEncoder.encode("http://printer.example.com/ready", "UTF-8"));
        // The key is the consumer secret followed by '&' and an empty token secret, as no token
        // exists yet; the result is the Base64 of the HMAC-SHA1 digest.
        assertEquals("74KNZJeDHnMBp0EMJ9ZHt/XKycU=",
                UtilsWkhb.getSignature(bs.getBaseString(), "kd94hf93k423kf44&"));
    }

    /** Share screen for Tencent: not bound → AuthorActivity → bound → post; then a refused post. */
    @Test
    public void tencentBindsThroughAuthorActivityThenShares() throws Exception {
        Host.device();
        Context app = RuntimeEnvironment.getApplication();
        // Cleared so the screen starts unbound whatever earlier tests stored.
        app.getSharedPreferences("tencentbangding", 0).edit().clear().commit();
        Intent share = new Intent(app, SendWeiboActivity.class).putExtra("type", "tencent")
                .putExtra("content", "今日节目").putExtra("url", "http://portal.example/p/1");
        ActivityController<SendWeiboActivity> first =
                Robolectric.buildActivity(SendWeiboActivity.class, share).setup();
        SendWeiboActivity send = first.get();
        assertEquals("未绑定", ((TextView) send.findViewById(R.id.status)).getText().toString());

        // Submitting while unbound both toasts and starts AuthorActivity.
        send.findViewById(R.id.share_submit).performClick();
        assertEquals("您尚未绑定腾讯微博账号请先绑定", ShadowToast.getTextOfLatestToast());
        Intent toAuthor = shadowOf(send).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), toAuthor.getComponent().getClassName());
        // The first screen is stopped while AuthorActivity covers it and is restarted later.
        first.pause().stop();

        // AuthorActivity fetches a request token and opens the authorize page
        AuthorActivity author = Robolectric.buildActivity(AuthorActivity.class, toAuthor).setup().get();
        WebView web = (WebView) author.findViewById(R.id.authorizationView);
        // The authorize URL is loaded only after a background request-token fetch, so the test
        // waits for it.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openStream());
        // the user presses 授权: the server redirects to the app's callback with the verifier
        String agree = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // The href is joined to this host, so it is taken as a path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://open.t.qq.com" + agree).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // A true result means the client handles the callback itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
        assertTrue(author.isFinishing());

        // the share screen it opens exchanges the verifier for an access token
        Intent back = shadowOf(author).getNextStartedActivity();
        assertEquals("tencent", back.getStringExtra("type"));
        SendWeiboActivity bound = Robolectric.buildActivity(SendWeiboActivity.class, back).setup().get();
        assertEquals("已绑定", ((TextView) bound.findViewById(R.id.status)).getText().toString());
        // The binding is stored as 1 under "tencentstatus" in the "tencentbangding" preferences.
        assertEquals(1, app.getSharedPreferences("tencentbangding", 0).getInt("tencentstatus", 0));
        bound.findViewById(R.id.share_submit).performClick();
        // The screen opened by the callback shows no text here, so submitting asks for some.
        assertEquals("请输入分享的内容", ShadowToast.getTextOfLatestToast());

        // back on the first share screen, now bound, its text is posted (signature checked)
        first.restart().resume();
        assertEquals("已绑定", ((TextView) send.findViewById(R.id.status)).getText().toString());
        ((EditText) send.findViewById(R.id.et_share)).append("好 看");
        // "今日节目" plus the appended "好 看" is seven characters, so 140 − 7 = 133.
        assertEquals("还可输入133个字", ((TextView) send.findViewById(R.id.num)).getText().toString());
        send.findViewById(R.id.share_submit).performClick();
        // idleUntil returns silently on timeout, so the toast is asserted again afterwards.
        idleUntil(() -> "微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        // The posted text is the box's text followed directly by the url extra.
        assertEquals("今日节目好 看http://portal.example/p/1",
                TencentHandler.posts.get(TencentHandler.posts.size() - 1));

        // a text with picture goes through the SDK's add_pic as multipart, signed as well
        File png = new File(app.getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The 37-pixel width tells the loaded poster apart from the layout's default picture.
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SendWeiboActivity withPic = Robolectric.buildActivity(SendWeiboActivity.class,
                new Intent(share).putExtra("img", "file://" + png.getPath())).setup().get();
        View image = withPic.findViewById(R.id.share_image);
        idleUntil(() -> image.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getBackground()).getBitmap().getWidth() == 37);
        withPic.findViewById(R.id.share_submit).performClick();
        idleUntil(() -> withPic.isFinishing());
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TencentHandler.posts.get(TencentHandler.posts.size() - 1)
                .startsWith("今日节目http://portal.example/p/1 [poster.png, "));

        // a token secret the server never issued: the signature fails and the post is refused
        app.getSharedPreferences("tencentbangding", 0).edit()
                .putString("oauthoauth_token_secret", "forged").commit();
        // Taken before the post so the final check proves nothing was added.
        int posted = TencentHandler.posts.size();
        SendWeiboActivity again = Robolectric.buildActivity(SendWeiboActivity.class, share).setup().get();
        again.findViewById(R.id.share_submit).performClick();
        idleUntil(() -> "微博分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("微博分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(posted, TencentHandler.posts.size());
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds, stopping early once done holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as delimiter the whole stream is one token; an empty stream would make
            // next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
