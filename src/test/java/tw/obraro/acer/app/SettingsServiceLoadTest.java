/*
 * Saves two cities through the settings service and checks what follows. Each city's weather is
 * written to a .data file under the app's external storage folder, and the settings are stored as
 * Gson JSON. loadAccuweather replaces the stored weather only for the flag pair given. A second
 * save with another interval index leaves the next update scheduled on the main looper. Files are
 * polled because the loads finish asynchronously.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceLoadTest {

	/**
	 * Update-interval indexes as passed to save. Index 1 leaves a task about three hours ahead;
	 * index 5 leaves no pending looper task.
	 */
	private static final int INTERVAL_3H = 1;
	private static final int INTERVAL_CLOSE = 5;

	@Test
	public void savedCitiesLoadWriteFilesAndScheduleTheNextUpdate() throws Exception {
		TestPhone.online();
		Robolectric.buildService(ControllerHandleUserSettings.class).create();
		ControllerHandleUserSettings settings = ControllerHandleUserSettings.getInstance(TestPhone.context(), null);
		// Widget id to number: widget 5 is number 0 and widget 6 is number 1.
		HashMap<Integer, Integer> widgets = new HashMap<>();
		widgets.put(5, 0);
		widgets.put(6, 1);
		ArrayList<String> ids = new ArrayList<>(Arrays.asList("10003", "10002"));
		Vector<String> names = new Vector<>(Arrays.asList("Munich", "New York"));

		settings.save(names, 5, widgets, 0, INTERVAL_CLOSE, 0, "C", ids, true, true);
		JSONObject munich = null;
		// Waits until Munich's file exists and contains the fifth day's high, at most 50 rounds of
		// 100 ms.
		for (int i = 0; i < 50 && (munich == null || !munich.has("strWeatherHigh5")); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			munich = readJson(Constants.fileLocationIdToWeatherData + "10003");
		}
		// Duration.ZERO means the looper has no scheduled task, so index 5 set no timer.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		assertEquals("Munich", munich.getString("strWeatherLocationName"));
		// The saved scale "C" is written as a degree sign followed by C.
		assertTrue(munich.getString("strWeatherHigh5").endsWith("\u00B0C"));
		assertTrue(readJson(Constants.fileLocationIdToWeatherData + "10002").has("strWeatherHigh5"));
		// The stored settings parse back into DataSettings, and New York keeps five days.
		DataSettings saved = new Gson().fromJson(read(Constants.fileDefaultSettings), DataSettings.class);
		assertEquals(5, saved.getDataWeathers().get("10002").getDays().size());

		DataWeather loaded = ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10003");
		// With false, false the stored object stays the same instance.
		ControllerHandleUserSettings.loadAccuweather(false, false);
		assertSame(loaded, ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10003"));
		// With true, true the stored object is replaced, which assertNotSame detects.
		ControllerHandleUserSettings.loadAccuweather(true, true);
		assertNotSame(loaded, ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10003"));

		settings.save(names, 5, widgets, 0, INTERVAL_3H, 0, "C", ids, true, true);
		long wait = 0;
		// Polls until a task lies in the future: the next task's uptime minus the current uptime.
		for (int i = 0; i < 50 && wait <= 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			wait = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		}
		// 3 × 59 × 60 × 1000 = 10,620,000 ms, i.e. 2 h 57 min ahead.
		assertEquals(3 * 59 * 60 * 1000L, wait);
	}

	private static String read(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + TestPhone.context().getPackageName() + "/" + name + ".data");
		// Returns null for a missing file, so the polling loop keeps waiting instead of throwing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	private static JSONObject readJson(String name) throws Exception {
		String content = read(name);
		return content == null ? null : new JSONObject(content);
	}
}
