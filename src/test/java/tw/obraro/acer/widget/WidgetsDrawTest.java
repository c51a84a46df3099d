/*
 * Places one widget of every provider the manifest declares and lets the services run. It then
 * saves settings that put every widget on New York and waits until the weather file for that city
 * reports data and every widget shows its temperature. Each widget's layout, clock, dates, weather
 * images, forecast rows and buttons are checked against the saved weather file. Last, it checks
 * that a time tick redraws a cleared clock digit and that the open-app button leads to the city.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.ViewWeatherAppMain;
import tw.obraro.acer.app.ViewWeatherSettings;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NamedBitmaps.class)
public class WidgetsDrawTest {

	/** Each provider, the heights (dp) the home screen gives it, the layout it must draw and its weather and moon images. */
	private static final Object[][] PLACED = {
			{ "AppWidget4X1", 80, 110, R.layout.widget4x1, "widget_4x1_weather_", "widget_4x1_moon_" },
			{ "AppWidget4X2", 180, 220, R.layout.widget4x2, "widget_4x1_weather_", "widget_4x1_moon_" },
			{ "AppWidget4X2_2", 180, 220, R.layout.widget4x2_2, "weather5x_", "moon5x_" },
			{ "AppWidget4X3", 280, 320, R.layout.widget4x3, "widget_4x1_weather_", "widget_4x1_moon_" },
			{ "AppWidget5X1", 80, 110, R.layout.widget5x1, "widget_4x1_weather_", "widget_4x1_moon_" },
			{ "AppWidget5X2", 180, 220, R.layout.widget5x2, "weather5x_", "moon5x_" },
			{ "AppWidget5X2_2", 180, 220, R.layout.widget5x2_2, "weather5x_", "moon5x_" },
			{ "AppWidget5X3", 280, 320, R.layout.widget5x3, "weather5x_", "moon5x_" },
			{ "AppWidgetLock4X1", 110, 110, R.layout.widget4x1_lock, "citylist_weather_110_", "citylist_moon_110_" },
			{ "AppWidgetLock4X2", 180, 220, R.layout.widget4x2_lock_onhome, "citylist_weather_220_", "citylist_moon_110_" } };

	/**
	 * A fixed offset rather than a region zone, so the expected clock never shifts with daylight
	 * saving.
	 */
	private static final ZoneOffset NEW_YORK = ZoneOffset.ofHours(-5);

	@Test
	public void everyProviderDrawsItsCityAndItsButtonsOpenTheApp() throws Exception {
		TestPhone.online();
		List<ComponentName> providers = WidgetHost.providers();
		// The manifest must declare exactly the providers in PLACED.
		assertEquals(PLACED.length, providers.size());
		int[] ids = new int[PLACED.length];
		HashMap<Integer, Integer> cityOfWidget = new HashMap<>();
		for (int i = 0; i < ids.length; i++) {
			ComponentName provider = WidgetHost.provider((String) PLACED[i][0]);
			assertTrue(providers.contains(provider));
			ids[i] = WidgetHost.place(provider, (Integer) PLACED[i][1], (Integer) PLACED[i][2]);
			// Every widget maps to city index 1, the second entry of the saved city list.
			cityOfWidget.put(ids[i], 1);
		}
		WidgetHost.runStartedServices();
		// What the settings screen saves on Done: my location and New York (GMT-5), every widget on New York.
		ControllerHandleUserSettings.getInstance(TestPhone.context(), null).save(new Vector<>(Arrays.asList("", "New York")), 0, cityOfWidget,
				0, 0, 0, "", new ArrayList<>(Arrays.asList(Constants.strUserInLocation, "10002")), false, true);
		// Polls until the weather file reports data and every widget's temperature equals the
		// stored text.
		assertTrue(TestPhone.await(() -> {
			JSONObject data = WidgetHost.dataFile(Constants.fileLocationIdToWeatherData + "10002");
			boolean drawn = data != null && "1".equals(data.optString("strWeatherHaveData"));
			for (int id : ids) {
				drawn = drawn && data.optString("strWeatherTemp").equals(WidgetHost.temperature(id));
			}
			return drawn;
		}));
		JSONObject data = WidgetHost.dataFile(Constants.fileLocationIdToWeatherData + "10002");
		for (int i = 0; i < ids.length; i++) {
			checkDrawn(ids[i], PLACED[i], data);
		}

		ImageView digit = (ImageView) WidgetHost.view(ids[0]).findViewById(R.id.img_time_1);
		// With the digit's image cleared, its name comes back only if the running service redraws
		// the clock on the time tick.
		digit.setImageDrawable(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(TestPhone.await(() -> NamedBitmaps.name(digit) != null));

		Intent openApp = click(ids[0], R.id.button_widgetOpenApp);
		// The open-app intent carries the widget id, and the main screen built from it must show
		// that widget's city.
		assertEquals(ids[0], openApp.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		ViewWeatherAppMain main = Robolectric.buildActivity(ViewWeatherAppMain.class, openApp).setup().get();
		assertEquals("New York", ((TextView) main.findViewById(R.id.textView_city)).getText().toString());
	}

	private static void checkDrawn(int id, Object[] placed, JSONObject data) throws Exception {
		int layout = (Integer) placed[3];
		assertEquals(layout, WidgetHost.view(id).getSourceLayoutResId());
		ZonedDateTime time = WidgetHost.assertClock(id, NEW_YORK, "hhmma");
		String weekday = time.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US);
		String date = new SimpleDateFormat("MMM", Locale.US).format(new Date()) + " " + time.getDayOfMonth();
		String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
		// Lock layouts show date texts in place of the city, and 4x1 and 5x1 have no year, date or
		// calendar button.
		if (layout == R.layout.widget4x1_lock) {
			assertEquals(date + ", " + year + " / " + weekday, WidgetHost.text(id, R.id.txt_dateyearweek));
		} else if (layout == R.layout.widget4x2_lock_onhome) {
			assertEquals(weekday, WidgetHost.text(id, R.id.txt_weekdate));
			assertEquals(date + ", " + year, WidgetHost.text(id, R.id.txt_dateyear));
		} else {
			assertEquals(data.getString("strWeatherLocationName"), WidgetHost.text(id, R.id.txt_cityname));
			if (layout != R.layout.widget4x1 && layout != R.layout.widget5x1) {
				assertEquals(year, WidgetHost.text(id, R.id.txt_year));
				assertEquals(date + " / " + weekday, WidgetHost.text(id, R.id.txt_date));
				assertEquals("com.android.calendar.LaunchActivity", click(id, R.id.button_widgetOpenCalendar).getComponent().getClassName());
			}
		}
		assertTrue(String.valueOf(WidgetHost.image(id, R.id.img_weather_day)).startsWith((String) placed[4]));
		// The night image is checked only while its view is shown.
		if (WidgetHost.view(id).findViewById(R.id.img_weather_night).isShown()) {
			assertTrue(String.valueOf(WidgetHost.image(id, R.id.img_weather_night)).startsWith((String) placed[5]));
		}
		// Only 5x3 and 4x3 have forecast rows, for days 2 to 5 and 2 to 4; every other layout gets
		// 1, so the loop does not run.
		int lastDay = layout == R.layout.widget5x3 ? 5 : layout == R.layout.widget4x3 ? 4 : 1;
		for (int day = 2; day <= lastDay; day++) {
			String name = data.getString("strWeatherDayName" + day);
			// The stored day name, capitalised and cut to three letters: "tuesday" gives "Tue".
			assertEquals(name.substring(0, 1).toUpperCase() + name.substring(1, 3), WidgetHost.text(id, WidgetHost.id("txt_weekday_" + day)));
			assertEquals(data.getString("strWeatherHigh" + day) + "~" + data.getString("strWeatherLow" + day),
					WidgetHost.text(id, WidgetHost.id("txt_tempeature_range_" + day)));
			assertEquals("citylist_weather_" + data.getString("strWeatherIcon" + day), WidgetHost.image(id, WidgetHost.id("img_weather_forecast_" + day)));
			Intent website = click(id, WidgetHost.id("button_widgetOpenWebsiteDay" + day));
			assertEquals(Intent.ACTION_VIEW, website.getAction());
			// The link must start with the stored mobile link followed by a partner parameter.
			assertTrue(website.getDataString().startsWith(data.getString("strMobileLink" + day) + "&partner="));
		}
		assertEquals(ViewWeatherAppMain.class.getName(), click(id, R.id.button_widgetOpenApp).getComponent().getClassName());
		Intent settings = click(id, R.id.button_widgetOpenSettings);
		assertEquals(ViewWeatherSettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	/** Taps a widget's button as the home screen passes it on, and returns the activity that starts. */
	private static Intent click(int widgetId, int buttonId) {
		// performClick returns true only when a listener handled the tap; idling runs what the tap
		// posted before the started activity is read.
		assertTrue(WidgetHost.view(widgetId).findViewById(buttonId).performClick());
		WidgetHost.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
