/*
 * Walks the whole settings flow from the main screen's settings icon. It adds Taipei, moves the
 * widget radio to it, and changes the interval, wind unit, temperature scale and sound. Done is
 * pressed first with network location off, which only prompts and saves nothing. It is pressed
 * again with network location on, which saves, finishes and loads Taipei. Settings are then
 * reopened for widget 7 to confirm everything reads back, Munich is added, and Done sends the
 * phone home. Results are read from the shared ControllerHandleUserSettings.dataSettings.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.obraro.acer.app.SettingsScreens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TimeZone;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

/** Done saves the app's settings, so it runs in a class (and JVM) of its own. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDoneTest {

	@Test
	public void doneSavesEverythingLoadsTheCitiesAndReopensAsSaved() throws Exception {
		TestPhone.online();
		ViewWeatherAppMain main = Robolectric.buildActivity(ViewWeatherAppMain.class).setup().get();
		main.findViewById(R.id.imageView_setting).performClick();
		// Settings is opened from the intent the main screen started for a result.
		ViewWeatherSettings settings = open(shadowOf(main).getNextStartedActivityForResult().intent);
		addCity(settings);
		receiveCity(settings, shadowOf(settings).getNextStartedActivityForResult().intent, "10001", "Taipei", "8.0");
		// Selecting Taipei's radio moves the opening widget's city to row 1.
		row(settings, 1).findViewById(R.id.radio_selectedLocation).performClick();
		idle();
		settings.findViewById(R.id.button_updateFrequency).performClick();
		choose(1);
		settings.findViewById(R.id.textView_windunit_result).performClick();
		choose(1);
		settings.findViewById(R.id.button_tempScale).performClick();
		settings.findViewById(R.id.button_soundEffect).performClick();

		// With the network provider off, Done asks for location access instead of saving.
		shadowOf(TestPhone.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		settings.findViewById(R.id.button_doneCity).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string._localsetting), shadowOf(dialog).getMessage().toString());
		// Confirming the prompt opens the system location settings, and the settings screen stays
		// open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
		assertFalse(settings.isFinishing());
		DataSettings saved = ControllerHandleUserSettings.dataSettings;
		// Nothing chosen on the screen has been stored yet: only my location and the default
		// interval index are saved.
		assertEquals(Arrays.asList(Constants.strUserInLocation), saved.getLstLocationId());
		assertEquals(0, saved.getIndexOfUpdateInterval());

		TestPhone.networkLocationOn();
		settings.findViewById(R.id.button_doneCity).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(Arrays.asList(Constants.strUserInLocation, "10001"), saved.getLstLocationId());
		// Widget key 0 now points to Taipei's number 1, chosen by the radio, while -1 keeps 0.
		assertEquals(map(0, 1, -1, 0), saved.getDicWidgetIdToNum());
		assertTrue(saved.isUsedOnWidget(1));
		assertEquals(1, saved.getIndexOfUpdateInterval());
		assertEquals(1, saved.getIndexOfWindOption());
		// The scale button was pressed once, flipping the scale to F; the sound was switched off.
		assertEquals("F", saved.getTemperatureScaleByLocalCountry());
		assertFalse(saved.isBoolPlaySound());
		waitFor("Taipei loaded", () -> loaded("10001"));

		// The 24-hour form is set before reopening, so the rows show their times that way.
		ShadowSettings.set24HourTimeFormat(true);
		settings = open(widgetSettingsButton(7));
		assertEquals(2, rows(settings));
		assertRow(settings, 1, "Taipei", TimeZone.getTimeZone("GMT+08:00"), true);
		// Widget 7 has no entry yet, so the local row is checked.
		assertEquals(0, checkedRow(settings));
		// Interval index 1 reads back as "Every 3 hours", and wind index 1 as "kph".
		assertEquals("Every 3 hours", ((TextView) settings.findViewById(R.id.button_updateFrequency)).getText().toString());
		assertEquals("kph", ((TextView) settings.findViewById(R.id.textView_windunit_result)).getText().toString());
		assertEquals(R.drawable.setting_icon_switch_f, image(settings.findViewById(R.id.button_tempScale)));
		assertEquals(R.drawable.setting_icon_switch_off, image(settings.findViewById(R.id.button_soundEffect)));

		addCity(settings);
		receiveCity(settings, shadowOf(settings).getNextStartedActivityForResult().intent, "10003", "Munich", "1.0");
		settings.findViewById(R.id.button_doneCity).performClick();
		// Done from this screen starts the home screen rather than returning a result.
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(settings.isFinishing());
		assertEquals(Arrays.asList(Constants.strUserInLocation, "10001", "10003"), saved.getLstLocationId());
		// Munich, the newly added and checked row, becomes number 2 for widget 7.
		assertEquals(map(0, 1, -1, 0, 7, 2), saved.getDicWidgetIdToNum());
		// Taipei's load a moment ago holds back unforced loads for 15 minutes.
		waitFor("Munich loaded", () -> loaded("10003"));
	}


	private static boolean loaded(String id) {
		// A city counts as loaded once its temperature string is no longer empty.
		return !"".equals(ControllerHandleUserSettings.dataSettings.getDataWeathers().get(id).strTemperature);
	}

	/**
	 * Takes alternating key and value arguments; an odd count would overrun the array.
	 */
	private static HashMap<Integer, Integer> map(int... pairs) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
