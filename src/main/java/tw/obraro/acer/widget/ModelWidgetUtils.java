/*
 * Refreshes one weather widget on a background thread. Every call shares one update intent, built
 * once, that requests alarm, time, transparency and weather updates together.
 */
package tw.obraro.acer.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.library.Constants;

public class ModelWidgetUtils {

	private static Intent intent = null;

	static {
		// This Intent is built once when the class loads, and the same instance is passed to every
		// update.
		intent = new Intent(Constants.actionUpdateWidget);
		intent.putExtra(Constants.actionAlarmChanged, true);
		intent.putExtra(Constants.actionUpdateTime, true);
		intent.putExtra(Constants.actionUpdateBackgroundTransparent, true);
		intent.putExtra(Constants.actionUpdateWeather, true);
	}

	public static void updateWeatherWidget(
			final AppWidgetManager appWidgetManager,
			final Context context, final int appWidgetId) {
		// Each call starts its own thread and returns before the update finishes, so several
		// updates can run at once.
		Thread threadUpdate = new Thread(new Runnable() {
			@Override
			public void run() {
				ControllerUpdateWidget.updateWeatherWidget(
						appWidgetManager, context, intent, appWidgetId);
			}
		});
		threadUpdate.start();
	}

}
