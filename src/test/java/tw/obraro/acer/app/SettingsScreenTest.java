/*
 * Drives the settings activity without pressing Done. It covers city rows with their local times
 * and the local mark, and the widget's radio selection as rows are added, chosen and deleted. It
 * also covers the network and fifteen-city guards on adding, tab switching, the frequency and wind
 * dialogs, the toggle icons, localized interval text, and cancelling a widget's first
 * configuration. Each test opens settings as a widget's settings button would, with its own widget
 * id. Cities are added by giving receiveCity the add-city intent with an id, a name and a UTC
 * offset in hours.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.obraro.acer.app.SettingsScreens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.widget.ViewWidgetConfigure;

/** The settings screen before Done: nothing here saves, so each test starts from "my location" alone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void cityListShowsLocalTimesTheLocalMarkAndTheWidgetsCity() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = open(widgetSettingsButton(7));
		assertEquals(1, rows(settings));
		// Row 0 is the local row, in the default time zone, and it can't be deleted.
		assertRow(settings, 0, "(Local)", TimeZone.getDefault(), false);
		assertEquals(View.INVISIBLE, row(settings, 0).findViewById(R.id.button_delCityName).getVisibility());
		assertEquals(0, checkedRow(settings));

		addCity(settings);
		Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
		// An offset of "5.5" hours is 5 hours 30 minutes, so the row uses GMT+05:30.
		receiveCity(settings, add, "10004", "Mumbai", "5.5");
		assertRow(settings, 1, "Mumbai", TimeZone.getTimeZone("GMT+05:30"), false);
		assertEquals(View.VISIBLE, row(settings, 1).findViewById(R.id.button_delCityName).getVisibility());
		// A newly added city becomes the checked row.
		assertEquals(1, checkedRow(settings));

		// In the 24-hour form a city where the hour is just past midnight shows 00, not 24.
		ShadowSettings.set24HourTimeFormat(true);
		// An offset of minus the current GMT hour puts the city just past midnight; for example,
		// at 14:20 GMT "-14" gives 00:20. At hour 0 an offset of "0" already does.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		receiveCity(settings, add, "30000", "Midnight", hour == 0 ? "0" : "-" + hour);
		assertRow(settings, 2, "Midnight", TimeZone.getTimeZone("GMT-" + hour), true);
	}

	@Test
	public void radioMovesTheWidgetAndDeleteAsksThenShiftsIt() throws Exception {
		TestPhone.online();
		// The rows are (Local), Taipei, Munich and Sydney, with Sydney checked.
		ViewWeatherSettings settings = threeCities(7);
		row(settings, 1).findViewById(R.id.radio_selectedLocation).performClick();
		idle();
		assertEquals(1, checkedRow(settings));
		// Tapping a row's time text also selects that row.
		row(settings, 3).findViewById(R.id.textView_sortLocationTime).performClick();
		idle();
		assertEquals(3, checkedRow(settings));

		row(settings, 1).findViewById(R.id.button_delCityName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Taipei", shadowOf(dialog).getMessage().toString());
		// The row stays until the dialog is confirmed.
		assertEquals(4, rows(settings));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("(Local)", "Munich", "Sydney"), names(settings));
		// Deleting row 1 shifts the checked Sydney from row 3 to row 2.
		assertEquals(2, checkedRow(settings));
	}

	@Test
	public void deleteShiftsOnlyTheWidgetsAfterTheRowAndSendsTheRowsOwnToTheFirst() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = threeCities(8);
		// Deleting the checked row sends the widget back to the local row.
		delete(settings, 3);
		assertEquals(0, checkedRow(settings));
		row(settings, 1).findViewById(R.id.radio_selectedLocation).performClick();
		idle();
		// Munich comes after the checked Taipei, so Taipei keeps row 1.
		delete(settings, 2);
		assertEquals(Arrays.asList("(Local)", "Taipei"), names(settings));
		assertEquals(1, checkedRow(settings));
	}

	@Test
	public void addCityNeedsNetworkAddsEachCityOnceAndStopsAtFifteen() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = open(widgetSettingsButton(9));
		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so adding shows the no-network dialog and
		// starts nothing.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		addCity(settings);
		assertEquals(settings.getString(R.string._no_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(settings).getNextStartedActivityForResult());

		TestPhone.connectWifi();
		addCity(settings);
		Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(ViewWeatherAddCity.class.getName(), add.getComponent().getClassName());
		receiveCity(settings, add, "10003", "Munich", "1.0");
		// The same id a second time adds no row.
		receiveCity(settings, add, "10003", "Munich", "1.0");
		assertEquals(2, rows(settings));
		// Adds 13 more cities to reach 15 rows.
		for (int i = 2; i < 15; i++) {
			receiveCity(settings, add, "200" + i, "City " + i, "0.0");
		}
		assertEquals(15, rows(settings));
		addCity(settings);
		// The sixteenth add is refused with a toast and starts no activity.
		assertEquals("only 15 cities", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
	}

	@Test
	public void tabsSwitchAndShowTheAddControlsOnTheCityListOnly() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = open(widgetSettingsButton(7));
		TabHost host = settings.getTabHost();
		// The tabs are found by their tags.
		View cities = tab(settings, "OneTab");
		View config = tab(settings, "TwoTab");
		assertEquals("City list", text(cities, R.id.tab_name));
		assertEquals("Settings", text(config, R.id.tab_name));
		assertEquals(0, host.getCurrentTab());
		assertTabs(cities, config, true);

		config.findViewById(R.id.tab_background).performClick();
		assertEquals(1, host.getCurrentTab());
		// The second tab's content is setting_config.
		assertEquals(R.id.setting_config, shadowOf(shadowOf(host).getCurrentTabSpec()).getContentViewId());
		assertTabs(cities, config, false);

		cities.findViewById(R.id.tab_background).performClick();
		assertEquals(0, host.getCurrentTab());
		assertTabs(cities, config, true);
	}

	@Test
	public void frequencyAndWindDialogsSetTheirTextAndSwitchesFlip() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = open(widgetSettingsButton(7));
		TextView frequency = settings.findViewById(R.id.button_updateFrequency);
		frequency.performClick();
		// Item 2 of the list is "Every 6 hours", since item 0 is the first interval, item 1 is
		// every 3 hours, and so on.
		choose(2);
		assertEquals("Every 6 hours", frequency.getText().toString());
		TextView wind = settings.findViewById(R.id.textView_windunit_result);
		assertEquals("mph", wind.getText().toString());
		wind.performClick();
		choose(1);
		assertEquals("kph", wind.getText().toString());

		View scale = settings.findViewById(R.id.button_tempScale);
		assertEquals(R.drawable.setting_icon_switch_c, image(scale));
		scale.performClick();
		assertEquals(R.drawable.setting_icon_switch_f, image(scale));
		scale.performClick();
		assertEquals(R.drawable.setting_icon_switch_c, image(scale));
		View sound = settings.findViewById(R.id.button_soundEffect);
		assertEquals(R.drawable.setting_icon_switch_on, image(sound));
		sound.performClick();
		assertEquals(R.drawable.setting_icon_switch_off, image(sound));
	}

	@Test
	public void intervalTextsAndWindUnitNames() throws Exception {
		TestPhone.online();
		ViewWeatherSettings settings = open(widgetSettingsButton(7));
		settings.findViewById(R.id.button_updateFrequency).performClick();
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(Arrays.asList("Every 3 hours", "Every 6 hours", "Every 12 hours", "Once a day", "Off"),
				Arrays.asList(items).subList(1, 6).stream().map(CharSequence::toString).toList());
		assertFalse(items[0].toString().contains("(n)"));
		TextView wind = settings.findViewById(R.id.textView_windunit_result);
		wind.performClick();
		// The dialog lists "km/h", while the chosen unit reads "kph".
		assertEquals("[mph, km/h]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		choose(1);
		wind.performClick();
		choose(0);
		assertEquals("mph", wind.getText().toString());

		// The default locale is restored in finally so later tests are unaffected.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.ITALIAN);
			// Each call opens a fresh screen, so the dialog is built under the locale just set.
			assertEquals("ogni ora", firstIntervalText());
			Locale.setDefault(new Locale("ru"));
			assertEquals("каждый час", firstIntervalText());
			Locale.setDefault(new Locale("uk"));
			assertEquals("кожну годину", firstIntervalText());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void backFromAWidgetsFirstConfigurationCancels() throws Exception {
		TestPhone.online();
		// The intent that the launcher sends when widget 11 is placed.
		Intent placed = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 11);
		ViewWidgetConfigure configure = Robolectric.buildActivity(ViewWidgetConfigure.class, placed).setup().get();
		ViewWeatherSettings settings = open(shadowOf(configure).getNextStartedActivityForResult().intent);
		assertEquals(0, checkedRow(settings));
		// Back on the first configuration finishes with RESULT_CANCELED.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	/**
	 * Each added city becomes the checked one, so Sydney at row 3 ends checked.
	 */
	private static ViewWeatherSettings threeCities(int widgetId) {
		ViewWeatherSettings settings = open(widgetSettingsButton(widgetId));
		addCity(settings);
		Intent add = shadowOf(settings).getNextStartedActivityForResult().intent;
		receiveCity(settings, add, "10001", "Taipei", "8.0");
		receiveCity(settings, add, "10003", "Munich", "1.0");
		receiveCity(settings, add, "10005", "Sydney", "10.0");
		assertEquals(3, checkedRow(settings));
		return settings;
	}

	/**
	 * Presses the row's delete button, confirms the dialog and lets the list update.
	 */
	private static void delete(ViewWeatherSettings settings, int position) {
		row(settings, position).findViewById(R.id.button_delCityName).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static java.util.List<String> names(ViewWeatherSettings settings) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < rows(settings); i++) {
			names.add(text(row(settings, i), R.id.textView_sortLocationName));
		}
		return names;
	}

	/**
	 * The selected tab shows tab_selected, and the add controls are visible only while the city
	 * list is selected.
	 */
	private static void assertTabs(View cities, View config, boolean citiesSelected) {
		int[] images = { R.drawable.tab_selected, R.drawable.tab_unselected };
		assertEquals(images[citiesSelected ? 0 : 1], image(cities.findViewById(R.id.tab_background)));
		assertEquals(images[citiesSelected ? 1 : 0], image(config.findViewById(R.id.tab_background)));
		int addControls = citiesSelected ? View.VISIBLE : View.INVISIBLE;
		assertEquals(addControls, cities.findViewById(R.id.button_addCity).getVisibility());
		assertEquals(addControls, cities.findViewById(R.id.imageView_addCity).getVisibility());
	}

	/**
	 * Opens a new settings screen and returns the first entry of the frequency dialog.
	 */
	private static String firstIntervalText() {
		open(widgetSettingsButton(7)).findViewById(R.id.button_updateFrequency).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString();
	}
}
