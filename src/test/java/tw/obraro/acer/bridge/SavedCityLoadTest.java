/*
 * Loads one saved city through the weather bridge under a zh-TW configuration. It checks the full
 * result's fields, the day codes against today at GMT+8, the sun-time round trip, and the
 * lifestyle and hourly data. A partial load has five days but no lifestyle or hours. Storing it
 * with true over the full result fills those in on the partial object. An unknown id gives null.
 */
package tw.obraro.acer.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataDay;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelUtility;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class SavedCityLoadTest {

	@Test
	public void savedCityLoadsFullThenPartialKeepingLifestyleAndHours() {
		TestPhone.online();
		Robolectric.buildService(ControllerHandleUserSettings.class).create();
		// Saves my location and city "10001".
		ControllerHandleUserSettings.setNewLocationIds(new ArrayList<>(Arrays.asList(Constants.strUserInLocation, "10001")), null);
		ModelAccuweatherNewApi api = new ModelAccuweatherNewApi();

		// Day codes are computed just before and just after the request, so a midnight crossing
		// during the call still matches one of the two lists.
		List<String> before = weekFromToday(8);
		DataWeather full = api.getWeatherResult("10001", false);
		List<String> after = weekFromToday(8);
		assertEquals("臺北市", full.strCity);
		assertEquals("TW", full.strCountry);
		assertEquals("F", full.strTempScale);
		// Used only for its exception, this asserts the value is an integer; the same holds for
		// the parses below.
		Integer.parseInt(full.strTemperature);
		assertTrue(full.strHumidity.matches("\\d+%"));
		assertTrue(Arrays.asList("Low", "Moderate", "High", "Very High", "Extreme").contains(full.strUvindex));
		assertTrue(Constants.dicWindDirectionToAngle.containsKey(full.strWinddirection));
		Double.parseDouble(full.strWindspeed);
		Double.parseDouble(full.strWindgusts);
		assertTrue(full.strNighticon.matches("\\d\\d"));
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.ROOT);
		List<String> codes = new ArrayList<>();
		for (DataDay day : full.getDays()) {
			codes.add(day.strDayCode);
			// the day/night rule must read the sun times back
			assertEquals(day.strSunRise, hhmm.format(ModelUtility.getDateSunRise(day.strSunRise)) + " AM");
			assertEquals(day.strSunSet, hhmm.format(ModelUtility.getDateSunSet(day.strSunSet)) + " PM");
		}
		assertTrue(codes.toString(), codes.equals(before) || codes.equals(after));
		assertTrue(full.dicLifeStyleToValue.size() > 10);
		assertEquals(12, full.lstDataGSonHour12.size());

		DataWeather partial = api.getWeatherResult("10001", true);
		assertEquals(5, partial.getDays().size());
		assertNull(partial.dicLifeStyleToValue);
		assertNull(partial.lstDataGSonHour12);
		// Stores the full load, then the partial one with true.
		ControllerHandleUserSettings.dataSettings.setDataWeathers("10001", full, false);
		ControllerHandleUserSettings.dataSettings.setDataWeathers("10001", partial, true);
		DataWeather stored = ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10001");
		// The partial object is what remains stored, now holding the full load's lifestyle and
		// hours.
		assertSame(partial, stored);
		assertNotNull(stored.dicLifeStyleToValue);
		assertEquals(12, stored.lstDataGSonHour12.size());

		assertNull(api.getWeatherResult("99999", false));
	}

	/** Five lower-case weekday names from today at the given GMT offset. */
	private static List<String> weekFromToday(int gmt) {
		// Fixed offset rather than a zone; e.g. "monday" through "friday" for a Monday.
		ZonedDateTime today = ZonedDateTime.now(ZoneOffset.ofHours(gmt));
		List<String> days = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			days.add(today.plusDays(i).getDayOfWeek().name().toLowerCase(Locale.ROOT));
		}
		return days;
	}
}
