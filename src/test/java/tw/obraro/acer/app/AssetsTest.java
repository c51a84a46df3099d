/*
 * Tests the bundled city database and the device check. The first test, under a Taiwan Chinese
 * locale, checks the language number loadSystemLang returns, copies the database into the app's
 * data folder only on the first createDataBase call, and looks up city names by fragment in either
 * language. It then removes what it made. The second test checks that AcerDeviceInfo authorizes no
 * app name.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obraro.manufacturer.AcerDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import tw.obraro.acer.TestPhone;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

	@Test
	@Config(qualifiers = "zh-rTW")
	public void offlineCityLookupInDeviceLanguage() throws Exception {
		TestPhone.prepareStorage();
		Robolectric.buildService(ControllerHandleUserSettings.class).create();
		// loadSystemLang is called again after Locale.setDefault, and the result changes with it,
		// so the value follows the current default locale.
		assertEquals(2, ControllerHandleUserSettings.loadSystemLang());
		Locale.setDefault(Locale.FRANCE);
		assertEquals(1, ControllerHandleUserSettings.loadSystemLang());

		Context context = TestPhone.context();
		String folder = "/data/data/" + context.getPackageName() + "/";
		// The path may be missing on the host machine; top records what was made so that the
		// finally block removes exactly that.
		File top = TestPhone.makeDeviceFolder(folder);
		try {
			DataBaseHelper db = new DataBaseHelper(context);
			// createDataBase returns true only on the first call, once the file is in place.
			assertTrue(db.createDataBase());
			assertFalse(db.createDataBase());

			HashMap<String, HashMap<Integer, String>> expected = new HashMap<>();
			expected.put("10001", names("臺北市", "Taipei"));
			expected.put("10004", names("孟買", "Mumbai"));
			expected.put("10007", names("開羅", "Cairo"));
			// Keys are city ids, and each maps 0 to the name in the asked language and 1 to the
			// English name. "ai" matches inside English names such as Taipei, Mumbai and Cairo.
			assertEquals(expected, db.selectLocations(2, "ai"));
			expected.clear();
			expected.put("10003", names("慕尼黑", "Munich"));
			assertEquals(expected, db.selectLocations(2, "慕尼"));
			expected.put("10003", names("Munich", "Munich"));
			// Language 1 puts the English name in both slots, and the match ignores case.
			assertEquals(expected, db.selectLocations(1, "munich"));
			assertEquals(new HashMap<>(), db.selectLocations(2, "Atlantis"));

			assertEquals("雪梨", db.selectLocationName(2, "10005"));
			assertNull(db.selectLocationName(1, "99999"));
			assertNull(db.selectLocationName(1, null));
			assertEquals("2013-07-01", db.selectDate());
		} finally {
			// With top null, only the database and its journal are removed, and the folder that
			// already existed stays.
			TestPhone.removeMade(top, new File(folder, "weather.db"), new File(folder, "weather.db-journal"));
		}
	}

	private static HashMap<Integer, String> names(String local, String english) {
		HashMap<Integer, String> names = new HashMap<>();
		names.put(0, local);
		names.put(1, english);
		return names;
	}

	@Test
	public void deviceCheckRefusesEveryApp() {
		AcerDeviceInfo info = AcerDeviceInfo.getInstance(TestPhone.context());
		assertFalse(info.isAuthorized("weatherwidget"));
		assertFalse(info.isAuthorized(""));
		assertEquals("1.0", info.getVersionFile());
		assertEquals("This application is not authorized on this device.", info.getUnAuthorizedMessage());

		// even on the maker's device the shipped list authorizes no app
		ShadowBuild.setManufacturer("acer");
		assertFalse(info.isAuthorized("WeatherWidget"));
		assertEquals("Not Found AppName - weatherwidget", info.getErrorMEssage());
	}
}
