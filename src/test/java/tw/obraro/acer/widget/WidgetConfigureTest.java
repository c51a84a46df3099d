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
import org.robolectric.shadows.ShadowActivity;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ViewWeatherSettings;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {

	@Test
	public void placingOpensTheSettingsCountsWidgetsAndRefusesTheSixteenth() {
		TestPhone.prepareStorage();
		Activity noId = Robolectric.buildActivity(ViewWidgetConfigure.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
		assertTrue(noId.isFinishing());

		// Back on the settings screen cancels the placement and counts nothing.
		ShadowActivity backed = configure(widget(1));
		backed.receiveResult(backed.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, backed.getResultCode());

		for (int id = 1; id <= 15; id++) {
			ShadowActivity placing = configure(widget(id));
			Intent settings = placing.getNextStartedActivityForResult().intent;
			assertEquals(ViewWeatherSettings.class.getName(), settings.getComponent().getClassName());
			assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, settings.getAction());
			assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			placing.receiveResult(settings, Activity.RESULT_OK, new Intent());
			assertEquals(Activity.RESULT_OK, placing.getResultCode());
			assertEquals(id, placing.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}

		Activity sixteenth = Robolectric.buildActivity(ViewWidgetConfigure.class, widget(16)).setup().get();
		assertNull(shadowOf(sixteenth).getNextStartedActivityForResult());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sixteenth).getResultCode());
		assertEquals(16, shadowOf(sixteenth).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(sixteenth.isFinishing());
	}

	private static Intent widget(int id) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	private static ShadowActivity configure(Intent intent) {
		return shadowOf(Robolectric.buildActivity(ViewWidgetConfigure.class, intent).setup().get());
	}
}
