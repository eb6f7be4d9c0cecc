/*
 * Exercises live playback from the activity down to the two player engines. LivePlayerActivity is
 * started with url and currentname extras; the LivePlayer view turns engine states into Handler
 * messages; NativePlayer and SystemPlayer report states through OnStateChangedListener. setUp
 * initialises livejni before each test. Time passes through idle(), which advances the main
 * looper's clock, except for the bars' auto-hide, which needs real sleeps. recorder stores each
 * reported state as "what,arg1,arg2" in heard, so tests can compare whole sequences in order.
 */
package com.ralrivia.livesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import Bon.player.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.iven.BxPlayer.CustomPlayer;
import com.android.iven.BxPlayer.NativePlayer;
import com.android.iven.BxPlayer.SeekBar_Vertical;
import com.android.iven.BxPlayer.SystemPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(Bon.player.AppTestRunner.class)
public class LivePlayerTest {
    private static final String URL = "http://portal.example/live/jstv.m3u8";
    private final List<String> heard = new ArrayList<String>();
    /**
     * Shared by the engine tests, so heard holds exactly the states an engine let through, in
     * arrival order.
     */
    private final CustomPlayer.OnStateChangedListener recorder = new CustomPlayer.OnStateChangedListener() {
        @Override
        public void OnStateChanged(CustomPlayer player, int what, int arg1, int arg2) {
            heard.add(what + "," + arg1 + "," + arg2);
        }
    };

    @Before
    public void setUp() {
        livejni.initialize(); // as bxplayer does at the app's start
    }

    /**
     * Advances the main looper clock by ms and runs every message due by then, so timed engine
     * states arrive in order.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The name extra is what the status line shows once the stream opens.
     */
    private static LivePlayerActivity start(String url, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class)
                .putExtra("url", url).putExtra("currentname", name);
        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class, intent);
        return c.setup().get();
    }

    private static String text(LivePlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(LivePlayerActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void playsTheStreamOfTheIntentWithItsControls() throws Exception {
        LivePlayerActivity a = start(URL, "江苏卫视");
        // Before the stream opens, the progress indicator and the cover over the picture are both
        // shown.
        assertEquals(View.VISIBLE, shown(a, R.id.progress));
        assertEquals(View.VISIBLE, shown(a, R.id.hidecontainer));

        // At 300 ms the stream is open: the name appears after its prefix, both progress views go,
        // and the clock starts at 00:00:00.
        idle(300); // the stream opens
        assertEquals("正在播放:江苏卫视", text(a, R.id.StreamName));
        assertEquals(View.GONE, shown(a, R.id.progress));
        assertEquals(View.GONE, shown(a, R.id.LiveBuffing));
        assertEquals("00:00:00", text(a, R.id.Playingtime));
        idle(250);
        // At 550 ms the buffering label reads 25%, and the cover stays because only sound is
        // playing.
        assertEquals("缓冲25%", text(a, R.id.tvBuffering));
        assertEquals(View.VISIBLE, shown(a, R.id.tvBuffering));
        assertEquals(View.VISIBLE, shown(a, R.id.hidecontainer)); // no picture yet: sound only
        // Once the buffer is full, the label turns invisible, the cover goes away and the stream
        // type becomes TS.
        idle(1000); // full buffer, then the picture
        assertEquals(View.INVISIBLE, shown(a, R.id.tvBuffering));
        assertEquals(View.GONE, shown(a, R.id.hidecontainer));
        assertEquals(Sdk_Interface.STREAM_TYPE_TS, livejni.getStreamType());
        // 63 550 ms have passed since the start, and the clock shows 00:01:03 in hours, minutes
        // and seconds.
        idle(62000);
        assertEquals("00:01:03", text(a, R.id.Playingtime));

        // volume: the button shows the bar, the bar sets the music volume and leaves the ringer be
        a.findViewById(R.id.Volume).performClick();
        SeekBar_Vertical volume = (SeekBar_Vertical) a.findViewById(R.id.Volume_Bar);
        assertEquals(View.VISIBLE, volume.getVisibility());
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The bar maps one to one onto the music stream volume; with the ringer on vibrate,
        // setting 0 must leave the ringer mode alone.
        volume.setProgress(3);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(0);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        // The saved level is 3, the last non-zero one, not the 0 set last.
        assertEquals(3, a.getSharedPreferences("audio", 0).getInt("audio", -1));

        // brightness: never below 20 of 255
        a.findViewById(R.id.Brightness).performClick();
        SeekBar_Vertical brightness = (SeekBar_Vertical) a.findViewById(R.id.Brightness_Bar);
        assertEquals(View.VISIBLE, brightness.getVisibility());
        // 5 is raised to the floor of 20, and window brightness is progress over 255: 20/255 ≈
        // 0.078 here, then 200/255 ≈ 0.784.
        brightness.setProgress(5);
        assertEquals(20, brightness.getProgress());
        assertEquals(20f / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        brightness.setProgress(200);
        assertEquals(200f / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        // stretch: scaled keeps the 640x360 picture's shape inside a 10 px gap, then full again
        View picture = a.findViewById(R.id.livePlayer);
        // The full size is read before the first click so the second click can be checked against
        // it.
        int screenW = picture.getLayoutParams().width, screenH = picture.getLayoutParams().height;
        a.findViewById(R.id.Imagestretch).performClick();
        // The scaled mode is saved as false under screen_status.
        assertFalse(a.getSharedPreferences("screen_status", 0).getBoolean("screen_status", true));
        // Scaling keeps 640:360, so a width of 608 gives 608 * 360 / 640 = 342, and both sides
        // stay at least 20 px below the full size.
        int w = picture.getLayoutParams().width, h = picture.getLayoutParams().height;
        assertTrue(w <= screenW - 20 && h <= screenH - 20);
        assertEquals(w * 360 / 640, h);
        a.findViewById(R.id.Imagestretch).performClick();
        assertEquals(screenW, picture.getLayoutParams().width);

        // a tap hides the bars and their sliders, another shows the bars
        if (shown(a, R.id.TopBarlayout) != View.VISIBLE) { // a slow start ran out the first 5 s
            a.findViewById(R.id.rlMain).performClick();
        }
        // One tap hides both bars and the volume slider opened above; the next tap brings the
        // bottom bar back.
        a.findViewById(R.id.rlMain).performClick();
        assertEquals(View.GONE, shown(a, R.id.TopBarlayout));
        assertEquals(View.INVISIBLE, volume.getVisibility());
        a.findViewById(R.id.rlMain).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.BottomBarlayout));
        // ... and they hide by themselves after 5 s
        Thread.sleep(5600);
        idle(0);
        assertEquals(View.GONE, shown(a, R.id.TopBarlayout));
    }

    @Test
    public void barsHideByThemselvesAgainAfterAResume() throws Exception {
        // Started without a currentname extra; the bars still show and hide.
        ActivityController<LivePlayerActivity> c = Robolectric.buildActivity(LivePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class).putExtra("url", URL)).setup();
        // The first hide must happen before the pause, so the bars seen after resume can only come
        // from the resume.
        Thread.sleep(5600);
        idle(0);
        assertEquals(View.GONE, shown(c.get(), R.id.TopBarlayout));
        c.pause().resume(); // the bars are shown again ...
        assertEquals(View.VISIBLE, shown(c.get(), R.id.TopBarlayout));
        Thread.sleep(5600); // ... and hide after 5 s as at the start
        idle(0);
        assertEquals(View.GONE, shown(c.get(), R.id.TopBarlayout));
    }

    @Test
    public void aStreamThatCannotPlayShowsTheExitAlert() {
        // A url that is not a stream ends in an alert, and the activity finishes only after its
        // positive button and a looper run.
        LivePlayerActivity a = start("not a stream", "x");
        idle(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发生了未知错误，需要退出", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewTurnsPlayerStatesIntoActivityMessages() {
        final List<String> posted = new ArrayList<String>();
        // The view is used on its own with a fixed 320x470 size and a Handler that records each
        // message it posts as "what,arg1,arg2".
        LivePlayer view = new LivePlayer(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(320, 470));
        view.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                posted.add(m.what + "," + m.arg1 + "," + m.arg2);
            }
        });
        view.setUrl(new ArrayList<String>(Arrays.asList(URL)));
        view.StartPlay(0);
        // At 300 ms the open is posted as 1,0,0, the player counts as playing, and the type is AAC
        // while there is no picture.
        idle(300); // opened (1): playing, no picture yet
        assertEquals("1,0,0", posted.get(posted.size() - 1));
        assertTrue(view.getPlayerState());
        assertEquals(Sdk_Interface.STREAM_TYPE_AAC, view.getStreamType());
        idle(250); // buffering (8)
        assertEquals("1,0,25", posted.get(posted.size() - 1));
        idle(750); // full buffer, then the picture (5)
        // A full buffer is posted as 1,1,100 and the picture as 5,0,0, after which the type reads
        // TS.
        assertEquals(Arrays.asList("1,1,100", "5,0,0"), posted.subList(posted.size() - 2, posted.size()));
        assertEquals(Sdk_Interface.STREAM_TYPE_TS, view.getStreamType());

        posted.clear();
        // Engine error 100 becomes a single message 2 carrying ERROR_NET within 5 s and clears the
        // playing state.
        view.OnStateChanged(new NativePlayer(), 100, 0, 0); // player error
        idle(5000);
        assertEquals(Arrays.asList("2," + Sdk_Interface.ERROR_NET + ",0"), posted);
        assertFalse(view.getPlayerState());

        posted.clear();
        view.StartPlay(0);
        // Engine state 9 with arg1 100 right after a restart is reported as the stop-and-reconnect
        // error.
        view.OnStateChanged(new NativePlayer(), 9, 100, 0); // player stopped
        idle(1000);
        assertEquals(Arrays.asList("2," + Sdk_Interface.ERROR_PLYAERSTOP_RECONNECT + ",0"), posted);

        posted.clear();
        // A url that is not a stream fails without any delay with ERROR_DATA_ERROR.
        view.setUrl(new ArrayList<String>(Arrays.asList("no stream")));
        view.StartPlay(0);
        idle(0);
        assertEquals(Arrays.asList("2," + Sdk_Interface.ERROR_DATA_ERROR + ",0"), posted);

        posted.clear();
        livejni.destroy(); // the engine is down: its session cannot start
        view.setUrl(new ArrayList<String>(Arrays.asList(URL)));
        view.StartPlay(0);
        idle(300);
        // With the engine destroyed, the start reports livedefine.ERROR_UNKNOWN rather than a
        // network error.
        assertEquals(Arrays.asList("2," + livedefine.ERROR_UNKNOWN + ",0"), posted);
        view.Stop();
    }

    @Test
    public void nativePlayerReportsOnlyWhatItsRulesLetThrough() {
        NativePlayer player = new NativePlayer();
        player.SetOnStateChangedListener(recorder);
        // Load refuses a non-stream url without entering loading, accepts a stream url, and
        // refuses a second Load while the first is still loading.
        assertFalse(player.Load("no stream"));
        assertFalse(player.IsLoading());
        assertTrue(player.Load(URL));
        assertFalse(player.Load(URL)); // still loading
        // States are sent through the handler the engine reports on, so the player's filtering
        // rules decide what reaches recorder.
        Handler engine = player.GetHandler();
        // State 9 is dropped while loading and a repeated 1 after loading is dropped, while 9 and
        // 100 after loading pass, giving exactly three entries.
        engine.obtainMessage(9, 50, 0).sendToTarget(); // dropped while loading
        idle(300); // the engine reports the stream open: 1
        engine.obtainMessage(1, 0, 0).sendToTarget(); // dropped once loaded
        engine.obtainMessage(9, 50, 0).sendToTarget();
        engine.obtainMessage(100, 0, 0).sendToTarget();
        idle(0);
        assertEquals(Arrays.asList("1,0,0", "9,50,0", "100,0,0"), heard);
        assertFalse(player.IsLoading());
        engine.obtainMessage(-1000, 2000, 2).sendToTarget(); // audio at 2000 Hz, which no device plays
        engine.obtainMessage(-999, 0, 0).sendToTarget(); // start it: no sound, and no crash
        idle(0);
        // After Release the download speed reads null.
        player.Release();
        assertNull(player.GetDownLoadSpeed());
    }

    @Test
    public void systemPlayerReportsPreparedErrorAndCompletion() {
        // Robolectric's media shadow is told this URL lasts 600 000 ms and takes 100 ms to
        // prepare, so SystemPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 100));
        SystemPlayer player = new SystemPlayer();
        player.SetOnStateChangedListener(recorder);
        // Load starts preparation, a completion during loading is not reported, and after 100 ms
        // the prepared state reports 1.
        assertTrue(player.Load(URL));
        assertTrue(player.IsLoading());
        player.onCompletion(null); // not reported while loading
        idle(100);
        assertFalse(player.IsLoading());
        // onError returns false and reports 100, and a completion after loading reports 9, giving
        // three entries in order.
        assertFalse(player.onError(null, 1, 0));
        player.onCompletion(null);
        assertEquals(Arrays.asList("1,0,0", "100,0,0", "9,0,0"), heard);
        player.Release();
    }
}
