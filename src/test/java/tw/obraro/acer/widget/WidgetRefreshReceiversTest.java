/*
 * Checks the manifest receivers that restart the app's services. A package-replaced broadcast for
 * another package starts nothing, while one for this package starts both the widget service and
 * the settings service, in either order. A user-present broadcast starts only the widget service.
 * Both restarts must carry every refresh flag that assertFullRefresh lists.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshReceiversTest {

	@Test
	public void replacingThisPackageRestartsBothServicesWithAFullRefresh() {
		WidgetHost.broadcastToManifest(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		// An intent naming another package must leave the queue of started services empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		WidgetHost.broadcastToManifest(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + TestPhone.context().getPackageName())));
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Exactly two starts come in no fixed order, so the widget service is picked out by class
		// name and the other must be the settings service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		Intent widgets = first.getComponent().getClassName().equals(ControllerUpdateWidget.class.getName()) ? first : second;
		assertEquals(ControllerHandleUserSettings.class.getName(), (widgets == first ? second : first).getComponent().getClassName());
		assertEquals(Constants.actionUpdateWidget, widgets.getAction());
		assertFullRefresh(widgets);
	}

	@Test
	public void userPresentRedrawsEveryWidget() throws Exception {
		TestPhone.prepareStorage();
		// The widget service runs and has drawn the widgets there were; one placed since waits for a full refresh.
		int first = WidgetHost.bind(WidgetHost.provider("AppWidget5X2"), 180, 220);
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ControllerUpdateWidget.class));
		WidgetHost.runStartedServices();
		assertTrue(TestPhone.await(() -> WidgetHost.view(first) != null));
		int second = WidgetHost.bind(WidgetHost.provider("AppWidgetLock4X1"), 110, 110);

		WidgetHost.broadcastToManifest(new Intent(Intent.ACTION_USER_PRESENT));
		List<Intent> started = WidgetHost.runStartedServices();
		// The user-present receiver must start the widget service and nothing else.
		assertEquals(1, started.size());
		assertEquals(ControllerUpdateWidget.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("com.galdador.weather.userpresent", started.get(0).getAction());
		assertFullRefresh(started.get(0));
		assertTrue(TestPhone.await(() -> WidgetHost.view(second) != null));
	}

	private static void assertFullRefresh(Intent intent) {
		for (String flag : new String[] { Constants.EXTRA_UPDATE_ALL_WIDGET, Constants.actionAlarmChanged, Constants.actionUpdateTime,
				Constants.actionUpdateBackgroundTransparent, Constants.actionUpdateWeather }) {
			// Each flag must be present and true; a missing one fails with the flag's name as the
			// message.
			assertTrue(flag, intent.getBooleanExtra(flag, false));
		}
	}
}
