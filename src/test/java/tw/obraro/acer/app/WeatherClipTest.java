/*
 * Checks the weather-clip behaviour of the main screen. Every MediaPlayer shadow is recorded as it
 * is created, so each tap's player can be inspected in order. The clip resource is derived from
 * the night flag, the icon and the orientation. A clip the player cannot load ends the player at
 * once, and a later tap tries again. Once media info is registered, a tap starts a player at
 * volume 0.5, and a second tap ends it. After a save with false as the ninth argument, the next
 * clip starts at volume 0.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherClipTest {

	@Test
	public void tapOnWeatherIconPlaysItsClipAtTheSoundVolumeAndASecondTapStopsIt() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are added in creation order, so index 0 is the first tap's player and index 1
		// the next.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ViewWeatherAppMain activity = MainScreen.open();
		boolean night = activity.imageViewAppWeatherNight.getVisibility() == View.VISIBLE;
		String clip = ModelUtils.getResourceVideoName(night, activity.strWeatherIcon, activity.getResources().getConfiguration().orientation);
		// An id of 0 would mean no raw resource has that name.
		int id = activity.getResources().getIdentifier(clip, "raw", activity.getPackageName());
		assertNotEquals(0, id);
		float dp = activity.getResources().getDisplayMetrics().density;
		// A clip that fails to load plays nothing and leaves the next tap free to try again.
		MainScreen.touch(activity.imageViewAppWeather, 48 * dp, 0, 48 * dp);
		assertEquals(State.END, players.get(0).getState());
		players.clear();
		// Registers a 60000 ms clip with zero preparation delay for the android.resource URI of
		// the raw id. Later players built from that URI can then prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + id)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));

		MainScreen.touch(activity.imageViewAppWeather, 48 * dp, 0, 48 * dp);
		MainScreen.run(1);
		// Only one new player was created for this tap.
		assertEquals(1, players.size());
		assertEquals(State.STARTED, players.get(0).getState());
		// Compared with zero tolerance: the left volume must be exactly 0.5.
		assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
		MainScreen.touch(activity.imageViewAppWeather, 48 * dp, 0, 48 * dp);
		// The second tap ends the running player rather than starting another.
		assertEquals(State.END, players.get(0).getState());
		MainScreen.run(10);
		// Once the player is stopped and time has run, the background image is visible again.
		assertEquals(View.VISIBLE, activity.imageViewAppBackground.getVisibility());

		ControllerHandleUserSettings settings = ControllerHandleUserSettings.getInstance(activity, null);
		// Passes the current values for everything else, so only the ninth argument (false) and
		// the name list (null) differ from the stored settings.
		settings.save(null, 0, ControllerHandleUserSettings.getDicWidgetIdToNum(), 0, settings.getIndexOfUpdateInterval(),
				settings.getIndexOfWindOption(), ControllerHandleUserSettings.getTemperatureScaleByLocalCountry(), settings.getLocaitonIds(), false, true);
		MainScreen.touch(activity.imageViewAppWeather, 48 * dp, 0, 48 * dp);
		MainScreen.run(1);
		// A fresh player is created for the new tap, and its left volume is 0.
		assertEquals(2, players.size());
		assertEquals(State.STARTED, players.get(1).getState());
		assertEquals(0f, players.get(1).getLeftVolume(), 0);
	}
}
