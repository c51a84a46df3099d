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
import java.nio.charset.StandardCharsets;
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

	private static final Intent FULL = new Intent(Constants.actionUpdateWidget).putExtra(Constants.actionUpdateTime, true)
			.putExtra(Constants.actionUpdateWeather, true);

	@Before
	public void storage() {
		TestPhone.prepareStorage();
	}

	@Test
	public void layoutFollowsProviderNameThenMaximumHeight() throws Exception {
		Object[][] cases = { { "AppWidget4X1", 80, 183, R.layout.widget4x1 }, { "AppWidget4X1", 80, 184, R.layout.widget4x2 },
				{ "AppWidget4X3", 180, 283, R.layout.widget4x2 }, { "AppWidget4X2", 180, 284, R.layout.widget4x3 },
				{ "AppWidget5X3", 80, 110, R.layout.widget5x1 }, { "AppWidget5X1", 280, 320, R.layout.widget5x3 },
				{ "AppWidget5X2", 180, 220, R.layout.widget5x2 }, { "AppWidget4X2_2", 80, 320, R.layout.widget4x2_2 },
				{ "AppWidget5X2_2", 280, 320, R.layout.widget5x2_2 }, { "AppWidgetLock4X2", 220, 220, R.layout.widget4x2_lock },
				{ "AppWidgetLock4X1", 0, 0, R.layout.widget4x1_lock }, { "AppWidgetLock4X1", 80, 110, R.layout.widget4x1_lock_onhome } };
		for (Object[] c : cases) {
			int id = draw((String) c[0], (Integer) c[1], (Integer) c[2], ZoneOffset.UTC, null, FULL);
			assertEquals(c[0] + " " + c[2], c[3], WidgetHost.view(id).getSourceLayoutResId());
		}
	}

	@Test
	public void temperatureIsDrawnDigitByDigitOrAsText() throws Exception {
		String[][] cases = { { "7\u00B0F", "7\u00B0F" }, { "-5\u00B0C", "-5\u00B0C" }, { "12\u00B0C", "12\u00B0C" }, { "-12\u00B0C", "-12\u00B0C" },
				{ "\u00B0C", "" } };
		for (String[] c : cases) {
			int id = draw("AppWidget5X2", 180, 220, ZoneOffset.UTC, "{strWeatherTemp:'" + c[0] + "'}", FULL);
			assertEquals(c[1], WidgetHost.temperature(id));
		}
		int id = draw("AppWidget4X2_2", 180, 220, ZoneOffset.UTC, "{strWeatherTemp:'-12\u00B0C'}", FULL);
		assertEquals("number_150x75_minus number_150x75_1 number_150x75_2 number_150x75_c", WidgetHost.image(id, R.id.img_tempeature5_1) + " "
				+ WidgetHost.image(id, R.id.img_tempeature5_2) + " " + WidgetHost.image(id, R.id.img_tempeature5_3) + " "
				+ WidgetHost.image(id, R.id.img_tempeature5_scale));
		id = draw("AppWidgetLock4X1", 110, 110, ZoneOffset.UTC, "{strWeatherTemp:'-12\u00B0C'}", FULL);
		assertEquals("-12\u00B0C", WidgetHost.temperature(id));
	}

	@Test
	public void clockShowsTwelveHoursWithAmPmOrTwentyFourFromMidnight() throws Exception {
		String[][] cases = { { "AppWidget4X1", "number_120x240_", "number_70x200_" }, { "AppWidget5X2", "number_100x200_", "number_120x240_" },
				{ "AppWidget5X2_2", "number_100x200_", "number_70x116_" }, { "AppWidgetLock4X2", "number_100x200_", "num_46x144_" } };
		for (int hour : new int[] { 0, 12, 13 }) {
			for (String[] c : cases) {
				ZoneOffset zone = zoneAt(hour);
				int id = draw(c[0], 80, 110, zone, null, FULL);
				ZonedDateTime time = shownTime(id, zone, "hhmma");
				assertEquals(c[1] + time.format(DateTimeFormatter.ofPattern("hh")).charAt(0), WidgetHost.image(id, R.id.img_time_1));
				assertEquals(c[2] + (hour < 12 ? "am" : "pm"), WidgetHost.image(id, R.id.img_time_ampm));
			}
		}
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		for (int hour : new int[] { 0, 13 }) {
			ZoneOffset zone = zoneAt(hour);
			int id = draw("AppWidget5X2", 180, 220, zone, null, FULL);
			shownTime(id, zone, "HHmm");
			assertNull(WidgetHost.image(id, R.id.img_time_ampm));
		}
	}

	@Test
	public void dateOrderFollowsTheLocale() throws Exception {
		String[][] cases = { { "en-rUS", "%2$s %1$s" }, { "en-rGB", "%1$s %2$s" }, { "de-rDE", "%1$s %2$s" }, { "zh-rTW", "%2$s %1$s\u65E5" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			Locale.setDefault(RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
			int id = draw("AppWidgetLock4X2", 220, 220, ZoneOffset.UTC, null, FULL);
			String day = String.valueOf(ZonedDateTime.now(ZoneOffset.UTC).getDayOfMonth());
			String month = new SimpleDateFormat("MMM", Locale.US).format(new Date());
			assertEquals(c[0], String.format(c[1], day, month) + ", " + new SimpleDateFormat("yyyy", Locale.US).format(new Date()),
					WidgetHost.text(id, R.id.txt_dateyear));
		}
	}

	@Test
	public void withoutWeatherFlagsTheWeatherIsRedrawnOnlyAtSunriseOrSunset() throws Exception {
		Intent tick = new Intent(Constants.actionUpdateWidget);
		// {local hour, which time the data gives, minutes since that time (-60: an hour ahead), whether the weather is drawn}
		Object[][] cases = { { 6, "sunrise", 0, true }, { 6, "sunrise", 1, true }, { 6, "sunrise", 2, false }, { 6, "sunrise", -60, false },
				{ 18, "sunset", 1, true }, { 18, "sunset", 2, false } };
		for (Object[] c : cases) {
			ZoneOffset zone = zoneAt((Integer) c[0]);
			int id;
			ZonedDateTime at;
			do {
				at = ZonedDateTime.now(zone).minusMinutes((Integer) c[2]);
				String time = at.format(DateTimeFormatter.ofPattern("h:mm", Locale.US));
				id = draw("AppWidget4X2", 180, 220, zone, "{strWeatherLocationName:'Town',"
						+ ("sunrise".equals(c[1]) ? "strSunRise:'" + time + " AM'}" : "strSunRise:'5:00 AM',strSunSet:'" + time + " PM'}"), tick);
			} while (at.getMinute() != ZonedDateTime.now(zone).minusMinutes((Integer) c[2]).getMinute());
			assertEquals(c[0] + " " + c[1] + " " + c[2], (Boolean) c[3] ? "Town" : "", WidgetHost.text(id, R.id.txt_cityname));
		}
	}

	@Test
	public void withoutDataTheWidgetShowsItsDefaults() throws Exception {
		int id = draw("AppWidget5X3", 280, 320, ZoneOffset.UTC, null, FULL);
		assertEquals("", WidgetHost.text(id, R.id.txt_cityname));
		assertEquals("", WidgetHost.temperature(id));
		assertNull(WidgetHost.image(id, R.id.img_weather_day));
		shownTime(id, ZoneOffset.UTC, "hhmma");

		// Weather without icons or forecast: the default icon by day, clear night and the new moon by night, and each
		// forecast day its default icon and its weekday counted from today.
		String weather = "{strWeatherLocationName:'Town',strWeatherTemp:'5\u00B0C',strWeatherHaveData:'0'}";
		id = draw("AppWidget5X3", 280, 320, zoneAt(0), weather, FULL);
		assertEquals("weather5x_33 moon5x_00", WidgetHost.image(id, R.id.img_weather_day) + " " + WidgetHost.image(id, R.id.img_weather_night));
		id = draw("AppWidget5X3", 280, 320, zoneAt(12), weather, FULL);
		assertEquals("weather5x_03", WidgetHost.image(id, R.id.img_weather_day));
		assertEquals("Town", WidgetHost.text(id, R.id.txt_cityname));
		String[] icons = { "01", "03", "08", "15" };
		for (int day = 2; day <= 5; day++) {
			assertEquals("citylist_weather_" + icons[day - 2], WidgetHost.image(id, viewId("img_weather_forecast_" + day)));
			assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date(System.currentTimeMillis() + (day - 1) * 86400000L)),
					WidgetHost.text(id, viewId("txt_weekday_" + day)));
			assertEquals("", WidgetHost.text(id, viewId("txt_tempeature_range_" + day)));
		}
	}

	/** Asserts the widget's clock shows the time in the zone now (or a minute ago) in the pattern, and returns that time. */
	private static ZonedDateTime shownTime(int id, ZoneOffset zone, String pattern) {
		ZonedDateTime time = ZonedDateTime.now(zone);
		DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
		if (!format.format(time).toLowerCase().equals(WidgetHost.clock(id))) {
			time = time.minusMinutes(1);
		}
		assertEquals(format.format(time).toLowerCase(), WidgetHost.clock(id));
		return time;
	}

	/** A zone whose local time is now in that hour and 10 to 49 minutes past it, in the half hours the app's offsets allow. */
	private static ZoneOffset zoneAt(int hour) {
		ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
		for (int halfHours = -24; halfHours <= 28; halfHours++) {
			ZonedDateTime local = utc.plusMinutes(30L * halfHours);
			if (local.getHour() == hour && local.getMinute() >= 10 && local.getMinute() < 50) {
				return ZoneOffset.ofTotalSeconds(1800 * halfHours);
			}
		}
		throw new AssertionError(hour);
	}

	/** A new widget of the provider showing location "L" at that GMT offset with that weather (no file when null), drawn for the intent. */
	private static int draw(String provider, int minHeight, int maxHeight, ZoneOffset zone, String weather, Intent intent) throws Exception {
		int id = WidgetHost.bind(WidgetHost.provider(provider), minHeight, maxHeight);
		int halfHours = zone.getTotalSeconds() / 1800;
		String gmt = (halfHours < 0 ? "-" : "") + Math.abs(halfHours / 2) + (halfHours % 2 == 0 ? "" : ".5");
		write(Constants.fileWidgetIdToLocationId, "{'" + id + "':'L'}");
		write(Constants.fileLocationIdToTimeZone, "{L:'" + gmt + "'}");
		write(Constants.fileLocationIdToWeatherData + "L", weather);
		ControllerUpdateWidget.updateWeatherWidget(WidgetHost.manager(), RuntimeEnvironment.getApplication(), intent, id);
		return id;
	}

	private static void write(String name, String content) throws Exception {
		File file = WidgetHost.file(name);
		file.getParentFile().mkdirs();
		if (content == null) {
			file.delete();
		} else {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static int viewId(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}
}
