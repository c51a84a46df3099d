/*
 * Robolectric test of the local-city broadcast. It sends the request action, idles the main looper
 * and takes the newest response broadcast, first before any weather is loaded and again after the
 * settings service has loaded weather for a location fix. The city used for the fix is chosen from
 * the current UTC hour, so the expected moon flag follows from whether that city is in deep night.
 */
package tw.com.galdador.weatherapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class ApiLocalCityReceiverTest {

	/** Cities of the weather service stand-in: latitude, longitude, GMT offset (Reykjavik left out: its days are polar). */
	private static final double[][] CITIES = { { 25.03, 121.56, 8 }, { 40.71, -74.01, -5 }, { 48.14, 11.58, 1 }, { 19.08, 72.88, 5.5 },
			{ -33.87, 151.21, 10 }, { -23.55, -46.63, -3 }, { 30.04, 31.24, 2 } };

	@Test
	public void answersWithMyLocationsWeatherOrTheDefaults() throws Exception {
		Intent answer = ask();
		// With nothing loaded the answer carries defaults: an empty scale, temperature 0, icon 1,
		// moon icon 0 and no moon.
		assertEquals(Arrays.asList("", "0", "1", "0", false), values(answer));

		// My location is a city where it is now deep night if there is one, else one in the middle of the day.
		double hourUtc = System.currentTimeMillis() / 3600000.0 % 24;
		double[] city = null;
		boolean night = false;
		for (double[] candidate : CITIES) {
			// Adding 24 before the modulo keeps western offsets positive. For example, at 02:00
			// UTC New York gives (2 - 5 + 24) % 24 = 21.
			double hour = (hourUtc + candidate[2] + 24) % 24;
			boolean deepNight = hour >= 22.3 || hour < 3.7;
			// && binds before ||, so a midday city is taken only while none is chosen. The first
			// deep-night city replaces it and then holds, because night stays true after that. The
			// 0.3 h margins keep the chosen hour away from the window edges.
			if (city == null && hour >= 10.3 && hour < 15.7 || deepNight && !night) {
				city = candidate;
				night = deepNight;
			}
		}
		TestPhone.online();
		Robolectric.buildService(ControllerHandleUserSettings.class).create();
		// The phone announces its connection; the settings service loads the weather, my location from the fix.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		DataWeather local = ControllerHandleUserSettings.dataSettings.getDataWeathers().get(Constants.strUserInLocation);
		// Polls up to 100 rounds of about 100 ms, sending a fresh fix each round until my
		// location's city name is no longer empty.
		for (int i = 0; i < 100 && "".equals(local.strCity); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TestPhone.networkFix(city[0], city[1]);
			Thread.sleep(100);
			local = ControllerHandleUserSettings.dataSettings.getDataWeathers().get(Constants.strUserInLocation);
		}
		assertNotNull(local.dataDays);
		// A moon is expected only at night and only for the four icon codes listed.
		boolean moon = night && Arrays.asList("30", "31", "32", "33").contains(local.strWeathericon);
		assertEquals(Arrays.asList(local.strTempScale, local.strTemperature, local.strWeathericon, local.strNighticon, moon), values(ask()));
	}

	private static Intent ask() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tw.com.galdador.api.localcity.request"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searching from the end finds the newest answer, and removing it stops a later ask from
		// matching the same broadcast again.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("tw.com.galdador.api.localcity.response".equals(sent.get(i).getAction())) {
				return sent.remove(i);
			}
		}
		throw new AssertionError("no answer");
	}

	private static List<Object> values(Intent answer) {
		return Arrays.asList(answer.getStringExtra("local_scale"), answer.getStringExtra("local_tempeature"),
				answer.getStringExtra("local_weather_icon"), answer.getStringExtra("local_moon_icon"),
				answer.getBooleanExtra("local_is_show_moon", true));
	}
}
