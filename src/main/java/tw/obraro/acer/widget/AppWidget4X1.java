/*
 * Widget provider that starts the settings and widget-update services and redraws each listed
 * widget on update. On deletion it lowers the saved widget count for ids found in the settings' id
 * map and broadcasts every removed id.
 */
package tw.obraro.acer.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.library.Constants;

/**
 * The home-screen and lock-screen widget providers. The other nine providers extend this one and
 * differ only in their name, which ControllerUpdateWidget uses to choose the layout.
 */
public class AppWidget4X1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, ControllerHandleUserSettings.class));
		// startService only queues both services, so the per-widget redraws below run without
		// waiting for them.
		context.startService(new Intent(context, ControllerUpdateWidget.class));
		for (int appWidgetId : appWidgetIds) {
			ModelWidgetUtils.updateWeatherWidget(appWidgetManager, context, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Loads the settings when the settings service has not started in this process.
		ControllerHandleUserSettings.getInstance(context, null);
		for (int appWidgetId : appWidgetIds) {
			// Only a widget saved with Done was counted; a backed-out or refused placement was not.
			if (ControllerHandleUserSettings.getDicWidgetIdToNum().containsKey(appWidgetId)) {
				// Math.max keeps the stored count at zero or above, so a count already at 0 stays
				// 0 instead of becoming -1.
				ViewWidgetConfigure.saveWidgetNumPref(context, Math.max(0, ViewWidgetConfigure.loadWidgetNumPref(context) - 1));
			}
			// The removal broadcast goes out for every deleted id, counted or not.
			Intent intent = new Intent(Constants.actionRemoveWidgetId);
			intent.putExtra("appWidgetId", appWidgetId);
			context.sendBroadcast(intent);
		}
	}
}
