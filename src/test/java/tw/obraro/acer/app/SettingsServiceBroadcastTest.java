/*
 * Checks that the settings service reacts to two system broadcasts. A connectivity change reloads
 * all weather for the saved cities, including lifestyle values and twelve hourly entries. A locale
 * change reloads only the localized parts and keeps those same objects. A reload is detected when
 * the stored DataWeather object for "10003" is replaced by a new instance.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import tw.obraro.acer.TestPhone;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceBroadcastTest {

	@Test
	public void connectivityForcesFullLoadAndLocaleChangeAPartialOne() throws Exception {
		TestPhone.online();
		Robolectric.buildService(ControllerHandleUserSettings.class).create();
		// Saves two city ids; the second argument is passed as null.
		ControllerHandleUserSettings.setNewLocationIds(new ArrayList<>(Arrays.asList("10003", "10002")), null);

		// Keeps the current object so that awaitNew can spot its replacement by identity, not by
		// content.
		DataWeather empty = weather();
		TestPhone.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		DataWeather full = awaitNew(empty);
		assertEquals("Munich", full.strCity);
		assertNotNull(full.dicLifeStyleToValue);
		assertEquals(12, full.lstDataGSonHour12.size());

		Object lifestyle = full.dicLifeStyleToValue;
		Object hours = full.lstDataGSonHour12;
		// The default locale changes before the broadcast, so the partial reload yields the German
		// name "München".
		Locale.setDefault(Locale.GERMANY);
		TestPhone.context().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		DataWeather partial = awaitNew(full);
		assertEquals("München", partial.strCity);
		// assertSame proves the partial load carried over the very same lifestyle and hourly
		// instances instead of fetching new ones.
		assertSame(lifestyle, partial.dicLifeStyleToValue);
		assertSame(hours, partial.lstDataGSonHour12);
	}

	private static DataWeather weather() {
		return ControllerHandleUserSettings.dataSettings.getDataWeathers().get("10003");
	}

	/** Waits until the stored weather for Munich is no longer the given object. */
	private static DataWeather awaitNew(DataWeather old) throws InterruptedException {
		// Polls at most 50 times, 100 ms apart (about 5 s). If nothing changes, it returns the old
		// object and leaves the caller's assertions to fail.
		for (int i = 0; i < 50 && weather() == old; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return weather();
	}
}
