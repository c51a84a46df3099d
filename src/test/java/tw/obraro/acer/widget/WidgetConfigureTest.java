/*
 * Checks the widget configure screen. Without an id it cancels and finishes. A placement completed
 * in the settings screen returns RESULT_OK with its id, and a backed-out one returns
 * RESULT_CANCELED. Deleting a widget lowers the stored count. Once fifteen widgets are placed, a
 * new one is refused without opening settings, until a deletion frees a place.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ViewWeatherSettings;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {

	@Test
	public void placingOpensTheSettingsCountsWidgetsSavedWithDoneAndRefusesTheSixteenthUntilOneIsRemoved() {
		TestPhone.prepareStorage();
		TestPhone.networkLocationOn();
		Activity noId = configure(AppWidgetManager.INVALID_APPWIDGET_ID);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
		assertTrue(noId.isFinishing());

		// Widgets 1 to 10 are placed.
		for (int id = 1; id <= 10; id++) {
			assertPlaced(id);
		}
		Activity backedOut = WidgetHost.configure(11, false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
		assertTrue(backedOut.isFinishing());
		// The cancelled widget 11 is deleted by the host and the count stays 10.
		assertRemovedLeavesCount(11, 10);
		// 12 to 16 bring the count to 15.
		for (int id = 12; id <= 16; id++) {
			assertPlaced(id);
		}
		// At 15, widget 17 is refused. Its deletion leaves 15, because it was never counted.
		assertRefused(17);
		assertRemovedLeavesCount(17, 15);
		assertRefused(18);

		// Deleting widget 3 leaves 14, so 19 is placed and 20 is refused again.
		assertRemovedLeavesCount(3, 14);
		assertPlaced(19);
		assertRefused(20);
	}

	private static void assertPlaced(int id) {
		Activity placing = WidgetHost.configure(id, true);
		assertEquals(Activity.RESULT_OK, shadowOf(placing).getResultCode());
		assertEquals(id, shadowOf(placing).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	private static void assertRefused(int id) {
		Activity refused = configure(id);
		// No settings activity was started, and the result is canceled but still names the widget
		// id.
		assertNull(shadowOf(refused).getNextStartedActivityForResult());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		assertEquals(id, shadowOf(refused).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(refused.isFinishing());
	}

	/** The host deletes the widget id, as it does for a removed widget and for a cancelled placement. */
	private static void assertRemovedLeavesCount(int id, int count) {
		// The deletion goes to the "AppWidget5X3" provider, and the count is read back from stored
		// preferences.
		WidgetHost.deliver(WidgetHost.provider("AppWidget5X3"),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(count, ViewWidgetConfigure.loadWidgetNumPref(TestPhone.context()));
	}

	/** The configure screen as the home screen opens it for a new widget (no id for INVALID_APPWIDGET_ID). */
	private static Activity configure(int id) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		// Without an id extra the screen has nothing to configure.
		if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		}
		return Robolectric.buildActivity(ViewWidgetConfigure.class, intent).setup().get();
	}
}
