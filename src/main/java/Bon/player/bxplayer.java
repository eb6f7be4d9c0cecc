/*
 * Runs the app's main screen: a WebView showing the portal's pages, with a six-button bottom bar
 * (five tabs plus back). Each link the page follows goes first through JsFunctionFilter and then
 * through ViewClient, which sends special links to native handlers (share, push on/off, account
 * binding, video or audio players, APK download) and reloads ordinary pages with version
 * parameters added. Ordinary and tab navigations are recorded in the urlTotal/CurrentIndex
 * history, which the back key and back button unwind in step with WebView.goBack. The shared num
 * field tracks the highlighted tab, and each navigation path resets the old tab's image and
 * highlights the new one. A URL containing "rock=true" turns on accelerometer shake detection,
 * which calls the page's RockEvent() script.
 */
package Bon.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import com.ralrivia.livesdk.livejni;
import com.ralrivia.micblog.activity.AccountManagementActivity;
import com.ralrivia.micblog.activity.SendWeiboActivity;
import com.ralrivia.micblog.share.ShareUtil;
import com.ralrivia.utils.DecodeUitl;
import com.player.versionupdate.UpdateApkVersionUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ralrivia.BApp;
import net.ralrivia.BaseActivity;
import net.ralrivia.utils.JsFunctionFilter;
import net.ralrivia.utils.MsgBox;
import net.dravator.push.SharedPreferencesDao;
import net.dravator.push.TempleMessageGet;
import net.dravator.push.TrunOnUnits;
import net.dortenor.videoview.VideoTempleActivity;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;

// 主界面：内嵌H5页面的WebView与底部导航栏
public class bxplayer extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Static handle to the most recently created instance, set in onCreate alongside instance;
     * both point at the same object.
     */
    public static bxplayer activity = null;
    
    private JsFunctionFilter    jsFilter;
    
    private WebView             browser;
    
    String path                 = "http://portal.example/";
    
    private WebSettings         ws                = null;
    
    private ImageButton         imgButton1, imgButton2, imgButton3, imgButton4, imgButton5, imgButton6;
    
    private int                 num               = 1;
    
    SharedPreferences           preferences;
    
    AlertDialog                 alertDialog;
    
    AlertDialog                 alertUpdate;
    
    String                      yesorno           = "";
    
    private UpdateApkVersionUtil updateApkVersionUtil;
    
    /**
     * Slot 0 holds the home URL set in onCreate; slots 1..CurrentIndex hold later pages in visit
     * order, and slots above CurrentIndex are stale until overwritten by the next forward step.
     */
    private String[]            urlTotal;                                                          // 浏览历史记录
                                                                                                    
    /**
     * Index in urlTotal of the page now shown; incremented on each recorded navigation and
     * decremented by canGoBack.
     */
    private int                 CurrentIndex      = 0;
    
    /**
     * Initial capacity of urlTotal; the array doubles whenever CurrentIndex reaches its last slot.
     */
    private int                 size              = 1000;
    
    int                         alllength         = 0;
    
    ProgressDialog              progress;
    
    SharedPreferences           preferencesId;
    
    String                      preferencesIdName = "WuXianJiangSuSaveId";
    
    TelephonyManager            tm;
    
    boolean                     IsBegin           = true;
    
    int                         versioncode       = 0;
    
    String                      versionname       = "0";
    
    String                      updateCanOrMust   = "-1";
    
    String                      title             = "";
    
    String                      code;
    
    String                      display           = "";
    
    String                      imei              = "";
    
    String                      imsi              = "";
    
    ParseXML                    parse1            = new ParseXML();
    
    InputStream                 input1            = null;
    
    private static bxplayer     instance;
    
    /**
     * Returns whatever onCreate last stored, so it is null until the first onCreate has run.
     */
    public static bxplayer getIns() {
        return instance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        BApp.getIns().addActivityInstance(this);
        BApp.getIns().setEnter(true);
        livejni.initialize();
        // requestWindowFeature must run before setContentView below or Android throws, so this
        // order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        jsFilter = new JsFunctionFilter();
        preferences = getSharedPreferences("nowaring", Context.MODE_PRIVATE);
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("请稍等，内容加载中...");
        
        // 联网检查更新
        String mobileSystemNo = android.os.Build.VERSION.RELEASE;
        String mobileType = Build.MODEL;
        updateApkVersionUtil = new UpdateApkVersionUtil(bxplayer.this, mobileSystemNo, mobileType);
        // The update check and version lookup run before any layout, so versioncode is set before
        // the first page URL is built.
        updateApkVersionUtil.checkUpate();
        versioncode = updateApkVersionUtil.getApkVerCode().versionCode;
        
        // createInstance has to precede any getInstance call here and in onResume and onPause.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        setContentView(R.layout.main);
        imgButton1 = (ImageButton) findViewById(R.id.ibtn1);// 首页
        imgButton2 = (ImageButton) findViewById(R.id.ibtn2);// 直播
        imgButton3 = (ImageButton) findViewById(R.id.ibtn3);// 点播
        imgButton4 = (ImageButton) findViewById(R.id.ibtn4);// 专题
        imgButton5 = (ImageButton) findViewById(R.id.ibtn5);// 更多
        imgButton6 = (ImageButton) findViewById(R.id.ibtn6);// 返回
        // Marks the home tab as selected at start, matching num's initial value of 1.
        loadPicture_1(1);
        browser = (WebView) findViewById(R.id.webkit);
        imgButton1.setOnClickListener(this);
        imgButton1.setOnTouchListener(this);
        imgButton2.setOnClickListener(this);
        imgButton2.setOnTouchListener(this);
        imgButton3.setOnClickListener(this);
        imgButton3.setOnTouchListener(this);
        imgButton4.setOnClickListener(this);
        imgButton4.setOnTouchListener(this);
        imgButton5.setOnClickListener(this);
        imgButton5.setOnTouchListener(this);
        imgButton6.setOnClickListener(this);
        imgButton6.setOnTouchListener(this);
        // 初始化浏览链接数组
        urlTotal = new String[size];
        // 首页链接
        urlTotal[CurrentIndex] = path + "Default.aspx" + "?" + updateApkVersionUtil.appendUrl();
        browser.requestFocus();
        ws = browser.getSettings();
        ws.setBuiltInZoomControls(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setVerticalScrollBarEnabled(false);// 不显示webView右边的滚动条
        // 先交给JS过滤器处理，未被拦截时才走默认的链接处理
        browser.setWebViewClient(new ViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When jsFilter.filt returns false the URL is reported as handled and ViewClient's
                // logic is skipped; when it returns true ViewClient decides, and ViewClient itself
                // always returns true.
                return !jsFilter.filt(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
            }
        });
        browser.setWebChromeClient(new ViewChromeClient());
        // 判断当前用户是否在飞行模式下使用本程序，如果不是，则执行加载主页列表命令。
        if (isAirMode()) {
            show_msg("请不要在飞行模式下使用.");
        } else {
            // 加载主页列表命令
            isNetworkAvailable();
        }
    }
    
    private Vibrator      vibrator;
    
    private SensorManager sensorManager;
    
    private float         x;
    
    private float         y;
    
    private float         z;
    
    private float         oldX;
    
    private float         oldY;
    
    private float         oldZ;
    
    private long          lastTime;
    
    private static final int MSG_SENSOR_SHAKE = 1;
    
    /**
     * Milliseconds between a detected shake and the RockEvent() call; shake detection stays paused
     * for this long.
     */
    private static final long DELAY_TIME = 800;
    
    /**
     * Threshold on the scaled change in x+y+z per millisecond; see the formula in onSensorChanged.
     */
    private static final int SHAKE_SPEED = 2000;
    
    /**
     * Marker in a page URL that makes handleSensor turn shake detection on; any URL without it
     * turns detection off.
     */
    private static final String HAVE_A_ROCK = "rock=true";
    
    private boolean isShake = false;
    
    // 创建Handler
    private Handler mHandler = new Handler() {
        // Bound to the looper of the thread that constructs the activity, the main thread, so the
        // script call runs where the WebView may be touched. After the script call it clears
        // isShake, which lets onSensorChanged detect the next shake.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENSOR_SHAKE:
                    browser.loadUrl("javascript:RockEvent()");
                    isShake = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Detects a shake from accelerometer samples and schedules one RockEvent() call per shake.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        
        public void onSensorChanged(SensorEvent event) {
            if (isShake)
                return;
            
            Sensor thisSensor = event.sensor;
            if (thisSensor != accelerometerSensor)
                return;
            
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - lastTime;
            
            // Samples arriving 100 ms or less after the last accepted one are dropped without
            // updating lastTime, so diffTime is always above 100 in the formula below.
            if (diffTime <= 100)
                return;
            lastTime = currentTime;
            
            float[] values = event.values;
            x = values[0];
            y = values[1];
            z = values[2];
            
            // Sum of the three axes compared with the previous accepted sample, scaled to a
            // per-ten-seconds rate. Example: the sum moves by 25 over 110 ms, 25 / 110 * 10000 ≈
            // 2273, above 2000, so it counts as a shake. On the first sample lastTime is 0, so
            // diffTime is huge and speed stays near zero.
            float speed = Math.abs(x + y + z - oldX - oldY - oldZ) / diffTime * 10000;
            if (speed > SHAKE_SPEED) {
                // Vibrates 500 ms, then blocks further samples through isShake until the handler
                // message fires DELAY_TIME later.
                vibrator.vibrate(500);
                isShake = true;
                mHandler.sendEmptyMessageDelayed(MSG_SENSOR_SHAKE, DELAY_TIME);
            }
            
            // Old values update on every accepted sample, shake or not, so each comparison is
            // against the previous accepted reading.
            oldX = x;
            oldY = y;
            oldZ = z;
        }
    };
    
    private Sensor accelerometerSensor;
    
    /**
     * Called on each registerSensor, so both service references are fetched again after
     * unregisterSensor has cleared them.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }
    
    private void registerSensor() {
        
        initSensor();
        
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        
        // A non-null empty list means no accelerometer exists, so the user is told and nothing
        // registers. A null list skips the alert and tries the default sensor instead.
        if (sensors != null && sensors.size() == 0) {
            MsgBox.alert("手机不支持摇一摇！", this);
        } else {
            if (sensorManager != null) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            if (accelerometerSensor != null) {
                sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }
    
    /**
     * Acts only when both services are set, and clears them afterwards, so repeated calls after
     * the first are no-ops until registerSensor runs again.
     */
    private void unregisterSensor() {
        if (sensorManager != null && vibrator != null) {
            sensorManager.unregisterListener(sensorListener);
            // Dropping a pending MSG_SENSOR_SHAKE keeps RockEvent() from firing after detection is
            // turned off; isShake keeps its value.
            mHandler.removeMessages(MSG_SENSOR_SHAKE);
            sensorManager = null;
            vibrator.cancel();
            vibrator = null;
        }
    }
    
    /**
     * Runs for each URL that ViewClient intercepts and each back step, so shake detection follows
     * whichever page is current.
     */
    private void handleSensor(String backUrl) {
        if (backUrl.contains(HAVE_A_ROCK)) {
            registerSensor();
        } else {
            unregisterSensor();
        }
    }
    
    /**
     * Flushes cookies before the page resumes and starts the analytics session; onPause stops sync
     * and ends the session.
     */
    @Override
    protected void onResume() {
        CookieSyncManager.getInstance().sync();// 同步cookie
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        // Static WebView call, so it affects all WebViews in the process, not only browser.
        WebView.disablePlatformNotifications();
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        livejni.destroy();
        browser = null;
        System.gc();
        // Terminates the whole process, not only this activity; livejni was started in onCreate
        // and is shut down just before.
        System.exit(0);
        unregisterSensor();
        super.onDestroy();
    }
    
    // 对url中文进行utf-8编码
    public String urlEncode(String url) {
        String newUrl = "";
        // Requires both "name1=" and "&name2" in that order, or substring throws. The text between
        // them is URL-encoded as UTF-8. Example: "x?name1=ab c&name2=1" becomes
        // "x?name1=ab+c&name2=1". If the encoding exception is caught, the method returns "".
        String n = url.substring((url.indexOf("name1=") + 6), url.indexOf("&name2"));
        try {
            newUrl = url.substring(0, (url.indexOf("name1=") + 6))
                    + URLEncoder.encode(n, "UTF-8") + url.substring(url.indexOf("&name2"), url.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newUrl;
    }
    
    // 解析share://链接中的标题、地址和图片并分享
    private boolean shareUrlSubstring(String url) {
        Log.i("MainActivity", url);
        String title = "";
        String img = "";
        String shareUrl = "";
        // Expects the layout "…title:T|url:U|img:I". Title is the text from "title:" to "|url",
        // the link from "|url:" to "|img", and the image from "|img:" to the end. Each part is
        // passed through DecodeUitl.decode with "gbk", and the link is also URL-decoded as UTF-8.
        // A missing marker leaves that part as "".
        if (url.contains("title:") && url.contains("|url")) {
            title = DecodeUitl.decode(url.substring((url.indexOf("title:") + 6), url.indexOf("|url")), "gbk");
        }
        if (url.contains("|url:") && url.contains("|img")) {
            shareUrl = DecodeUitl.decode(url.substring((url.indexOf("|url:") + 5), url.indexOf("|img")), "gbk");
            try {
                shareUrl = URLDecoder.decode(shareUrl, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (url.contains("|img:")) {
            img = DecodeUitl.decode(url.substring((url.indexOf("|img:") + 5), url.length()), "gbk");
        }
        // These tests look at the whole share URL, embedded title and link included, and the first
        // match wins. A URL matching none opens the in-app ShareDialog. The method always returns
        // false, and its caller ignores the result.
        if (url.contains("weixin")) {
            ShareUtil.getStance(this).shareWX(title, shareUrl, img);
        } else if (url.contains("pengyouquan")) {
            ShareUtil.getStance(this).shareWXCircle(title, shareUrl, img);
        } else if (url.contains("weibo")) {
            String content = getContent(R.string.share_sina_video_url, title, shareUrl);
            ShareUtil.getStance(this).shareSinaWeibo(content, shareUrl, img);
        } else if (url.contains("topic")) {
            String content = getContent(R.string.share_sina_topic_url, title, shareUrl);
            ShareUtil.getStance(this).share(title, content, shareUrl, img);
        } else {
            ShareDialog(title, shareUrl, img).show();
        }
        Log.i("MainActivity", "title   " + title + "   img   " + img + "   utl   " + shareUrl);
        return false;
    }
    
    /**
     * Fills the string resource's format placeholders with the title and link, in that order.
     */
    private String getContent(int res, String title, String shareUrl) {
        return String.format(getString(res), title, shareUrl);
    }
    
    /**
     * Selects the bottom-bar tab that matches a page URL. Each block highlights its tab, resets
     * the old tab to its normal image, and then updates num. The blocks run in order without else,
     * so the last one matched wins. Example: "indexMore.aspx" contains "More.aspx", so tab 5 is
     * first selected, then the final block selects tab 1 and resets tab 5, leaving num at 1.
     */
    public void urlLoadChange(String aUrl) {
        if (aUrl.contains("More.aspx")) {
            loadPicture_1(5);
            if (num != 5) {
                loadPicture(num);
            }
            num = 5;
        }
        if (aUrl.contains("Subject.aspx") || aUrl.contains("SubjectDetails.aspx")
                || aUrl.contains("SubjectList.aspx")) {
            loadPicture_1(4);
            if (num != 4) {
                loadPicture(num);
            }
            num = 4;
        }
        if (aUrl.contains("VodType.aspx") || aUrl.contains("VodChannel.aspx") || aUrl.contains("TypeList.aspx")
                || aUrl.contains("ProgList.aspx") || aUrl.contains("FCWR.aspx") || aUrl.contains("msgt")) {
            loadPicture_1(3);
            if (num != 3) {
                loadPicture(num);
            }
            num = 3;
        }
        if (aUrl.contains("LiveList.aspx") || aUrl.contains("LiveDetails.aspx")) {
            loadPicture_1(2);
            if (num != 2) {
                loadPicture(num);
            }
            num = 2;
        }
        if (aUrl.contains("Default.aspx") || aUrl.contains("indexMore.aspx")) {
            loadPicture_1(1);
            if (num != 1) {
                loadPicture(num);
            }
            num = 1;
        }
        
    }
    
    /**
     * Loads the home page only when a network is active. The page carries the device code, which
     * comes from preferences or, the first time, from the server. Without a network, show_msg
     * closes the activity when its OK button is tapped.
     */
    public void isNetworkAvailable() {
        {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if ((networkinfo == null) || (!networkinfo.isAvailable())) {
                show_msg("请您设置您的网络接入方式");
            } else {
                tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                // The code is cached in its own preferences file under "code", so the server is
                // asked only until one has been saved.
                code = getSharedPreferences(preferencesIdName, Context.MODE_PRIVATE).getString("code", null);
                // 当没获取到code时，时行下面的操作
                if (code == null) {
                    // Fetches setAndroidCode.aspx on the calling thread, parses it with
                    // ParseIdXML, and reads the result from ParseIdXML's static code field. It
                    // then saves that value, so later starts take the branch with the cached code.
                    ParseXML parse = new ParseXML();
                    InputStream input = parse.getFile(path + "setAndroidCode.aspx");
                    if (input != null) {
                        parse.parseXml(new ParseIdXML(), new InputSource(new BufferedInputStream(input)));
                        code = ParseIdXML.code;
                        SharedPreferences.Editor sharedata = getSharedPreferences(preferencesIdName, Context.MODE_PRIVATE).edit();
                        sharedata.putString("code", code);
                        sharedata.commit();
                        browser.loadUrl(path + "Default.aspx?code=" + code + "&"
                                + updateApkVersionUtil.appendUrl());
                    } else {
                        // Download failed: code is still null, and Java string concatenation puts
                        // the text "null" into the code parameter.
                        browser.loadUrl(path + "Default.aspx?code=" + code + "&"
                                + updateApkVersionUtil.appendUrl());
                    }
                } else {
                    browser.loadUrl(path + "Default.aspx?code=" + code + "&" + updateApkVersionUtil.appendUrl());
                }
            }
        }
    }
    
    /**
     * Reads the system airplane-mode setting, where 0 (also the default when unset) means off and
     * any other value means on.
     */
    public boolean isAirMode() {
        if (Settings.System.getInt(this.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 0)
            return false;
        else
            return true;
    }
    
    /**
     * Normal image for a bar button (1–6); any other number changes nothing. The three
     * loadPicture* methods cover the normal, pressed and selected states of the same six buttons.
     */
    public void loadPicture(int num) {
        switch (num) {
            case 1:
                imgButton1.setBackgroundResource(R.drawable.zhuye);
                break;
            case 2:
                imgButton2.setBackgroundResource(R.drawable.zhibo);
                break;
            case 3:
                imgButton3.setBackgroundResource(R.drawable.dianbo);
                break;
            case 4:
                imgButton4.setBackgroundResource(R.drawable.zhuanti);
                break;
            case 5:
                imgButton5.setBackgroundResource(R.drawable.more);
                break;
            case 6:
                imgButton6.setBackgroundResource(R.drawable.fanhui);
                break;
            default:
                break;
        }
    }
    
    /**
     * Pressed image, shown while a finger is down (see onTouch).
     */
    public void loadPictureing(int num) {
        switch (num) {
            case 1:
                imgButton1.setBackgroundResource(R.drawable.zhuye_1);
                break;
            case 2:
                imgButton2.setBackgroundResource(R.drawable.zhibo_1);
                break;
            case 3:
                imgButton3.setBackgroundResource(R.drawable.dianbo_1);
                break;
            case 4:
                imgButton4.setBackgroundResource(R.drawable.zhuanti_1);
                break;
            case 5:
                imgButton5.setBackgroundResource(R.drawable.more_1);
                break;
            case 6:
                imgButton6.setBackgroundResource(R.drawable.fanhui_1);
            default:
                break;
        }
    }
    
    /**
     * Selected image, marking the current tab.
     */
    public void loadPicture_1(int num) {
        switch (num) {
            case 1:
                imgButton1.setBackgroundResource(R.drawable.zhuye_2);
                break;
            case 2:
                imgButton2.setBackgroundResource(R.drawable.zhibo_2);
                break;
            case 3:
                imgButton3.setBackgroundResource(R.drawable.dianbo_2);
                break;
            case 4:
                imgButton4.setBackgroundResource(R.drawable.zhuanti_2);
                break;
            case 5:
                imgButton5.setBackgroundResource(R.drawable.more_2);
                break;
            case 6:
                imgButton6.setBackgroundResource(R.drawable.fanhui_2);
            default:
                break;
        }
    }
    
    /**
     * Reads the whole HTTP response in 1024-byte chunks into a growing buffer and decodes it as
     * UTF-8. Any exception is printed and the method returns null.
     */
    public String downloadFile(String url) {
        final int BUFFER = 1024;
        String display = null;
        try {
            URL url2 = new URL(url);
            HttpURLConnection con = (HttpURLConnection) url2.openConnection();
            InputStream in = con.getInputStream();
            byte[] data = new byte[BUFFER];
            ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER);
            int len;
            while ((len = in.read(data)) != -1) {
                baf.append(data, 0, len);
            }
            display = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }
    
    /**
     * Pulls the link out of text like REF HREF="X"/> and opens it in an external player. Start is
     * the marker's index + 10, one past the 9-character marker, which skips the opening quote. End
     * is the index of "/>" minus 1, which drops the closing quote. Example: REF HREF="a"/> gives
     * start 10, end 11, and the result "a". If either marker is missing, substring throws.
     */
    public void getRealURL(String url) {
        String buf1 = "REF HREF=", buf2 = "/>";
        int start = url.indexOf(buf1) + 10;
        int end = url.indexOf(buf2) - 1;
        intentforPlayer(url.substring(start, end));
    }
    
    /**
     * Steps the WebView back and keeps the history and tab bar in line with it. Returns false only
     * when the WebView has no page to go back to.
     */
    private boolean canGoBack() {
        boolean checkflag = true;
        if (browser.canGoBack() == true) {
            
            browser.clearView();
            browser.goBack();
            String BackUrl = "";
            // Reads the entry just below the current one, which is the page being returned to,
            // then moves CurrentIndex down. At index 0 BackUrl stays "", so no tab changes and
            // shake detection is turned off.
            if (CurrentIndex > 0) {
                BackUrl = urlTotal[CurrentIndex - 1];
                CurrentIndex--;
            }
            // Puts the back button back to its normal image after the press.
            loadPicture(6);
            // Matches "MoreList.aspx", the name the tab-5 handler records in history, not
            // "More.aspx".
            if (BackUrl.contains("MoreList.aspx")) {
                loadPicture_1(5);
                if (num != 5) {
                    loadPicture(num);
                }
                num = 5;
            }
            // Runs before the tab blocks below, so shake detection follows the page being returned
            // to.
            handleSensor(BackUrl);
            if (BackUrl.contains("Subject.aspx") || BackUrl.contains("SubjectDetails.aspx")
                    || BackUrl.contains("SubjectList.aspx")) {
                loadPicture_1(4);
                if (num != 4) {
                    loadPicture(num);
                }
                num = 4;
            }
            if (BackUrl.contains("VodType.aspx") || BackUrl.contains("VodChannel.aspx")
                    || BackUrl.contains("TypeList.aspx") || BackUrl.contains("ProgList.aspx")
                    || BackUrl.contains("FCWR.aspx") || BackUrl.contains("msgt")) {
                loadPicture_1(3);
                if (num != 3) {
                    loadPicture(num);
                }
                num = 3;
            }
            if (BackUrl.contains("LiveList.aspx") || BackUrl.contains("LiveDetails.aspx")) {
                loadPicture_1(2);
                if (num != 2) {
                    loadPicture(num);
                }
                num = 2;
            }
            if (BackUrl.contains("Default.aspx") || BackUrl.contains("indexMore.aspx")) {
                loadPicture_1(1);
                if (num != 1) {
                    loadPicture(num);
                }
                num = 1;
            }
        } else {
            checkflag = false;
        }
        return checkflag;
    }
    
    /**
     * The back key is always consumed. It first unwinds page history, and only when nothing is
     * left does it ask whether to exit.
     */
    public boolean onKeyDown(int _keyCode, KeyEvent _keyEvent) {
        
        if (_keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack() == false) {
                showDialog();
            }
            return true;
        }
        return super.onKeyDown(_keyCode, _keyEvent);
    }
    
    /**
     * Confirming cancels the update helper, finishes this activity and asks BApp to exit the app;
     * declining just closes the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要退出无线江苏吗?").setTitle("温馨提示")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateApkVersionUtil.cancel();
                        finish();
                        BApp.getIns().exitApp();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Progress callbacks are received and ignored; the loading spinner is driven by ViewClient's
     * page start and finish instead.
     */
    private class ViewChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView v, int progress) {
            
        }
    }
    
    private class ViewClient extends WebViewClient {
        /**
         * Each test below is a separate if, not else-if, so one URL can trigger several actions.
         * The method always returns true, so the WebView never navigates by itself; ordinary pages
         * are loaded explicitly further down with version parameters added.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String rtsp = "rtsp";
            String mp4 = "mp4";
            String m3u8 = "m3u8";
            String play_title = "";
            // Hands the APK link to the system. The ordinary-page test below does not exclude .apk
            // or push= links, so unless another rule applies, those also reach view.loadUrl after
            // their side effect.
            if (url.startsWith("http://") && url.endsWith(".apk")) {
                downloadApk(url);
            }
            if (url.toLowerCase().startsWith("share://")) {
                shareUrlSubstring(url);
            }
            // Push state is saved as "2" for off and "1" for on; the More tab's URL reads it back
            // through SharedPreferencesDao.
            if (url.contains("push=off")) {
                TempleMessageGet.ConnectStop();
                SharedPreferencesDao.savePushStatus(bxplayer.this, "2");
                Log.v("PLAYER", "网页关闭推送");
            }
            if (url.contains("push=on")) {
                SharedPreferencesDao.savePushStatus(bxplayer.this, "1");
                TrunOnUnits.trunOnPush(bxplayer.this);
                Log.v("PLAYER", "网页打开");
            }
            
            if (url.toLowerCase().startsWith("sharebind://")) {
                bxplayer.this.startActivity(new Intent(bxplayer.this, AccountManagementActivity.class));
            }
            // HTTP links containing "mp4" go to the video player with the non-live settings; see
            // intentSkip.
            if (url.indexOf("http") == 0 && url.contains(mp4)) {
                intentSkip(url);
            }
            // m3u8 links without "livefullurl" open the video player with the live settings. Links
            // that start with "rtsp" and have no m3u8 open the audio player. m3u8 links that
            // contain "livefullurl" skip this block and load as ordinary pages.
            if (url.contains(m3u8) || url.indexOf(rtsp) == 0) {
                if (url.contains("m3u8")) {
                    if (url.contains("livefullurl") == false) {
                        String playerPath = null;
                        try {
                            if (url.contains("wxjs_livename")) {
                                // The title is everything after "wxjs_livename" plus one separator
                                // character, URL-decoded as UTF-8. Example:
                                // "…m3u8?wxjs_livename=a%20b" gives the title "a b".
                                int len = url.indexOf("wxjs_livename") + "wxjs_livename".length() + 1;
                                String title_tmp = url.substring(len, url.length());
                                play_title = URLDecoder.decode(title_tmp, "UTF-8");
                            }
                            playerPath = url;
                        } catch (UnsupportedEncodingException e) {
                            Log.i("tag", "error: player url format error ");
                        }
                        if (playerPath != null && !"".equals(playerPath)) {
                            intentSkipM3U8(playerPath, play_title);
                        }
                    }
                } else if (url.indexOf(rtsp) == 0) {
                    Log.v("PLAYER", "网络的地址url:" + url);
                    AudioActivity.launcher(url, "广播", bxplayer.this);
                }
            }
            // Runs for every intercepted URL, so any navigation without "rock=true" turns shake
            // detection off.
            handleSensor(url);
            if (url.indexOf(rtsp) != 0 && !url.contains(mp4) && !url.toLowerCase().startsWith("share://")
                    && !url.toLowerCase().startsWith("sharebind://")
                    && (!url.contains(m3u8) || url.contains("livefullurl"))) {
                if (url.contains("LiveDetailsCheck.aspx") == false) {
                    if (url.contains("CheckPlay.aspx") == false) {
                    }
                }
                // appendUrl is called separately for the log lines and the load; each call builds
                // the same string.
                Log.d("PLAYER", appendUrl(url));
                view.loadUrl(appendUrl(url));
                Log.i("MainActivity", appendUrl(url));
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    // CurrentIndex is on the last slot, so the array doubles before the increment
                    // below. Example: at length 1000 and index 999, the entries are copied into
                    // 2000 slots and the new page lands in slot 1000.
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                // LiveDetailsCheck.aspx and CheckPlay.aspx pages are loaded but neither recorded
                // in history nor used to switch tabs. The raw URL, without appended parameters, is
                // what gets stored.
                if (!url.contains("LiveDetailsCheck.aspx") && !url.contains("CheckPlay.aspx")) {
                    CurrentIndex++;
                    urlTotal[CurrentIndex] = url;
                    urlLoadChange(url);
                }
            }
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner covers every page load, including script-driven ones that did not pass
            // through shouldOverrideUrlLoading.
            progress.show();
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            progress.hide();
            super.onPageFinished(view, url);
        }
    }
    
    /**
     * Opens the video player for mp4 links. It differs from intentSkipM3U8 in the boolean argument
     * (false here, true there) and the last argument (1 here, 0 there), and passes no title.
     */
    public void intentSkip(String url) {
        VideoTempleActivity.launcher(url, "", bxplayer.this, false, 0, 0, 0, 1);
    }
    
    public void intentSkipM3U8(String url, String play_title) {
        VideoTempleActivity.launcher(url, play_title, bxplayer.this, true, 0, 0, 0, 0);
    }
    
    public void intentforPlayer(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("Caller", "OTHER");
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }
    
    /**
     * The only button finishes the activity. Callers use it to end the screen when the app cannot
     * run, such as in airplane mode or with no network.
     */
    public void show_msg(String msg) {
        new AlertDialog.Builder(bxplayer.this)
                .setTitle("提示:")
                .setMessage(msg)
                .setMessage(msg)
                .setIcon(R.drawable.icon)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "退出");
        menu.add(0, 2, 0, "刷新");
        menu.add(0, 3, 0, "检查更新");
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Item ids match those added in onCreateOptionsMenu: 1 exit prompt, 2 reload the current page,
     * 3 manual update check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        
            case 1:
                showDialog();
                break;
            case 2:
                browser.reload();
                break;
            case 3:
                // Marks the check as requested by the user before starting it; how these flags are
                // used is up to UpdateApkVersionUtil.
                updateApkVersionUtil.setYesorno("yes");
                updateApkVersionUtil.setIsinto(false);
                updateApkVersionUtil.startUpdate();
                break;
            
            default:
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Builds, but does not show, a three-row list dialog. Each map's "img" and "text" fill
     * ivshareimg and tvsharevalues in the share row layout. The tapped row's index (0, 1, 2)
     * becomes the "type" extra passed to SendWeiboActivity.
     */
    public AlertDialog ShareDialog(final String content, final String url, final String img) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.drawable.png_sina_coin);
        map.put("text", "分享到新浪微博");
        list.add(map);
        
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("img", R.drawable.png_qq_coin);
        map1.put("text", "分享到腾讯微博");
        list.add(map1);
        
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("img", R.drawable.png_renrenweb);
        map2.put("text", "分享到人人网");
        list.add(map2);
        
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.share, new String[]{
                "img", "text"
        }, new int[]{
                R.id.ivshareimg, R.id.tvsharevalues
        });
        return new AlertDialog.Builder(this)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The placeholder "content" is overwritten below by the real content,
                        // because putExtra with the same key replaces the value.
                        Intent shareintent = new Intent(bxplayer.this, SendWeiboActivity.class);
                        shareintent.putExtra("content", "分享数据");
                        switch (which) {
                            case 0:
                                shareintent.putExtra("type", "sina");
                                break;
                            case 1:
                                shareintent.putExtra("type", "tencent");
                                break;
                            case 2:
                                shareintent.putExtra("type", "renren");
                                shareintent.putExtra("text", "分享数据");
                                shareintent.putExtra("imgUrl", "分享数据");
                                shareintent.putExtra("link", "分享数据");
                                break;
                            default:
                                break;
                        }
                        shareintent.putExtra("content", content);
                        // The link and image are added only when non-empty, so the receiving
                        // activity must cope with either being absent.
                        if (!TextUtils.isEmpty(url)) {
                            Log.i("MainActivity", "______________________" + url);
                            shareintent.putExtra("url", url);
                        }
                        if (!TextUtils.isEmpty(img)) {
                            Log.i("MainActivity", "______________________" + img);
                            shareintent.putExtra("img", img);
                        }
                        startActivity(shareintent);
                    }
                }).setTitle("分享").setNegativeButton("关闭", null).create();
    }
    
    /**
     * Removes every literal "currVer=2.0" and then appends the update helper's parameters, using
     * "?" or "&" depending on whether a query already exists. Example: "More.aspx" becomes
     * "More.aspx?" + params, and "List.aspx?id=3" becomes "List.aspx?id=3&" + params.
     */
    private String appendUrl(String url) {
        String s = url.replace("currVer=2.0", "");
        String path = "";
        if (s.contains("?")) {
            path = s + "&" + updateApkVersionUtil.appendUrl();
        } else {
            path = s + "?" + updateApkVersionUtil.appendUrl();
        }
        return path;
    }
    
    /**
     * Tabs 1–5 load their section page and push it onto the history; button 6 goes back. Icon
     * changes for these buttons happen in onTouch, which runs before the click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn1:
                String url = path + "Default.aspx";
                // Includes the device code when one is known; otherwise only the version
                // parameters follow "?".
                if (code != null) {
                    url = url + "?code=" + code + "&" + updateApkVersionUtil.appendUrl();
                } else {
                    url = url + "?" + updateApkVersionUtil.appendUrl();
                }
                browser.clearView();
                Log.i("MainActivity", url);
                browser.loadUrl(url);
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                // Same grow-then-increment step as in ViewClient, so the new index always fits.
                // The recorded entry always includes "code=", even when code is null.
                CurrentIndex++;
                urlTotal[CurrentIndex] = path + "Default.aspx?code=" + code + "&"
                        + updateApkVersionUtil.appendUrl();
                break;
            case R.id.ibtn2:
                String url2 = path + "nLiveList.aspx";
                if (code != null) {
                    url2 = url2 + "?code=" + code + "&" + updateApkVersionUtil.appendUrl();
                } else {
                    url2 = url2 + "?" + updateApkVersionUtil.appendUrl();
                }
                browser.clearView();
                Log.i("MainActivity", url2);
                browser.loadUrl(url2);
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                CurrentIndex++;
                urlTotal[CurrentIndex] = path + "nLiveList.aspx?code=" + code + "&"
                        + updateApkVersionUtil.appendUrl();
                break;
            case R.id.ibtn3:
                String url3 = path + "VodType.aspx";
                if (code != null) {
                    url3 = url3 + "?code=" + code + "&" + updateApkVersionUtil.appendUrl();
                } else {
                    url3 = url3 + "?" + updateApkVersionUtil.appendUrl();
                }
                browser.clearView();
                Log.i("MainActivity", url3);
                browser.loadUrl(url3);
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                CurrentIndex++;
                urlTotal[CurrentIndex] = path + "VodType.aspx?code=" + code + "&"
                        + updateApkVersionUtil.appendUrl();
                break;
            case R.id.ibtn4:
                String url4 = path + "Subject.aspx";
                if (code != null) {
                    url4 = url4 + "?code=" + code + "&" + updateApkVersionUtil.appendUrl();
                } else {
                    url4 = url4 + "?" + updateApkVersionUtil.appendUrl();
                }
                browser.clearView();
                Log.i("MainActivity", url4);
                browser.loadUrl(url4);
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                CurrentIndex++;
                urlTotal[CurrentIndex] = path + "Subject.aspx?code=" + code + "&"
                        + updateApkVersionUtil.appendUrl();
                break;
            case R.id.ibtn5:
                String url5;
                // Push status "1" builds the More URL with push=on; any other stored value gives
                // push=off, so the page shows the current push setting.
                if ("1".equals(SharedPreferencesDao.getPushStatus(this))) {
                    url5 = path + "/iphone/more/More.aspx?push=on&stypeName=%E6%9B%B4%E5%A4%9A";
                } else {
                    url5 = path + "/iphone/more/More.aspx?push=off&stypeName=%E6%9B%B4%E5%A4%9A";
                }
                if (code != null) {
                    url5 = url5 + "&code=" + code + "&" + updateApkVersionUtil.appendUrl();
                } else {
                    url5 = url5 + "&" + updateApkVersionUtil.appendUrl();
                }
                browser.clearView();
                Log.i("MainActivity", url5);
                browser.loadUrl(url5);
                // 浏览历史
                if (CurrentIndex == urlTotal.length - 1) {
                    String[] cache = new String[urlTotal.length * 2];
                    for (int num = 0; num < urlTotal.length; num++) {
                        cache[num] = urlTotal[num];
                    }
                    urlTotal = cache;
                }
                CurrentIndex++;
                // History records MoreList.aspx for this tab, not the More.aspx URL actually
                // loaded, and canGoBack matches that name to reselect tab 5.
                urlTotal[CurrentIndex] = path + "MoreList.aspx?code=" + code + "&"
                        + updateApkVersionUtil.appendUrl();
                break;
            case R.id.ibtn6:
                // The result is ignored, so with no page history this button does nothing, unlike
                // the back key, which offers to exit.
                canGoBack();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Drives the three-state images. ACTION_DOWN shows the pressed image, and ACTION_UP selects
     * the tab and resets the previous one. For the back button, ACTION_UP only restores the normal
     * image and leaves num alone. Returning false lets the click listener still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ibtn1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture_1(1);
                    if (num != 1) {
                        loadPicture(num);
                    }
                    num = 1;
                }
                break;
            case R.id.ibtn2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture_1(2);
                    if (num != 2) {
                        loadPicture(num);
                    }
                    num = 2;
                }
                break;
            case R.id.ibtn3:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(3);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture_1(3);
                    if (num != 3) {
                        loadPicture(num);
                    }
                    num = 3;
                }
                break;
            case R.id.ibtn4:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(4);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture_1(4);
                    if (num != 4) {
                        loadPicture(num);
                    }
                    num = 4;
                }
                break;
            case R.id.ibtn5:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(5);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture_1(5);
                    if (num != 5) {
                        loadPicture(num);
                    }
                    num = 5;
                }
                break;
            case R.id.ibtn6:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    loadPictureing(6);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadPicture(6);
                }
                break;
        
            default:
                break;
        }
        return false;
    }
    
    /**
     * Hands the APK link to whatever app handles a plain view intent for it.
     */
    public void downloadApk(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
}
