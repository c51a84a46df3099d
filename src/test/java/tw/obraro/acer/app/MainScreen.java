/*
 * Test helpers for the main screen. open starts the activity with the phone online and keeps
 * sending fixes at Taipei until the city text fills, while waitFor and run advance the main
 * looper's clock and let background loads post back. saveCities stores a city list through the
 * settings controller before a screen opens, and service fetches the weather service's raw answer
 * so that tests can build expected values.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.WeatherServiceStandIn;
import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

/** Opens the main screen with the phone at Taipei, and works its views as a finger and the host would. */
final class MainScreen {
	static final double LAT = 25.03, LON = 121.56;

	private MainScreen() {
	}

	/** Phone online, my location plus the given city keys saved as the settings screen's Done saves them. */
	static void saveCities(String... keys) {
		TestPhone.online();
		// Loads the settings when the settings service has not started in this process, as
		// AppWidget4X1.onDeleted also does, before the ids are stored.
		ControllerHandleUserSettings.getInstance(TestPhone.context(), null);
		ArrayList<String> ids = new ArrayList<>();
		// My location's key always comes first, ahead of the given keys.
		ids.add(Constants.strUserInLocation);
		ids.addAll(Arrays.asList(keys));
		ControllerHandleUserSettings.setNewLocationIds(ids, null);
	}

	/** Starts the activity and answers its location request until my location's weather is drawn. */
	static ViewWeatherAppMain open() {
		return load(start());
	}

	static ViewWeatherAppMain start() {
		TestPhone.online();
		return Robolectric.buildActivity(ViewWeatherAppMain.class).setup().get();
	}

	static ViewWeatherAppMain load(ViewWeatherAppMain activity) {
		waitFor(() -> {
			// The fix is sent on every check, so a listener registered in a later round still
			// receives one.
			TestPhone.networkFix(LAT, LON);
			return !text(activity, R.id.textView_city).isEmpty();
		});
		return activity;
	}

	/** Runs the main looper (and its clock) until done holds, for at most five seconds. */
	static void waitFor(BooleanSupplier done) {
		// Each of the 100 rounds advances 100 ms of looper clock and sleeps 50 ms of real time.
		// That is 10 s of looper time, or about 5 s of wall time.
		for (int i = 0; i < 100; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			run(1);
		}
		fail("timed out");
	}

	/** Lets background loads post back and the main looper run, 100 ms of its clock a round. */
	static void run(int rounds) {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives worker threads time to post, since idleFor advances only
				// the main looper.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether the panel, once laid out, sits inside the screen. */
	static boolean shows(View panel) {
		run(1);
		// A panel whose top is at or below the parent's bottom edge counts as hidden. For example,
		// top 1280 in a parent 1280 high is not shown.
		return panel.getTop() < ((View) panel.getParent()).getHeight();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger put down at x, moved to x + dx and lifted, on the given view. */
	static void touch(View view, float x, float dx, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With a dx of 0 no move is sent, which makes a plain tap.
		if (dx != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** What the weather service stand-in answers for a path (the app's key is added). */
	static String service(String path) throws Exception {
		// Starts the service here too, so a fetch works even before a test has put the phone
		// online.
		WeatherServiceStandIn.start(80);
		// The key is joined with & when the path already has a query, and with ? otherwise.
		String url = "http://api.accuweather.com/" + path + (path.contains("?") ? "&" : "?") + "apikey=YOUR_ACCUWEATHER_API_KEY";
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
