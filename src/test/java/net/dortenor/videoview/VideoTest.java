/*
 * Tests VideoTempleActivity under Robolectric, either opened from a link that the portal's WebView
 * client intercepts (fromPortal) or started through the static launcher (launch). The @Before hook
 * gives each stream a duration in ShadowMediaPlayer and records every player shadow that is
 * created, so playing() reads the stream opened last and a change in players.size() counts newly
 * opened streams. Time moves only when the main looper idles, so each idle(ms) advances playback,
 * the on-screen clock and the activity's delayed work together. The remaining helpers read text,
 * background resource ids and grid cells, tap grid cells and release seek bars the way a user
 * does.
 */
package net.dortenor.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dravator.player.R;
import net.dravator.player.entity.DemandProgramListItemEntity;

import org.evlaro.widget.IndexEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import Bon.player.AppTestRunner;
import Bon.player.Host;
import Bon.player.bxplayer;

@RunWith(AppTestRunner.class)
public class VideoTest {

	/** A percent-escape in the path: the episode must carry it as it is. */
	private static final String MP4 = "http://portal.example/vod/%E6%99%9A%E4%BC%9A.mp4";
	/**
	 * Live link: the m3u8 test expects it to show Live as total time, to hide the episode drawer
	 * and next button, and to keep the seek bar from seeking.
	 */
	private static final String M3U8 = "http://portal.example/live/tv1.m3u8?wxjs_livename=%E7%BB%BC%E5%90%88";

	/**
	 * Filled by the create listener in media(), one entry per MediaPlayer built by the code under
	 * test, in creation order; the last entry is the stream now playing.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void media() {
		// Robolectric's MediaPlayer (no networking): on demand lasts 600 s, live two hours.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP4), new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(M3U8), new ShadowMediaPlayer.MediaInfo(7200000, 0));
		// Any other source, such as episode or definition URLs built by the activity, also lasts
		// 600 s, so every stream ends after 600000 ms of idling.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Runs on each player the activity creates, which is how the tests count reopened streams.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
	}

	/**
	 * Moves the main looper's clock forward and runs every message that falls due in that span,
	 * including playback progress and the activity's posted updates.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static Intent nextStarted() {
		// Pops one queued start from the application's shadow; it returns null once the queue is
		// empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// Compares the resource id the background was inflated from, so play and pause icons are
		// told apart without drawing.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private DataSource playing() {
		// Throws when no player has been created yet; callers use it only after a stream has
		// opened.
		return players.get(players.size() - 1).getDataSource();
	}

	private static IndexEntry cell(Activity a, int position) {
		// An IndexEntry holds number, name, URL, date and a check status; in these tests 1 marks
		// the selected entry and 0 the others.
		return (IndexEntry) ((GridView) a.findViewById(R.id.panelContent)).getAdapter().getItem(position);
	}

	private static void tap(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.panelContent);
		// Fires the grid's OnItemClickListener with a null view, so the activity's handler has to
		// work from the position alone.
		grid.performItemClick(null, position, position);
	}

	/** Drags a progress bar to progress and lets go, as the user does. */
	private static void drag(Activity a, int id, int progress) throws Exception {
		SeekBar bar = (SeekBar) a.findViewById(id);
		// The listener is private in SeekBar, so it is read by reflection; the activity commits a
		// seek only in onStopTrackingTouch, and setProgress alone would report a change that did
		// not come from the user.
		Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
		f.setAccessible(true);
		// Progress is set before release so the listener reads the new value; on a live stream the
		// activity puts it back to 0.
		bar.setProgress(progress);
		((SeekBar.OnSeekBarChangeListener) f.get(bar)).onStopTrackingTouch(bar);
	}

	private static VideoTempleActivity fromPortal(String link) throws Exception {
		// Host.device() stands up the stub server and the device identity before the portal
		// activity is built.
		Host.device(); // the stub server, and a phone with an IMEI
		bxplayer portal = Robolectric.buildActivity(bxplayer.class).setup().get();
		WebView web = (WebView) portal.findViewById(Bon.player.R.id.webkit);
		// Empties the start queue filled while the portal set itself up, so the next pop is the
		// start caused by the link.
		while (nextStarted() != null) {
		}
		// Feeds the link to the page's WebViewClient as if the page had navigated there; the
		// client starts the player instead of loading the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Intent intent = nextStarted();
		assertEquals(VideoTempleActivity.class.getName(), intent.getComponent().getClassName());
		VideoTempleActivity video = Robolectric.buildActivity(VideoTempleActivity.class, intent)
				.setup().get();
		// 100 ms lets the player prepare and the first UI update run before the test reads
		// anything.
		idle(100);
		return video;
	}

	/**
	 * Starts the player as a list screen would; in these tests pgType 0 gives a numbered series
	 * and 1 an event list, selected is the index checked at start and count the number of series
	 * episodes.
	 */
	private static VideoTempleActivity launch(int pgType, int selected, int count) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		VideoTempleActivity.launcher(MP4, "晚会", from, false, pgType, 0, selected, count);
		VideoTempleActivity video = Robolectric.buildActivity(VideoTempleActivity.class, nextStarted())
				.setup().get();
		// 5100 ms is just past the 5 s the mp4 test notes before the grid fills, so callers can
		// read cells at once; it also leaves 0:00:05 on the play clock.
		idle(5100);
		return video;
	}

	@Test
	public void mp4LinkOnThePortalPlaysOnDemandToTheEnd() throws Exception {
		VideoTempleActivity video = fromPortal(MP4);
		assertEquals(DataSource.toDataSource(MP4), playing());
		// 600000 ms from the media info, shown as h:mm:ss.
		assertEquals("0:10:00", text(video, R.id.totaltime));
		assertEquals(R.xml.paikepause_click, background(video, R.id.ibtnpaikeplayicon));
		idle(3000);
		assertEquals("0:00:03", text(video, R.id.Playingtime));
		// The bar runs to 1000: 3 s of 600 s is 3000 / 600000 × 1000 = 5.
		assertEquals(5, ((SeekBar) video.findViewById(R.id.Play_Seekbar)).getProgress());

		// Pause and play again.
		video.findViewById(R.id.ibPlayer).performClick();
		assertEquals(R.xml.paikeplay_click, background(video, R.id.ibtnpaikeplayicon));
		idle(2000);
		// Still 3 s after 2 s of idling, because the clock does not move while paused.
		assertEquals("0:00:03", text(video, R.id.Playingtime));
		// Resumes through the icon button, a different view from the ibPlayer that paused it.
		video.findViewById(R.id.ibtnpaikeplayicon).performClick();
		assertEquals(R.xml.paikepause_click, background(video, R.id.ibtnpaikeplayicon));

		// Seek to the middle.
		drag(video, R.id.Play_Seekbar, 500);
		idle(1000);
		// 500 of 1000 lands at 300 s; one more second gives 0:05:00 or 0:05:01, so only the prefix
		// is checked.
		assertTrue(text(video, R.id.Playingtime).startsWith("0:05:0"));

		// After 5 s the grid lists the one episode, checked, with the launched URL.
		idle(1000);
		// A single link yields one episode, numbered 1, carrying the URL with its percent-escapes
		// unchanged.
		assertEquals(1, ((GridView) video.findViewById(R.id.panelContent)).getCount());
		assertEquals("1", cell(video, 0).getSrcNum());
		assertEquals("第1集", cell(video, 0).getSrcName());
		assertEquals(MP4, cell(video, 0).getSrcUrl());
		assertEquals(1, cell(video, 0).getCheckstatus());
		// Tapping the only cell reopens it as one new player, and next on the last entry opens
		// none.
		int opened = players.size();
		tap(video, 0);
		assertEquals(opened + 1, players.size());
		assertEquals(DataSource.toDataSource(MP4), playing());
		video.findViewById(R.id.ibNext_Movie).performClick();
		assertEquals(opened + 1, players.size());

		// The last entry's end finishes the player.
		idle(100);
		assertFalse(video.isFinishing());
		// After the seek to 300 s, less than 600 s of the stream remains, so 600000 ms surely
		// reaches its end, and the end of the only entry finishes the activity.
		idle(600000);
		assertTrue(video.isFinishing());
	}

	@Test
	public void m3u8LinkPlaysLiveWithItsControls() throws Exception {
		VideoTempleActivity video = fromPortal(M3U8);
		assertEquals(DataSource.toDataSource(M3U8), playing());
		assertEquals("综合", text(video, R.id.tvPlayerTitle));
		// A live stream has no length, so total time shows Live in place of h:mm:ss.
		assertEquals("Live", text(video, R.id.totaltime));
		assertEquals(View.GONE, video.findViewById(R.id.drawerLayout).getVisibility());
		assertEquals(View.INVISIBLE, video.findViewById(R.id.ibNext_Movie).getVisibility());
		idle(2000);
		assertEquals("0:00:02", text(video, R.id.Playingtime));

		// Share names the channel.
		video.findViewById(R.id.Imageshare).performClick();
		assertEquals("综合", ShadowToast.getTextOfLatestToast());

		// Live: the bar does not seek.
		drag(video, R.id.Play_Seekbar, 500);
		// The released bar returns to 0, so a live stream cannot seek.
		assertEquals(0, ((SeekBar) video.findViewById(R.id.Play_Seekbar)).getProgress());

		// Definitions: three entries, each opens its stream under the channel's title.
		idle(4000);
		video.findViewById(R.id.h_s_Definition).performClick();
		// The popup comes from the application's shadow, the latest one shown by any view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View list = popup.getContentView();
		assertNotNull(list.findViewById(R.id.h_s_Definition_A));
		assertNotNull(list.findViewById(R.id.h_s_Definition_H));
		// Choosing S switches playback to that definition's stream.
		list.findViewById(R.id.h_s_Definition_S).performClick();
		assertEquals(DataSource.toDataSource("http://203.0.113.20:554/live/tv13/playlist.m3u8"), playing());
		// The selected definition takes the definition background and the others keep the plain
		// one, as H shows.
		assertEquals(R.drawable.h_s_definition_backgroud,
				shadowOf(list.findViewById(R.id.h_s_Definition_S).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.h_s_backgroud_pic,
				shadowOf(list.findViewById(R.id.h_s_Definition_H).getBackground()).getCreatedFromResId());

		// Volume keys move the volume bar.
		SeekBar volume = (SeekBar) video.findViewById(R.id.Volume_Bar);
		AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 7, one key up gives 8 and one key down gives 7 again.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		video.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(8, volume.getProgress());
		video.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(7, volume.getProgress());
		// The music stream itself ends at 7, so the key handler changes the stream volume as well
		// as the bar.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Full screen first; the stretch button toggles, the screen button goes small and back.
		assertEquals(View.VISIBLE, video.findViewById(R.id.rllandLayout).getVisibility());
		video.findViewById(R.id.Landscape_Stretch).performClick();
		assertEquals(R.drawable.paikeplay_fullscreen_pressed_landscape, background(video, R.id.Landscape_Stretch));
		video.findViewById(R.id.Landscape_Stretch).performClick();
		assertEquals(R.drawable.paikeplay_fullscreen_default_landscape, background(video, R.id.Landscape_Stretch));
		// Going small swaps the full-screen layout for the small one, whose main layout is sized
		// to the paike_video_height dimension.
		video.findViewById(R.id.ibtnpaikeplayscreen).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.rllittPlayView).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.rllandLayout).getVisibility());
		assertEquals((int) video.getResources().getDimension(R.dimen.paike_video_height),
				video.findViewById(R.id.rlMainLayout).getLayoutParams().height);
		video.findViewById(R.id.ibtnpaikeplayscreen).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.rllandLayout).getVisibility());

		// Back: once shows the hint, a second time within 5 s (the wall clock's) leaves.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
		assertFalse(video.isFinishing());
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(video.isFinishing());
	}

	@Test
	public void seriesChecksOneEpisodeAndNextAdvancesAtTheEnd() {
		// Four episodes with index 1 checked at start.
		VideoTempleActivity video = launch(0, 1, 4);
		assertEquals(4, ((GridView) video.findViewById(R.id.panelContent)).getCount());
		// Names are the title followed by the episode number, which is position plus 1: cell 2 is
		// episode 3.
		assertEquals("晚会第3集", cell(video, 2).getSrcName());
		assertEquals(0, cell(video, 0).getCheckstatus());
		assertEquals(1, cell(video, 1).getCheckstatus());

		// In the default mode a tap moves the single check to the tapped cell.
		tap(video, 3);
		assertEquals(0, cell(video, 1).getCheckstatus());
		assertEquals(1, cell(video, 3).getCheckstatus());
		tap(video, 0);
		assertEquals(0, cell(video, 3).getCheckstatus());
		assertEquals(1, cell(video, 0).getCheckstatus());

		// Show-all-played mode: forward marks every episode on the way, back clears them.
		video.mListshowMode = 0;
		tap(video, 2);
		assertEquals(1, cell(video, 0).getCheckstatus());
		assertEquals(1, cell(video, 1).getCheckstatus());
		assertEquals(1, cell(video, 2).getCheckstatus());
		tap(video, 1);
		assertEquals(0, cell(video, 2).getCheckstatus());
		assertEquals(1, cell(video, 1).getCheckstatus());

		// The end of episode 2 plays 3 (next keeps the marks in this mode), then 4 ends it all.
		int opened = players.size();
		// 600 s of play plus 100 ms for the completion to run: the end of index 1 opens one new
		// player, for index 2.
		idle(600100);
		assertEquals(opened + 1, players.size());
		assertEquals(1, cell(video, 2).getCheckstatus());
		assertFalse(video.isFinishing());
		video.findViewById(R.id.ibNext_Movie).performClick();
		assertEquals(1, cell(video, 3).getCheckstatus());
		// Index 3 is the last episode, so its end finishes the activity.
		idle(600100);
		assertTrue(video.isFinishing());
	}

	@Test
	public void eventListShowsDatesAndMorePagesAppend() {
		// Count is 0, yet the grid holds 15 events, so an event list does not take its size from
		// count.
		VideoTempleActivity video = launch(1, 2, 0);
		GridView grid = (GridView) video.findViewById(R.id.panelContent);
		assertEquals(15, grid.getCount());
		assertEquals(1, cell(video, 2).getCheckstatus());
		// Renders row 2 to check the name and date shown beside the check.
		View row = grid.getAdapter().getView(2, null, grid);
		assertEquals("非诚勿扰2", ((TextView) row.findViewById(R.id.Item_Movie_Name)).getText().toString());
		assertEquals("2013-05-18期2", ((TextView) row.findViewById(R.id.Item_Movie_Time)).getText().toString());

		// Tapping one event checks only it and plays its (percent-escaped) URL.
		tap(video, 5);
		assertEquals(0, cell(video, 2).getCheckstatus());
		assertEquals(1, cell(video, 5).getCheckstatus());
		assertEquals(DataSource.toDataSource(cell(video, 5).getSrcUrl()), playing());
		// Outside mode 0, next moves the single check from 5 to 6.
		video.findViewById(R.id.ibNext_Movie).performClick();
		assertEquals(0, cell(video, 5).getCheckstatus());
		assertEquals(1, cell(video, 6).getCheckstatus());

		// A second page appends after the first.
		List<Object> more = new ArrayList<Object>();
		DemandProgramListItemEntity e = new DemandProgramListItemEntity();
		e.setVIDEO_URL("http://portal.example/vod/16.mp4");
		e.setVOD_TITLE("非诚勿扰15");
		e.setPUBLISH_DATE_STR("2013-05-25期");
		more.add(e);
		// Page 1 appends after the 15 entries already shown, giving 16, and count_Padding follows
		// the total.
		video.setList(more, null, 1);
		assertEquals(16, grid.getCount());
		assertEquals(16, video.count_Padding);
		assertEquals("2013-05-25期", cell(video, 15).getSrcData());
	}
	/** A page of definitions appended to a series keeps auto-advance. */
	@Test
	public void appendedDefinitionsKeepAutoAdvance() {
		VideoTempleActivity video = launch(0, 0, 2);
		// Appends the series' definition list as a page with no program entities; the end of
		// episode 0 must still open the next one.
		video.setList(null, video.getH_S_list(), 1);
		int opened = players.size();
		idle(600100);
		assertEquals(opened + 1, players.size());
		assertFalse(video.isFinishing());
	}

	/** Leaving by back twice, or by the end of the last episode, returns play time and position. */
	@Test
	public void leavingReturnsPlayTimeAndPosition() {
		VideoTempleActivity video = launch(0, 1, 4);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(1, shadowOf(video).getResultIntent().getIntExtra("backposition", -1));
		// 5100 ms of play from launch reads 0:00:05, and backposition is the episode that was
		// checked.
		assertEquals("0:00:05", shadowOf(video).getResultIntent().getStringExtra("playtime"));

		video = launch(0, 3, 4);
		idle(600100);
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(3, shadowOf(video).getResultIntent().getIntExtra("backposition", -1));
		// At the natural end of the last episode, playtime comes back as 00:00:00, a different
		// format from the back path.
		assertEquals("00:00:00", shadowOf(video).getResultIntent().getStringExtra("playtime"));
	}
}
