/*
 * Checks that horizontal swipes on the main weather image step through my location, "10003" and
 * "10005", wrapping at both ends. A swipe of 59 dp changes nothing, while 61 dp switches. Negative
 * distances go forward and positive ones go back. A city with no days and no hours is still shown.
 * When the settings screen returns with only my location saved, the main screen falls back to it.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.obraro.acer.app.MainScreen.text;

import android.app.Activity;
import android.content.Intent;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityTest {

	@Test
	public void swipesPast60DpGoToNextAndPreviousCityWrappingAtBothEnds() {
		MainScreen.saveCities("10003", "10005");
		ViewWeatherAppMain activity = MainScreen.open();
		// Converts dp to pixels, so the 59/61 dp distances hold on any screen density.
		float dp = activity.getResources().getDisplayMetrics().density;

		// 59 dp is just under the threshold, so after the animations run the first city is still
		// shown.
		MainScreen.touch(activity.imageViewAppWeather, 90 * dp, -59 * dp, 10);
		MainScreen.run(20);
		assertEquals("Taipei", text(activity, R.id.textView_city));
		// Trace from Taipei: -61 goes to Munich, then Sydney, then wraps to Taipei. +61 goes back
		// to Sydney, then Munich.
		String[] cities = {"Munich", "Sydney", "Taipei", "Sydney", "Munich"};
		float[] moves = {-61, -61, -61, 61, 61};
		for (int i = 0; i < moves.length; i++) {
			MainScreen.touch(activity.imageViewAppWeather, 90 * dp, moves[i] * dp, 10);
			// Copied into a local for the lambda, which needs an effectively final value.
			String city = cities[i];
			MainScreen.waitFor(() -> city.equals(text(activity, R.id.textView_city)));
		}

		// A city whose service sent no days and no hours is still shown.
		DataWeather sydney = ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10005");
		// Empties the lists in place on the stored object the activity reads, rather than
		// replacing the object.
		sydney.dataDays.clear();
		sydney.lstDataGSonHour12.clear();
		// From Munich, a forward swipe lands on Sydney.
		MainScreen.touch(activity.imageViewAppWeather, 90 * dp, -61 * dp, 10);
		MainScreen.waitFor(() -> "Sydney".equals(text(activity, R.id.textView_city)));
		// With no days and no hours, both links are empty strings rather than null.
		assertEquals("", activity.strLinkDay25);
		assertEquals("", activity.strLinkHour24);

		// The settings screen removes the two cities after my location: Done shows the first.
		activity.findViewById(R.id.imageView_setting).performClick();
		// The settings click starts an activity for result, and its intent is needed to deliver
		// the answer.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The stored ids change before the result arrives, so on return only my location remains.
		ControllerHandleUserSettings.setNewLocationIds(new ArrayList<>(Arrays.asList(Constants.strUserInLocation)), null);
		shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, new Intent());
		MainScreen.waitFor(() -> "Taipei".equals(text(activity, R.id.textView_city)));
	}
}
