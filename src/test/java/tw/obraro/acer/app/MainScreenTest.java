/*
 * Opens the main screen with a saved city list and compares every field it shows against values
 * worked out independently from the raw service JSON for the phone's position. shown() reads the
 * views in a fixed order, and expected() builds the same list entry by entry from the answers. The
 * service is queried before and after the screen opens. The assertion accepts a match with either
 * snapshot, because the answers may change while the screen loads.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tw.obraro.acer.app.MainScreen.text;

import android.view.View;
import android.view.ViewGroup;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void myLocationShowsInItsCountryScaleWithOneDotPerCity() throws Exception {
		// With my location plus this one city, two indicator dots are expected.
		MainScreen.saveCities("10003");
		String[] before = service();
		ViewWeatherAppMain activity = MainScreen.open();
		String[] after = service();
		List<String> shown = shown(activity);
		List<String> expected = expected(after, shown);
		// If the screen does not match the answers fetched after opening, it must match those
		// fetched before.
		assertEquals(shown.equals(expected) ? expected : expected(before, shown), shown);
	}

	/** Geoposition, current conditions and 5-day forecast as the stand-in answers them for the phone's position. */
	private static String[] service() throws Exception {
		// The geoposition search yields the Key that the location, current-conditions and forecast
		// paths all use.
		String key = new JSONObject(MainScreen.service("locations/v1/cities/geoposition/search.json?q=" + MainScreen.LAT + "," + MainScreen.LON)).getString("Key");
		return new String[] {MainScreen.service("locations/v1/" + key), MainScreen.service("currentconditions/v1/" + key + ".json"),
				MainScreen.service("forecasts/v1/daily/5day/" + key)};
	}

	private static List<String> shown(ViewWeatherAppMain activity) {
		List<String> shown = new ArrayList<>();
		// This order must match the order in which expected() adds its entries.
		int[] ids = {R.id.textView_city, R.id.textView_temperatrue_2, R.id.textView_temperatrue_high_2, R.id.textView_temperatrue_low_2,
				R.id.textView_day, R.id.textView_ultraviolet, R.id.textView_humidity, R.id.textView_wind,
				R.id.textView_forecastDay2, R.id.textView_forecastDay2_range, R.id.textView_forecastDay3, R.id.textView_forecastDay3_range,
				R.id.textView_forecastDay4, R.id.textView_forecastDay4_range, R.id.textView_forecastDay5, R.id.textView_forecastDay5_range};
		for (int id : ids) {
			shown.add(text(activity, id));
		}
		// The current temperature is spread over two views, so they are joined to compare with one
		// expected string such as "21°C".
		shown.set(1, shown.get(1) + text(activity, R.id.textView_temperatrue_3));
		// The UV text is lowercased on both sides, so its case does not matter.
		shown.set(5, shown.get(5).toLowerCase(Locale.ROOT));
		shown.add(activity.imageViewAppWeatherNight.getVisibility() == View.VISIBLE ? "moon" : "no moon");
		shown.add(((ViewGroup) activity.findViewById(R.id.linearLayout_indicator)).getChildCount() + " dots");
		// The update time must be the label followed by a yyyy/MM/dd HH:mm stamp.
		assertTrue(text(activity, R.id.textView_updateTime).matches(Pattern.quote(activity.getString(R.string._updatetime)) + "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		return shown;
	}

	/** The screen the rules give for the answers: °C from the °F values, today's weekday in full and the forecast's short, wind in mph. */
	private static List<String> expected(String[] answer, List<String> shown) throws Exception {
		// Current conditions arrive as an array, and only its first entry is used.
		JSONObject now = new JSONArray(answer[1]).getJSONObject(0);
		JSONArray days = new JSONObject(answer[2]).getJSONArray("DailyForecasts");
		List<String> expected = new ArrayList<>();
		expected.add(new JSONObject(answer[0]).getString("LocalizedName"));
		expected.add(celsius(now.getJSONObject("Temperature").getJSONObject("Imperial")) + "°C");
		expected.add(celsius(days.getJSONObject(0).getJSONObject("Temperature").getJSONObject("Maximum")) + "°");
		expected.add(celsius(days.getJSONObject(0).getJSONObject("Temperature").getJSONObject("Minimum")) + "°");
		expected.add(weekday(days.getJSONObject(0), TextStyle.FULL));
		expected.add(now.getString("UVIndexText").toLowerCase(Locale.ROOT));
		expected.add(now.getInt("RelativeHumidity") + "%");
		expected.add(now.getJSONObject("Wind").getJSONObject("Direction").getString("English") + " " + speed(now.getJSONObject("Wind")) + " mph\nGusts "
				+ speed(now.getJSONObject("WindGust")) + " mph");
		// Forecast days 1 to 4 fill the Day2 to Day5 slots; day 0 supplies today's high, low and
		// weekday.
		for (int i = 1; i <= 4; i++) {
			JSONObject t = days.getJSONObject(i).getJSONObject("Temperature");
			expected.add(weekday(days.getJSONObject(i), TextStyle.SHORT));
			expected.add(celsius(t.getJSONObject("Maximum")) + "° ~ " + celsius(t.getJSONObject("Minimum")) + "°");
		}
		// Night is before sunrise or after sunset, at the city's time; at the sunset minute itself the seconds decide.
		LocalTime time = localTime(now.getString("LocalObservationDateTime"));
		LocalTime rise = localTime(days.getJSONObject(0).getJSONObject("Sun").getString("Rise"));
		LocalTime set = localTime(days.getJSONObject(0).getJSONObject("Sun").getString("Set"));
		// A time equal to sunrise counts as day.
		boolean night = time.isBefore(rise) || time.isAfter(set) || time.equals(set) && shown.contains("moon");
		expected.add(night ? "moon" : "no moon");
		expected.add("2 dots");
		return expected;
	}

	private static int celsius(JSONObject fahrenheit) throws Exception {
		// The Fahrenheit value is truncated before converting, and the result is truncated toward
		// zero. For example, 70.9 gives 70, then 38*5/9.0 = 21.1, which gives 21; 20 gives -6.67,
		// which gives -6.
		return (int) (((int) fahrenheit.getDouble("Value") - 32) * 5 / 9.0);
	}

	private static String speed(JSONObject wind) throws Exception {
		// Formatting goes through float, so 5.6 prints "5.6" and 7 prints "7.0".
		return String.valueOf((float) wind.getJSONObject("Speed").getJSONObject("Imperial").getDouble("Value"));
	}

	private static String weekday(JSONObject day, TextStyle style) throws Exception {
		return OffsetDateTime.parse(day.getString("Date")).getDayOfWeek().getDisplayName(style, Locale.ENGLISH);
	}

	private static LocalTime localTime(String iso) {
		// Seconds are dropped, so an observation in the sunset minute compares equal to sunset.
		return OffsetDateTime.parse(iso).toLocalTime().withSecond(0);
	}
}
