/*
 * Drives ControllerUpdateWidget.updateWeatherWidget directly, one bound widget at a time, after
 * writing the widget-to-location, location-to-zone and weather files it reads, then inspects the
 * drawn view. Every test starts from prepared storage and a 12-hour system clock. zoneAt picks an
 * offset whose local time falls in a chosen hour, so the hour the widget draws for is fixed
 * whatever the real time is.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.provider.Settings;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

/** The rules the widget drawing rests on, each fed the files the settings service writes for the widget service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamedBitmaps.class)
public class WidgetRulesTest {

	/**
	 * Asks for both time and weather, so each draw redraws everything; a test leaves these flags
	 * out to check what is skipped.
	 */
	private static final Intent FULL = new Intent(Constants.actionUpdateWidget).putExtra(Constants.actionUpdateTime, true)
			.putExtra(Constants.actionUpdateWeather, true);

	@Before
	public void storageAndTwelveHourClock() {
		TestPhone.prepareStorage();
		// "12" makes hh with am/pm the expected clock; one test switches to "24" partway through.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
	}

	@Test
	public void layoutFollowsProviderNameThenMaximumHeight() throws Exception {
		// Each case gives a provider, a maximum height in dp and the layout expected: AppWidget4X1
		// keeps widget4x1 at 183 but takes widget4x2 at 184.
		Object[][] cases = { { "AppWidget4X1", 183, R.layout.widget4x1 }, { "AppWidget4X1", 184, R.layout.widget4x2 },
				{ "AppWidget4X3", 283, R.layout.widget4x2 }, { "AppWidget4X2", 284, R.layout.widget4x3 }, { "AppWidget5X3", 110, R.layout.widget5x1 },
				{ "AppWidget4X2_2", 320, R.layout.widget4x2_2 }, { "AppWidget5X2_2", 320, R.layout.widget5x2_2 },
				{ "AppWidgetLock4X2", 80, R.layout.widget4x2_lock }, { "AppWidgetLock4X1", 0, R.layout.widget4x1_lock },
				{ "AppWidgetLock4X1", 110, R.layout.widget4x1_lock_onhome } };
		for (Object[] c : cases) {
			int max = (Integer) c[1];
			// The lock cases with maximum 80 or 0 use that value as the minimum too; all other
			// cases get a minimum of 80.
			int id = draw((String) c[0], max == 80 || max == 0 ? max : 80, max, ZoneOffset.UTC, null, FULL);
			assertEquals(c[0] + " " + max, c[2], WidgetHost.view(id).getSourceLayoutResId());
		}
	}

	@Test
	public void temperatureIsDrawnDigitByDigit() throws Exception {
		for (String temperature : new String[] { "7\u00B0F", "-5\u00B0C", "12\u00B0C", "-12\u00B0C", "\u00B0C" }) {
			int id = draw("AppWidget5X2", 180, 220, ZoneOffset.UTC, "{strWeatherTemp:'" + temperature + "'}", FULL);
			// "°C" alone (length 2) has no digits and shows nothing; the other temperatures read
			// back unchanged from the images.
			assertEquals(temperature.length() > 2 ? temperature : "", WidgetHost.temperature(id));
		}
		int id = draw("AppWidget4X2_2", 180, 220, ZoneOffset.UTC, "{strWeatherTemp:'-12\u00B0C'}", FULL);
		// On AppWidget4X2_2 the minus sign fills the first slot of the three-digit row.
		assertEquals("number_150x75_minus number_150x75_c", WidgetHost.image(id, R.id.img_tempeature5_1) + " " + WidgetHost.image(id, R.id.img_tempeature5_scale));
	}

	@Test
	public void clockShowsTwelveHoursWithAmPmOrTwentyFourFromMidnight() throws Exception {
		// Provider, then the digit and the AM/PM images its layout uses.
		String[][] cases = { { "AppWidget4X1", "number_120x240_0", "number_70x200_pm" }, { "AppWidget5X2", "number_100x200_0", "number_120x240_pm" },
				{ "AppWidget5X2_2", "number_100x200_0", "number_70x116_pm" }, { "AppWidgetLock4X2", "number_100x200_0", "num_46x144_pm" } };
		for (String[] c : cases) {
			// Local hour 13 on a 12-hour clock means the first digit is 0 ("01" pm); each layout
			// draws it from its own image set.
			int id = draw(c[0], 80, 110, zoneAt(13), null, FULL);
			WidgetHost.assertClock(id, zoneAt(13), "hhmma");
			assertEquals(c[1] + " " + c[2], WidgetHost.image(id, R.id.img_time_1) + " " + WidgetHost.image(id, R.id.img_time_ampm));
		}
		// Hour 0 checks that midnight shows as 12 am.
		WidgetHost.assertClock(draw("AppWidget4X2", 180, 220, zoneAt(0), null, FULL), zoneAt(0), "hhmma");
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		int id = draw("AppWidget4X2", 180, 220, zoneAt(0), null, FULL);
		WidgetHost.assertClock(id, zoneAt(0), "HHmm");
		// With "24", midnight shows as 00 and the am/pm image has no name.
		assertNull(WidgetHost.image(id, R.id.img_time_ampm));
	}

	@Test
	public void dateOrderFollowsTheLocale() throws Exception {
		// Each case pairs resource qualifiers with the expected day and month order; the Taiwan
		// format puts the month first and adds a suffix after the day.
		String[][] cases = { { "en-rGB", "%1$s %2$s" }, { "zh-rTW", "%2$s %1$s\u65E5" }, { "en-rUS", "%2$s %1$s" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			// The JVM default locale follows the configuration's first locale, so both change with
			// the qualifiers.
			Locale.setDefault(RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
			int id = draw("AppWidgetLock4X2", 220, 220, ZoneOffset.UTC, null, FULL);
			String date = String.format(c[1], ZonedDateTime.now(ZoneOffset.UTC).getDayOfMonth(), new SimpleDateFormat("MMM", Locale.US).format(new Date()));
			assertEquals(date + ", " + new SimpleDateFormat("yyyy", Locale.US).format(new Date()), WidgetHost.text(id, R.id.txt_dateyear));
		}
	}

	@Test
	public void withoutWeatherFlagsTheWeatherIsRedrawnOnlyAtSunriseOrSunset() throws Exception {
		// Local hour, which time the data gives, minutes since that time (-60: an hour ahead), whether the weather is drawn.
		Object[][] cases = { { 6, "SunRise", 1, true }, { 6, "SunRise", 2, false }, { 6, "SunRise", -60, false }, { 18, "SunSet", 1, true } };
		for (Object[] c : cases) {
			ZoneOffset zone = zoneAt((Integer) c[0]);
			int id;
			ZonedDateTime at;
			// Repeats the draw if the minute changed between writing the time and checking it, so
			// the data and the draw share a minute.
			do {
				at = ZonedDateTime.now(zone).minusMinutes((Integer) c[2]);
				String weather = "{strWeatherLocationName:'Town',str" + c[1] + ":'" + at.format(DateTimeFormatter.ofPattern("h:mm")) + "'}";
				// With no time or weather flags, only the sunrise/sunset rule can redraw the
				// weather.
				id = draw("AppWidget4X2", 180, 220, zone, weather, new Intent(Constants.actionUpdateWidget));
			} while (at.getMinute() != ZonedDateTime.now(zone).minusMinutes((Integer) c[2]).getMinute());
			// The city name stands for the weather: "Town" when it was drawn, "" when skipped.
			assertEquals(c[0] + " " + c[1] + " " + c[2], (Boolean) c[3] ? "Town" : "", WidgetHost.text(id, R.id.txt_cityname));
		}
	}

	@Test
	public void withoutDataTheWidgetShowsItsDefaults() throws Exception {
		// With no weather argument, draw deletes the weather file, so the widget falls back to its
		// defaults.
		int id = draw("AppWidget5X3", 280, 320, ZoneOffset.UTC, null, FULL);
		assertEquals("", WidgetHost.text(id, R.id.txt_cityname));
		assertEquals("", WidgetHost.temperature(id));
		assertNull(WidgetHost.image(id, R.id.img_weather_day));
		WidgetHost.assertClock(id, ZoneOffset.UTC, "hhmma");

		// Weather without icons or forecast: the default icon by day, clear night and the new moon by night, and each
		// forecast day its default icon and its weekday counted from today.
		String weather = "{strWeatherLocationName:'Town',strWeatherTemp:'5\u00B0C',strWeatherHaveData:'0'}";
		// Local hour 0 is night, giving default day icon 33 and the new-moon image 00; hour 12 is
		// day, giving icon 03.
		id = draw("AppWidget5X3", 280, 320, zoneAt(0), weather, FULL);
		assertEquals("weather5x_33 moon5x_00", WidgetHost.image(id, R.id.img_weather_day) + " " + WidgetHost.image(id, R.id.img_weather_night));
		id = draw("AppWidget5X3", 280, 320, zoneAt(12), weather, FULL);
		assertEquals("weather5x_03", WidgetHost.image(id, R.id.img_weather_day));
		assertEquals("Town", WidgetHost.text(id, R.id.txt_cityname));
		String[] icons = { "01", "03", "08", "15" };
		// Days 2 to 5 get fixed default icons; each weekday is counted day minus 1 days (86400000
		// ms each) after today, and each range is empty.
		for (int day = 2; day <= 5; day++) {
			assertEquals("citylist_weather_" + icons[day - 2], WidgetHost.image(id, WidgetHost.id("img_weather_forecast_" + day)));
			assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date(System.currentTimeMillis() + (day - 1) * 86400000L)),
					WidgetHost.text(id, WidgetHost.id("txt_weekday_" + day)));
			assertEquals("", WidgetHost.text(id, WidgetHost.id("txt_tempeature_range_" + day)));
		}
	}

	/** A zone whose local time is now in that hour and 10 to 49 minutes past it, in the half hours the app's offsets allow. */
	private static ZoneOffset zoneAt(int hour) {
		ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
		// Tries offsets from -12 to +14 hours in half-hour steps, keeping the first whose local
		// time has that hour and 10 to 49 minutes past it; at 08:20 UTC, hour 13 gives +5:00
		// (13:20 local).
		for (int halfHours = -24; halfHours <= 28; halfHours++) {
			ZonedDateTime local = utc.plusMinutes(30L * halfHours);
			if (local.getHour() == hour && local.getMinute() >= 10 && local.getMinute() < 50) {
				return ZoneOffset.ofTotalSeconds(1800 * halfHours);
			}
		}
		// No offset in that range reaches the hour.
		throw new AssertionError(hour);
	}

	/** A new widget of the provider showing location "L" at that GMT offset with that weather (no file when null), drawn for the intent. */
	private static int draw(String provider, int minHeight, int maxHeight, ZoneOffset zone, String weather, Intent intent) throws Exception {
		int id = WidgetHost.bind(WidgetHost.provider(provider), minHeight, maxHeight);
		int halfHours = zone.getTotalSeconds() / 1800;
		// Renders the zone as the app's GMT text: -18000 s is -10 half hours and gives "-5", and
		// -11 half hours gives "-5.5".
		String gmt = (halfHours < 0 ? "-" : "") + Math.abs(halfHours / 2) + (halfHours % 2 == 0 ? "" : ".5");
		// Maps the new widget to location L, L to its offset, and L to the weather; a null weather
		// removes the file.
		write(Constants.fileWidgetIdToLocationId, "{'" + id + "':'L'}");
		write(Constants.fileLocationIdToTimeZone, "{L:'" + gmt + "'}");
		write(Constants.fileLocationIdToWeatherData + "L", weather);
		// Draws synchronously for this one id with the given intent.
		ControllerUpdateWidget.updateWeatherWidget(WidgetHost.manager(), RuntimeEnvironment.getApplication(), intent, id);
		return id;
	}

	private static void write(String name, String content) throws Exception {
		File file = WidgetHost.file(name);
		file.getParentFile().mkdirs();
		// The old file is removed first, so a null content leaves no file behind from an earlier
		// case.
		file.delete();
		if (content != null) {
			Files.writeString(file.toPath(), content);
		}
	}
}
