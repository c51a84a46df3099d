/*
 * Opens the main screen with the network on and repeats a location fix until the city name
 * appears. It then checks that the nearest city became my location, that the scale follows the
 * local country, and that my location's widget data file holds the name, the temperature with its
 * unit and the fifth day's high.
 */
package tw.obraro.acer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.app.ViewWeatherAppMain;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class MyLocationLoadTest {

	@Test
	public void networkFixLoadsNearestCityAsMyLocation() throws Exception {
		TestPhone.online();
		ViewWeatherAppMain activity = Robolectric.buildActivity(ViewWeatherAppMain.class).setup().get();
		TextView city = activity.findViewById(R.id.textView_city);
		// Widget data for my location sits in the app's external storage folder, named by the
		// weather-data prefix plus the my-location key.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName() + "/"
				+ Constants.fileLocationIdToWeatherData + Constants.strUserInLocation + ".data");
		// The fix is sent again each round, since the activity may start listening after the first
		// one. The loop runs at most 50 rounds of 100 ms.
		for (int i = 0; i < 50 && city.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TestPhone.networkFix(40.71, -74.01);
			Thread.sleep(100);
		}

		assertEquals("New York", city.getText().toString());
		DataWeather mine = ControllerHandleUserSettings.dataSettings.getDataWeathers().get(Constants.strUserInLocation);
		assertEquals("10002", mine.strCityId);
		// The scale became F once the location resolved.
		assertEquals("F", ControllerHandleUserSettings.getTemperatureScaleByLocalCountry());
		JSONObject widgetData = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("New York", widgetData.getString("strWeatherLocationName"));
		// The file's temperature is the stored value followed by a degree sign and F.
		assertEquals(mine.strTemperature + "\u00B0F", widgetData.getString("strWeatherTemp"));
		assertTrue(widgetData.has("strWeatherHigh5"));
	}
}
