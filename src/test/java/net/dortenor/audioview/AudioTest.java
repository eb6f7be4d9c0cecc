/*
 * Exercises the radio screens with ShadowMediaPlayer: an rtsp link on the portal opens
 * AudioActivity, whose play button, wave animations, share toast and back button are checked, and
 * AudioTempleActivity fills its program list after a delay. Playing is judged by two signs: the
 * play button's drawable resource and whether the first and fifth wave views are animating. The
 * share toast joins the station name, a space and the program on air, the last listed program
 * whose start time has passed; program() builds such entries relative to the current clock. idle()
 * advances the main looper's clock so delayed work runs without real waiting.
 */
package net.dortenor.audioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dravator.player.R;
import net.dravator.player.entity.LiveProgramEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import Bon.player.AppTestRunner;
import Bon.player.AudioActivity;
import Bon.player.Host;
import Bon.player.bxplayer;

@RunWith(AppTestRunner.class)
public class AudioTest {

	private static final String STREAM = "rtsp://radio.example/live/fm1";

	@Before
	public void knownStream() {
		// The stand-in MediaPlayer plays a one-hour stream from this address, prepared at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/**
	 * Runs every main-looper task that falls due within the given time.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Only the first and fifth wave views are sampled.
	 */
	private static boolean waving(Activity a) {
		return a.findViewById(R.id.ivWave1).getAnimation() != null
				&& a.findViewById(R.id.ivWave5).getAnimation() != null;
	}

	/**
	 * Returns the resource id the drawable was created from, so the tests compare it with
	 * R.drawable ids.
	 */
	private static int buttonImage(Activity a) {
		ImageButton play = (ImageButton) a.findViewById(R.id.Audio_play);
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rtspLinkOnThePortalPlaysTheRadio() throws Exception {
		Host.device(); // the stub servers, and a phone with an IMEI for the portal's device code
		bxplayer portal = Robolectric.buildActivity(bxplayer.class).setup().get();
		WebView web = (WebView) portal.findViewById(Bon.player.R.id.webkit);
		// Pops whatever the portal started on launch, so the next call returns the radio screen's
		// intent.
		nextStarted();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, STREAM);
		Intent intent = nextStarted();
		assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());

		AudioActivity radio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		// 100 ms lets the player prepare and start.
		idle(100);
		assertEquals("广播", text(radio, R.id.tvPlayerTitle));
		assertEquals("", text(radio, R.id.Item_Movie_Name));
		assertEquals(R.drawable.audio_button_pause_style, buttonImage(radio));
		assertTrue(waving(radio));

		radio.findViewById(R.id.Audio_play).performClick();
		assertEquals(R.drawable.audio_button_play_style, buttonImage(radio));
		assertFalse(waving(radio));
		radio.findViewById(R.id.Audio_play).performClick();
		assertEquals(R.drawable.audio_button_pause_style, buttonImage(radio));
		assertTrue(waving(radio));

		// No program list: the share names the station and no program.
		radio.findViewById(R.id.Imageshare).performClick();
		// With no program list the toast holds the station name and a trailing space.
		assertEquals("广播 ", ShadowToast.getTextOfLatestToast());
		radio.findViewById(R.id.Imageback).performClick();
		assertTrue(radio.isFinishing());
	}

	@Test
	public void templeScreenListsFiveProgramsAfterThreeSeconds() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The launcher starts the screen from the given activity; its intent is then taken from
		// the queue.
		AudioTempleActivity.launcher(STREAM, "阳光电台", from);
		AudioTempleActivity screen = Robolectric
				.buildActivity(AudioTempleActivity.class, nextStarted()).setup().get();
		idle(100);
		assertEquals("阳光电台", text(screen, R.id.tvPlayerTitle));
		// The times stay empty until the list arrives.
		assertEquals("", text(screen, R.id.Item_Movie_Time));

		idle(3000);
		String[] times = text(screen, R.id.Item_Movie_Time).split("\n");
		String[] names = text(screen, R.id.Item_Movie_Name).split("\n");
		assertEquals(5, times.length);
		assertEquals(5, names.length);
		assertEquals("阳光资讯快递", names[4]);
		// The minutes may carry a leading zero or a minus sign, as in program()'s form.
		assertTrue(times[0].matches("\\d\\d:0?-?\\d+"));

		// The program on air is one that has started: the share names it.
		screen.findViewById(R.id.Imageshare).performClick();
		assertEquals("阳光电台 阳光资讯快递", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.Imageback).performClick();
		assertTrue(screen.isFinishing());
	}

	private static LiveProgramEntity program(String title, int minutesFromNow) {
		Calendar now = Calendar.getInstance();
		LiveProgramEntity e = new LiveProgramEntity();
		e.setBILL_TITLE(title);
		// The list's own form: this hour, minutes that may run below 0 or past 59.
		e.setBILL_START_TIME(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE) + minutesFromNow));
		return e;
	}

	@Test
	public void programOnAirIsTheLastOneStarted() {
		AudioActivity radio = Robolectric.buildActivity(AudioActivity.class,
				new Intent().putExtra("url", STREAM).putExtra("radiostation", "FM1")).setup().get();
		List<Object> list = new ArrayList<Object>();
		// Entries at −90 and −1 minutes have started and the one at +30 has not, so the last
		// started is "音乐时间".
		list.add(program("早间新闻", -90));
		list.add(program("音乐时间", -1));
		list.add(program("午间新闻", 30));
		radio.setList(list);
		radio.findViewById(R.id.Imageshare).performClick();
		assertEquals("FM1 音乐时间", ShadowToast.getTextOfLatestToast());

		// Index 1 is removed before index 0 so that index 0 still names the first entry; only the
		// +30 entry is left.
		list.remove(1);
		list.remove(0);
		radio.setList(list);
		radio.findViewById(R.id.Imageshare).performClick();
		// No listed program has started, so the program part is empty.
		assertEquals("FM1 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingPausesAndComingBackReopensTheStream() {
		ActivityController<AudioActivity> c = Robolectric.buildActivity(AudioActivity.class,
				new Intent().putExtra("url", STREAM).putExtra("radiostation", "FM1")).setup();
		idle(100);
		AudioActivity radio = c.get();
		assertTrue(waving(radio));

		// Pausing stops playback, and resuming does not restart it.
		c.pause();
		assertEquals(R.drawable.audio_button_play_style, buttonImage(radio));
		assertFalse(waving(radio));
		c.resume();
		idle(100);
		assertFalse(waving(radio));

		// A stop drops the stream; coming back opens it again and it plays.
		c.pause().stop();
		assertEquals(R.drawable.audio_button_play_style, buttonImage(radio));
		c.restart().start().resume();
		idle(100);
		assertEquals(R.drawable.audio_button_pause_style, buttonImage(radio));
		assertTrue(waving(radio));
	}
}
