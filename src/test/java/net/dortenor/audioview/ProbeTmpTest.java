package net.dortenor.audioview;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import static org.robolectric.Shadows.shadowOf;
@RunWith(Bon.player.AppTestRunner.class)
public class ProbeTmpTest {
	@Test public void probe() throws Exception {
		String u = "rtsp://radio.example/live/1";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AudioTempleActivity.launcher(u, "阳光电台", a);
		Activity t = Bon.player.Host.nextActivity();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("screen: " + Bon.player.Host.screenshot(t, "temple-playing"));
		t.findViewById(net.dravator.player.R.id.Audio_play).performClick();
		System.out.println("screen: " + Bon.player.Host.screenshot(t, "temple-paused"));
	}
}
