/*
 * Checks the pure rules behind the main screen by feeding literal inputs to ModelUtility and
 * ModelHourAdapter and comparing the outputs. The rules covered are night detection from sun times
 * and a city time stamp, reading that stamp in 12- and 24-hour form, picking the night icon,
 * choosing the background, and inserting weekday header rows into the hourly list. The hm helper
 * reduces a parsed Date to HH:mm, so only the clock part is compared. The hour helper builds a
 * DataGSonHour with only DateTime set. Robolectric is needed because the adapter takes a Context.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.gson.DataGSonHour;
import tw.obraro.acer.library.ModelUtility;

/** The rules the main screen draws by. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

	@Test
	public void nightIsBeforeSunriseOrAfterSunsetInTheCitysTime() {
		// Sun times as the loader keeps them, city times as ModelSystemTime gives them (12- and 24-hour).
		assertTrue(ModelUtility.isNight("06:38 AM", "17:12 PM", "2026/12/16_Wed_06:37_AM"));
		// 06:39 is one minute past sunrise, so it is day.
		assertFalse(ModelUtility.isNight("06:38 AM", "17:12 PM", "2026/12/16_Wed_06:39_AM"));
		// 05:11 PM is read as 17:11, one minute before the 17:12 sunset, so the PM suffix is
		// honoured.
		assertFalse(ModelUtility.isNight("06:38 AM", "17:12 PM", "2026/12/16_Wed_05:11_PM"));
		// 17:13 has no suffix and is read in 24-hour form, one minute after sunset.
		assertTrue(ModelUtility.isNight("06:38 AM", "17:12 PM", "2026/12/16_Wed_17:13"));
		// The defaults used without forecast days, and a sunset written in 12-hour form.
		assertFalse(ModelUtility.isNight("7:00 AM", "7:00 PM", "2026/12/16_Wed_18:59"));
		// A sunset of "6:30 PM" counts as 18:30, so 18:31 is night while 18:59 against "7:00 PM"
		// (19:00) is not.
		assertTrue(ModelUtility.isNight("7:00 AM", "6:30 PM", "2026/12/16_Wed_18:31"));
	}

	@Test
	public void cityTimeParsesIn12And24HourForm() {
		// 12 AM maps to hour 00, while 12 PM stays 12.
		assertEquals("00:05", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_12:05_AM")));
		assertEquals("12:30", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_12:30_PM")));
		assertEquals("19:30", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_07:30_PM")));
		assertEquals("07:30", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_07:30_AM")));
		// Hour 24 rolls over to 00.
		assertEquals("00:10", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_24:10")));
		assertEquals("13:45", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_13:45")));
		// When the hour and minute can't be read, the result is 08:00.
		assertEquals("08:00", hm(ModelUtility.getCurrentDate("2026/12/16_Wed_xx:yy_AM")));
	}

	@Test
	public void nightIconIsTheCurrentOneIfItShowsAtNightElseTonightsElseClear() {
		assertEquals("40", ModelUtility.getNightWeatherIcon("40", "07"));
		// "03" does not qualify as a night icon, so tonight's "38" is used instead.
		assertEquals("38", ModelUtility.getNightWeatherIcon("03", "38"));
		// Neither icon qualifies, so the fallback "33" is used; a null current icon falls through
		// the same way.
		assertEquals("33", ModelUtility.getNightWeatherIcon("03", "04"));
		assertEquals("33", ModelUtility.getNightWeatherIcon(null, "00"));
	}

	@Test
	public void backgroundIsSunnyRainOrSnowByDayAndNightAfterDark() {
		assertEquals(ModelUtility._SUNNY, ModelUtility.getBackgroundInformation("01", false));
		assertEquals(ModelUtility._SUNNY, ModelUtility.getBackgroundInformation("30", false));
		assertEquals(ModelUtility._RAIN, ModelUtility.getBackgroundInformation("07", false));
		assertEquals(ModelUtility._RAIN, ModelUtility.getBackgroundInformation("15", false));
		assertEquals(ModelUtility._SNOW, ModelUtility.getBackgroundInformation("22", false));
		assertEquals(ModelUtility._SNOW, ModelUtility.getBackgroundInformation("31", false));
		// The night flag wins over an icon that gives sunny by day.
		assertEquals(ModelUtility._NIGHT, ModelUtility.getBackgroundInformation("01", true));
	}

	@Test
	public void hourlyListGetsAWeekdayHeaderFirstAndAfterEach2300ButTheLast() {
		ModelHourAdapter adapter = new ModelHourAdapter(TestPhone.context());
		adapter.setHourArray(new ArrayList<>(Arrays.asList(hour("2026-12-14T22:00:00+08:00"), hour("2026-12-14T23:00:00+08:00"),
				hour("2026-12-15T00:00:00+08:00"), hour("2026-12-15T23:00:00+08:00"))));
		// getCount includes the header rows, so four hours give six rows here.
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			DataGSonHour row = (DataGSonHour) adapter.getItem(i);
			// Header rows carry the weekday name in DateTime. Other rows show characters 11 to 16
			// of the ISO stamp, so "2026-12-14T22:00:00+08:00" gives "22:00".
			rows[i] = row.isWeekDay ? "[" + row.DateTime + "]" : row.DateTime.substring(11, 16);
		}
		// A header comes first and another follows the 23:00 on the 14th, but none follows the
		// final 23:00.
		assertEquals("[[Monday], 22:00, 23:00, [Tuesday], 00:00, 23:00]", Arrays.toString(rows));
	}

	private static DataGSonHour hour(String dateTime) {
		DataGSonHour hour = new DataGSonHour();
		hour.DateTime = dateTime;
		return hour;
	}

	private static String hm(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}
}
