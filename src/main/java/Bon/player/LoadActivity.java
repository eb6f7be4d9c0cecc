/*
 * Splash screen that decides whether the player may start. If BApp already reports the app as
 * entered, the activity closes at once. Otherwise it shows a welcome image picked by exact screen
 * size, then checks airplane mode and the network. When both pass, a delayed task opens bxplayer
 * and closes the splash; any failure shows a dialog whose only button closes the splash. In every
 * non-closing case, push parameters are submitted, and the callback turns push on.
 */
package Bon.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.ralrivia.BApp;
import net.ralrivia.BaseActivity;
import net.dravator.push.AsyncPushParam;
import net.dravator.push.TrunOnUnits;

public class LoadActivity extends BaseActivity {
    ImageView imageView;
    // Runs the delayed jump to bxplayer; onDestroy drops it when the splash is left before then.
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so these calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        if (!BApp.getIns().isEnter()) {
            setContentView(R.layout.huamian);
            BApp.getIns().addActivityInstance(this);
            imageView = (ImageView) findViewById(R.id.background);

            imageView.setImageResource(welcome());
            // Airplane mode wins: the network check and its delayed jump are skipped, so only the
            // dialog appears.
            if (isAirMode()) {
                show_msg("请不要在飞行模式下使用本软件.");
            } else {
                isNetworkAvailable();
            }
            AsyncPushParam.getInstance().submitpushparam(this, new AsyncPushParam.ExecuteListener() {

                @Override
                public void callback() {
                    TrunOnUnits.trunOnPush(LoadActivity.this);
                }

            });
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns nothing: it tests and acts. A null or unavailable active network shows the dialog;
     * otherwise splashhandler runs 2000 ms later on this activity's thread.
     */
    public void isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = mgr.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            show_msg("请设置您的网络接入方式");
        } else {
            handler.postDelayed(new splashhandler(), 2000);
        }

    }

    /**
     * Opens bxplayer and then finishes the splash, so Back from the player does not return here.
     */
    class splashhandler implements Runnable {

        @Override
        public void run() {

            Intent mIntent = new Intent(getApplication(),
                    bxplayer.class);
            startActivity(mIntent);
            finish();
        }

    }

    /**
     * Any non-zero value counts as on; a missing setting reads as 0, i.e. off.
     */
    public boolean isAirMode() {
        int mode = Settings.System.getInt(getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
        if (mode != 0) {
            return true;
        }
        return false;
    }

    /**
     * The dialog offers no retry: its button finishes the activity.
     */
    public void show_msg(String msg) {

        new AlertDialog.Builder(this).setTitle("提示:")
                .setMessage(msg).setMessage(msg)
                .setIcon(R.drawable.icon)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 确定按钮的响应事件

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        finish();
                    }
                }).show();

    }

    // 判断当前设备的分辨率
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Matches only exact width and height pairs as reported; e.g. 480x800 picks welcome_480_800,
     * while 720x1280 or a landscape 800x480 falls back to welcome_540_960. Also stores the
     * measured size in screenWidth and screenHeight.
     */
    public int welcome() {
        int getBg_img;
        getBg_img = R.drawable.welcome_540_960;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 当前分辨率 宽度
        screenHeight = dm.heightPixels; // 当前分辨率 高度
        if (screenWidth == 320 && screenHeight == 480) {
            getBg_img = R.drawable.welcome_320_480; // 当前分辨率为320X480

        } else if (screenWidth == 480 && screenHeight == 800) {
            getBg_img = R.drawable.welcome_480_800; // 当前分辨率为480X800

        } else if (screenWidth == 480 && screenHeight == 854) {
            getBg_img = R.drawable.welcome_480_854; // 当前分辨率为480X854

        } else if (screenWidth == 540 && screenHeight == 960) {
            getBg_img = R.drawable.welcome_540_960; // 当前分辨率为540X960

        } else if (screenWidth == 240 && screenHeight == 320) {
            getBg_img = R.drawable.welcome_240_320; // 当前分辨率为240X320

        }
        return getBg_img;
    }

}
