/*
 * Robolectric tests of the city search screen. Text in the search field starts a search only after
 * it has rested, the results fill the list, and tapping a row finishes the screen with the chosen
 * city, which the settings screen then adds as a row. The second test covers a blank query, the
 * clear button, a late result list replacing an earlier one, and what a tap returns while the
 * weather service is stopped.
 */
package tw.obraro.acer.app;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tw.obraro.acer.app.SettingsScreens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.TimeZone;

import stubs.WeatherServiceStandIn;
import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class AddCityScreenTest {

	@Test
	public void typedNameIsSearchedOnceItRestsAndTheTappedCityJoinsTheCityList() throws Exception {
		TestPhone.online();
		// The settings screen is opened and driven through SettingsScreens' helpers. addCity
		// starts the search screen for a result, and its intent is taken back as add.
		ViewWeatherSettings settings = open(widgetSettingsButton(7));
		addCity(settings);
		Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
		ViewWeatherAddCity search = Robolectric.buildActivity(ViewWeatherAddCity.class, add).setup().get();
		ListView results = search.findViewById(R.id.listView_showAllCity);
		type(search, "S");
		// The second keystroke restarts the wait. So 999 ms after "Sy" no adapter is set, and one
		// more millisecond, 1000 ms in all, lets the search run.
		ShadowLooper.idleMainLooper(600, MILLISECONDS);
		type(search, "Sy");
		ShadowLooper.idleMainLooper(999, MILLISECONDS);
		// The real sleep and the idle give any background search time to post, so the null adapter
		// shows that none had started.
		Thread.sleep(500);
		idle();
		assertNull(results.getAdapter());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		waitFor("results", () -> results.getChildCount() > 0);
		assertEquals(1, results.getCount());
		assertEquals("Sydney / New South Wales, Australia", result(results, 0));

		Intent chosen = tap(search, results);
		// Hands the search screen's result back to the settings screen as its activity result, as
		// the system would.
		shadowOf(settings).receiveResult(add, Activity.RESULT_OK, chosen);
		idle();
		assertEquals(2, rows(settings));
		// The new row sits after my location's row at index 0 and carries GMT+10 as its zone.
		assertRow(settings, 1, "Sydney", TimeZone.getTimeZone("GMT+10:00"), false);
	}

	@Test
	public void blankQueryClearButtonCountryAloneAndTheTapsFallbacks() throws Exception {
		TestPhone.online();
		ViewWeatherAddCity search = Robolectric.buildActivity(ViewWeatherAddCity.class).setup().get();
		ListView results = search.findViewById(R.id.listView_showAllCity);
		// Only spaces: a full second later still no search has set an adapter.
		type(search, "  ");
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		Thread.sleep(500);
		idle();
		assertNull(results.getAdapter());

		type(search, "Si");
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		waitFor("results", () -> results.getChildCount() > 0);
		assertEquals("Singapore / Singapore", result(results, 0));
		// A later search's rows reach the list only when the main thread shows them.
		type(search, "Zz");
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		// Sleeps while the main looper has nothing queued, that is, until the search for "Zz"
		// posts its rows. Until the idle below runs, the old adapter still holds the one Singapore
		// row; afterwards it holds zero.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, results.getAdapter().getCount());
		idle();
		assertEquals(0, results.getAdapter().getCount());
		type(search, "Si");
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		waitFor("results", () -> results.getChildCount() > 0);
		// The clear button empties the field at once, and after the next full second the list
		// still holds its one row.
		search.findViewById(R.id.button_empty).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.editText_searchCity)).getText().toString());
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		assertEquals(1, results.getCount());

		// A name with its area after a comma, for a city the service can't be asked about.
		((HashMap<String, String>) results.getItemAtPosition(0)).put("strWeatherLocationName", "Singapore, Central");
		// start(80).stop() leaves the service stopped so the tap cannot reach it; the finally
		// block starts it again.
		WeatherServiceStandIn.start(80).stop();
		try {
			// With the service down, the answer keeps only the part of the name before the comma
			// and falls back to a GMT of 0.0.
			HashMap<String, String> city = (HashMap<String, String>) tap(search, results).getSerializableExtra(Constants.strBundleSelectedCityName);
			assertEquals("Singapore", city.get("strWeatherLocationName"));
			assertEquals("0.0", city.get("strWeatherLocationGmt"));
		} finally {
			WeatherServiceStandIn.start(80);
		}
	}

	private static void type(Activity search, String text) {
		((EditText) search.findViewById(R.id.editText_searchCity)).setText(text);
	}

	private static String result(ListView results, int position) {
		// getChildAt counts only laid-out rows, so the position must be on screen.
		return text(results.getChildAt(position), R.id.textView_addLocationName) + " / " + text(results.getChildAt(position), R.id.textView_addLocationNameEN);
	}

	/** Taps a result and returns what the screen answers once it has finished. */
	private static Intent tap(Activity search, ListView results) throws InterruptedException {
		// Always taps the first row, then waits until the screen is finishing before it reads the
		// result code and intent.
		shadowOf(results).performItemClick(0);
		waitFor("finished", search::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		return shadowOf(search).getResultIntent();
	}
}
