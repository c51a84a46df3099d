/*
 * Collects small rules of the weather code. Failed requests end in null or an empty map. Stored
 * Fahrenheit values convert to the chosen scale by truncation, and only once. The temperature
 * scale is taken from the first valid country only. Sixteen compass points map to multiples of
 * 22.5 degrees and back. Fractional GMT offsets become hours and minutes.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.bridge.AccuweatherTextSearch;
import tw.obraro.acer.bridge.ModelAccuweatherNewApi;
import tw.obraro.acer.gson.ModelGSonLoader;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelSystemTime;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

	@Test
	public void failedRequestsEndInNullAfterTheirRetries() {
		// Online, but the ids and coordinates are unknown, so every loader returns null after its
		// retries.
		TestPhone.online();
		ModelGSonLoader loader = new ModelGSonLoader();
		assertNull(loader.getCity("north", "east"));
		assertNull(loader.getCurrentCondition("99999"));
		assertNull(loader.get5DayForecast("99999"));
		assertNull(loader.get12Hourly("99999"));
		assertNull(loader.getDataLifeStyles("99999"));
		// Constants.strNoNetworkConnection used as the city id also yields null.
		assertNull(new ModelAccuweatherNewApi().getWeatherResult(Constants.strNoNetworkConnection, false));
		assertTrue(new AccuweatherTextSearch().getTextSearchResult("Zzz", "de").isEmpty());
	}

	@Test
	public void storedFahrenheitIsConvertedOnceToTheChosenScaleTruncated() {
		TestPhone.prepareStorage();
		ControllerHandleUserSettings.getInstance(TestPhone.context(), null);
		DataWeather weather = new DataWeather();
		weather.strTempScale = "F";
		weather.strTemperature = "75";
		DataDay day = new DataDay();
		day.strHighTemperature = "100";
		day.strLowTemperature = "30";
		weather.setDays(new DataDays());
		weather.getDays().add(day);
		// Stored under the key "rule" with false as the third argument.
		ControllerHandleUserSettings.dataSettings.setDataWeathers("rule", weather, false);

		ControllerHandleUserSettings.dataSettings.setTemperatureScale("C");
		// The first read converts. The second read shows the result is not converted again: a
		// second conversion of 23 would give -5.
		ControllerHandleUserSettings.getDataWeather("rule");
		DataWeather celsius = ControllerHandleUserSettings.getDataWeather("rule");
		assertEquals("C", celsius.strTempScale);
		// 75 °F → (75 − 32) × 5 / 9 = 23.9, truncated to "23".
		assertEquals("23", celsius.strTemperature);
		assertEquals("37", celsius.getDays().get(0).strHighTemperature);
		// 30 °F → -1.1, truncated toward zero to "-1". 100 °F → 37.8 gives "37".
		assertEquals("-1", celsius.getDays().get(0).strLowTemperature);
		ControllerHandleUserSettings.dataSettings.setTemperatureScale("F");
		// Converts from the stored 23 °C: 23 × 9 / 5 + 32 = 73.4 → "73", not the original 75.
		assertEquals("73", ControllerHandleUserSettings.getDataWeather("rule").strTemperature);
	}

	@Test
	public void scaleFollowsTheFirstCountryOnly() {
		DataSettings settings = new DataSettings();
		// A blank code is refused and the default "C" remains.
		assertFalse(settings.setTemperatureScaleByLocalCountry(" "));
		assertEquals("C", settings.getTemperatureScaleByLocalCountry());
		assertTrue(settings.setTemperatureScaleByLocalCountry("bz"));
		// "bz" sets F and returns true. The later "DE" returns false and the scale stays F.
		assertFalse(settings.setTemperatureScaleByLocalCountry("DE"));
		assertEquals("F", settings.getTemperatureScaleByLocalCountry());
	}

	@Test
	public void sixteenWindPointsMapBothWays() {
		// Clockwise order, one point every 22.5 degrees: i = 4 is "E" at 90 and i = 12 is "W" at
		// 270.
		String[] points = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");
		assertEquals(16, Constants.dicWindDirectionToAngle.size());
		assertEquals(16, Constants.dicWindAngleToDirection.size());
		for (int i = 0; i < 16; i++) {
			assertEquals(points[i], Constants.dicWindAngleToDirection.get(i * 22.5f));
			assertEquals(i * 22.5f, Constants.dicWindDirectionToAngle.get(points[i]), 0f);
		}
	}

	@Test
	public void gmtOffsetsWithFractionsGiveThatZonesTime() {
		ModelSystemTime time = new ModelSystemTime(TestPhone.context());
		// The fraction becomes minutes: 0.5 → 30, 0.75 → 45, and the sign applies to both parts.
		assertTime(time, "5.5", "GMT+05:30");
		assertTime(time, "-3.5", "GMT-03:30");
		assertTime(time, "5.75", "GMT+05:45");
		assertTime(time, "8", "GMT+08:00");
		assertTime(time, "-5.0", "GMT-05:00");
		// Constants.strUserInLocation uses the device's default zone.
		assertTime(time, Constants.strUserInLocation, TimeZone.getDefault().getID());
	}

	/** Compares with the zone's 12-hour time read just before and just after, so a minute change cannot fail it. */
	private static void assertTime(ModelSystemTime time, String gmt, String zone) {
		// The pattern is the one getLocationTime's output is compared against, e.g.
		// "2024/01/02_Tue_03:07_PM" style fields; Locale.ROOT fixes the weekday and AM/PM words.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd_E_hh:mm_aa", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		String before = format.format(new Date());
		String got = time.getLocationTime(gmt);
		String after = format.format(new Date());
		assertTrue(gmt + " gave " + got + ", not " + before, got.equals(before) || got.equals(after));
	}
}
