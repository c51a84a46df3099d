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
	public void placingOpensTheSettingsCountsWidgetsAndRefusesTheSixteenthUntilOneIsRemoved() {
		TestPhone.prepareStorage();
		Activity noId = configure(AppWidgetManager.INVALID_APPWIDGET_ID);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
		assertTrue(noId.isFinishing());

		for (int id = 1; id <= 15; id++) {
			assertPlaced(id);
		}
		assertRefused(16);

		WidgetHost.deliver(WidgetHost.provider("AppWidget5X3"),
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
		assertEquals(14, ViewWidgetConfigure.loadTitlePref(TestPhone.context()));
		assertPlaced(17);
		assertRefused(18);
	}

	private static void assertPlaced(int id) {
		Activity placing = configure(id);
		Intent settings = shadowOf(placing).getNextStartedActivityForResult().intent;
		assertEquals(ViewWeatherSettings.class.getName(), settings.getComponent().getClassName());
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, settings.getAction());
		assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		shadowOf(placing).receiveResult(settings, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(placing).getResultCode());
		assertEquals(id, shadowOf(placing).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	private static void assertRefused(int id) {
		Activity refused = configure(id);
		assertNull(shadowOf(refused).getNextStartedActivityForResult());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
		assertEquals(id, shadowOf(refused).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(refused.isFinishing());
	}

	/** The configure screen as the home screen opens it for a new widget (no id for INVALID_APPWIDGET_ID). */
	private static Activity configure(int id) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		}
		return Robolectric.buildActivity(ViewWidgetConfigure.class, intent).setup().get();
	}
}
