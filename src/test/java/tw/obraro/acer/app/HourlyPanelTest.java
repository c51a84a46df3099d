/*
 * Robolectric test of the main screen's hourly panel. Before any weather loads, the hour and day
 * buttons start nothing. After loading, the panel's rows must match rows rebuilt from the
 * service's 12-hour answer, and the same buttons open forecast pages. Closing is checked through
 * the panel's button and through a touch on the activity.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HourlyPanelTest {

	@Test
	public void hourlyPanelListsHoursInTheScaleLinksOutAndCloses() throws Exception {
		ViewWeatherAppMain activity = MainScreen.start();
		MainScreen.run(1);
		activity.btnHour12.performClick();
		activity.btnDay5.performClick();
		// Before the load, neither button starts an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The answer is fetched before and after the load. The rows are compared with the later
		// answer if they equal it and with the earlier one otherwise, so a change of answer during
		// the load still passes.
		String before = MainScreen.service("forecasts/v1/hourly/12hour/10001");
		MainScreen.load(activity);
		String after = MainScreen.service("forecasts/v1/hourly/12hour/10001");
		activity.findViewById(R.id.btn_hourly).performClick();
		assertTrue(MainScreen.shows(activity.viewHourly));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < activity.modelHourAdapter.getCount(); i++) {
			View row = activity.modelHourAdapter.getView(i, null, activity.listView);
			TextView time = row.findViewById(R.id.hour_time);
			ImageView icon = row.findViewById(R.id.hour_weather);
			// Rows whose time text has colour 0xFFACFF00 are taken as weekday headers and
			// bracketed. Other rows give the time, the temperature and the icon's resource entry
			// name.
			rows.add(time.getCurrentTextColor() == 0xFFACFF00 ? "[" + time.getText() + "]" : time.getText() + " "
					+ ((TextView) row.findViewById(R.id.hour_tempeature)).getText() + " "
					+ activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		}
		assertEquals(rows.equals(rows(after)) ? rows(after) : rows(before), rows);

		activity.btnHour12.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://m.accuweather.com/en/tw/taipei/10001/hourly-weather-forecast/10001?hbhhour=24", page.getDataString());
		activity.btnDay5.performClick();
		assertEquals("http://m.accuweather.com/en/tw/taipei/10001/extended-weather-forecast/10001", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.viewHourly.findViewById(R.id.btnClickHourly).performClick();
		assertFalse(MainScreen.shows(activity.viewHourly));
		activity.findViewById(R.id.btn_hourly).performClick();
		assertTrue(MainScreen.shows(activity.viewHourly));
		long t = SystemClock.uptimeMillis();
		// A down and an up at (5, 5) on the activity close the open panel.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(MainScreen.shows(activity.viewHourly));
	}

	/** A weekday header, then each hour as HH:mm, whole °C and its icon, and a header after each 23:00 that is not last. */
	private static List<String> rows(String answer) throws Exception {
		JSONArray hours = new JSONArray(answer);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < hours.length(); i++) {
			JSONObject hour = hours.getJSONObject(i);
			OffsetDateTime time = OffsetDateTime.parse(hour.getString("DateTime"));
			// A header starts the list and comes before each 00:00 hour. For example, hours 20:00
			// to 07:00 get two headers.
			if (i == 0 || time.getHour() == 0) {
				rows.add("[" + time.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "]");
			}
			float fahrenheit = (float) hour.getJSONObject("Temperature").getDouble("Value");
			// Fahrenheit is turned into Celsius and cut toward zero by the int cast. For example,
			// 75°F gives 23.88 and shows 23, and 30°F gives -1.11 and shows -1. The minutes always
			// print as 00.
			rows.add(String.format(Locale.ROOT, "%02d:00 %d°C citylist_weather_%02d", time.getHour(), (int) ((fahrenheit - 32) * 5 / 9),
					hour.getInt("WeatherIcon")));
		}
		return rows;
	}
}
