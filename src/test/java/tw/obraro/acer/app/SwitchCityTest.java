package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static tw.obraro.acer.app.MainScreen.text;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityTest {

	@Test
	public void swipesPast60DpGoToNextAndPreviousCityWrappingAtBothEnds() {
		MainScreen.saveCities("10003", "10005");
		ViewWeatherAppMain activity = MainScreen.open();
		float dp = activity.getResources().getDisplayMetrics().density;

		MainScreen.touch(activity.imageViewAppWeather, 90 * dp, -59 * dp, 10);
		MainScreen.run(20);
		assertEquals("Taipei", text(activity, R.id.textView_city));
		String[] cities = {"Munich", "Sydney", "Taipei", "Sydney", "Munich"};
		float[] moves = {-61, -61, -61, 61, 61};
		for (int i = 0; i < moves.length; i++) {
			MainScreen.touch(activity.imageViewAppWeather, 90 * dp, moves[i] * dp, 10);
			String city = cities[i];
			MainScreen.waitFor(() -> city.equals(text(activity, R.id.textView_city)));
		}
	}
}
