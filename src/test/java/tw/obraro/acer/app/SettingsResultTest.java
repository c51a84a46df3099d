/*
 * Checks that the main screen opens settings for a result with request code 2013. A kph wind unit
 * saved directly is drawn only once RESULT_OK comes back. Until that result arrives, running
 * pending work leaves the mph text in place.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.obraro.acer.app.MainScreen.text;

import android.app.Activity;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.NumberFormat;

@RunWith(RobolectricTestRunner.class)
public class SettingsResultTest {

	@Test
	public void settingsIconOpensSettingsForResultAndOkRedrawsInTheNewWindUnit() {
		ViewWeatherAppMain activity = MainScreen.open();
		String mph = text(activity, R.id.textView_wind);
		activity.imageViewSetting.performClick();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ViewWeatherSettings.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(2013, settings.requestCode);

		// What the settings screen's Done saves, with the wind unit switched to kph.
		ControllerHandleUserSettings saved = ControllerHandleUserSettings.getInstance(activity, null);
		saved.save(null, 0, ControllerHandleUserSettings.getDicWidgetIdToNum(), 0, saved.getIndexOfUpdateInterval(), DataSettings.WIND_KPH,
				ControllerHandleUserSettings.getTemperatureScaleByLocalCountry(), saved.getLocaitonIds(), true, true);
		// Running pending work alone must not redraw in the new unit.
		MainScreen.run(10);
		assertEquals(mph, text(activity, R.id.textView_wind));
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		MainScreen.waitFor(() -> !mph.equals(text(activity, R.id.textView_wind)));

		// Splitting on spaces and newlines turns "NE 5.6 mph\nGusts 8.1 mph" into six parts, with
		// the speed at index 1 and the gust at index 4.
		String[] w = mph.split("[ \n]");
		NumberFormat kph = NumberFormat.getInstance();
		kph.setMaximumFractionDigits(1);
		// Speeds are multiplied by 1.6 and shown with at most one decimal in the default locale;
		// for example 5.6 gives 8.96, which prints "9".
		assertEquals(w[0] + " " + kph.format(Double.parseDouble(w[1]) * 1.6) + " kph\nGusts " + kph.format(Double.parseDouble(w[4]) * 1.6) + " kph",
				text(activity, R.id.textView_wind));
	}
}
