/*
 * Places two widgets of one provider, saves settings that name both, delivers APPWIDGET_DELETED
 * for one of them, and polls the saved default settings until only the other id remains in the
 * widget map.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.library.Constants;

@RunWith(RobolectricTestRunner.class)
public class WidgetRemoveTest {

	@Test
	public void deletingAWidgetDropsItFromTheSavedSettings() throws Exception {
		TestPhone.prepareStorage();
		ComponentName provider = WidgetHost.provider("AppWidget4X2");
		int kept = WidgetHost.place(provider, 180, 220);
		int removed = WidgetHost.place(provider, 180, 220);
		WidgetHost.runStartedServices();
		HashMap<Integer, Integer> widgets = new HashMap<>();
		widgets.put(kept, 0);
		widgets.put(removed, 0);
		// Both ids map to 0 in the saved widget map, which the next line checks under
		// dicWidgetIdToNum.
		ControllerHandleUserSettings.getInstance(TestPhone.context(), null).save(null, kept, widgets, 0, 0, 0, "",
				new ArrayList<>(Arrays.asList(Constants.strUserInLocation)), false, true);
		assertEquals("{\"" + kept + "\":0,\"" + removed + "\":0}", savedWidgets());

		// The deleted id goes in the singular EXTRA_APPWIDGET_ID extra.
		WidgetHost.deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
		// The file is polled, since the rewrite may land after deliver returns.
		assertTrue(TestPhone.await(() -> ("{\"" + kept + "\":0}").equals(savedWidgets())));
	}

	private static String savedWidgets() {
		// Throws NullPointerException when the file or the key is absent.
		return WidgetHost.dataFile(Constants.fileDefaultSettings).optJSONObject("dicWidgetIdToNum").toString();
	}
}
