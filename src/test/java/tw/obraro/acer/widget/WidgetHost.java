package tw.obraro.acer.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the home screen's part for the app's widgets: lists the providers the manifest declares,
 * binds widgets with size options and sends them APPWIDGET_UPDATE, and runs the services the app
 * starts, once each as Android would, delivering every later start to the running one.
 */
public final class WidgetHost {
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
	private static Application servicesApp;
	private static int nextId = 100;
	private static int startId = 1;

	private WidgetHost() {
	}

	public static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The receivers of the app that take APPWIDGET_UPDATE, as a home screen finds them. */
	public static List<ComponentName> providers() {
		Application app = RuntimeEnvironment.getApplication();
		List<ComponentName> providers = new ArrayList<>();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
			providers.add(new ComponentName(app, info.activityInfo.name));
		}
		return providers;
	}

	public static ComponentName provider(String simpleName) {
		return new ComponentName(RuntimeEnvironment.getApplication(), "tw.obraro.acer.widget." + simpleName);
	}

	/** Binds a new widget of the provider with these heights (dp) and sends it APPWIDGET_UPDATE. */
	public static int place(ComponentName provider, int minHeight, int maxHeight) {
		int id = bind(provider, minHeight, maxHeight);
		deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle();
		return id;
	}

	/** Binds a new widget of the provider with these heights (dp), not yet drawn. */
	public static int bind(ComponentName provider, int minHeight, int maxHeight) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		shadowOf(manager()).addInstalledProvider(info);
		int id = nextId++;
		shadowOf(manager()).bindAppWidgetId(id, provider);
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
		manager().updateAppWidgetOptions(id, options);
		return id;
	}

	/** Delivers a broadcast to the provider alone, as Android does to a manifest receiver: a new instance each time. */
	public static void deliver(ComponentName provider, Intent intent) {
		try {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(provider.getClassName()).getDeclaredConstructor().newInstance();
			receiver.onReceive(RuntimeEnvironment.getApplication(), intent.setComponent(provider));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sends a broadcast to the manifest's receivers that the package manager finds for it (Robolectric's own
	 * delivery drops their data schemes).
	 */
	public static void broadcastToManifest(Intent intent) {
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			deliver(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), new Intent(intent));
		}
		idle();
	}

	/** Runs every service start the app asked for; returns the intents. */
	public static List<Intent> runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesApp != app) {
			SERVICES.clear();
			servicesApp = app;
		}
		List<Intent> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent);
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = SERVICES.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				SERVICES.put(name, controller);
			}
			controller.get().onStartCommand(intent, 0, startId++);
			idle();
		}
		return started;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper and waits (5 s at most) until the condition holds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static View view(int widgetId) {
		return shadowOf(manager()).getViewFor(widgetId);
	}

	/** The text of a widget's text view, or null when the widget or the view is not there. */
	public static String text(int widgetId, int viewId) {
		View view = view(widgetId);
		View text = view == null ? null : view.findViewById(viewId);
		return text instanceof TextView ? ((TextView) text).getText().toString() : null;
	}

	/** Where the app keeps a file it saves for its widgets. */
	public static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + name + ".data");
	}

	/** A file the app saved for its widgets, or null when there is none. */
	public static JSONObject dataFile(String name) {
		try {
			File file = file(name);
			return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/** The drawable name a widget's image view shows (see NamedBitmaps). */
	public static String image(int widgetId, int viewId) {
		return NamedBitmaps.name(view(widgetId).findViewById(viewId));
	}

	/** The clock a widget shows, read from its digit and AM/PM images, e.g. "0936pm". */
	public static String clock(int widgetId) {
		String clock = "";
		for (int id : new int[] { R.id.img_time_1, R.id.img_time_2, R.id.img_time_3, R.id.img_time_4, R.id.img_time_ampm }) {
			String name = image(widgetId, id);
			clock += name == null ? "" : name.substring(name.lastIndexOf('_') + 1);
		}
		return clock;
	}

	/** The temperature a widget shows, from its text or its digit images, e.g. "-12°C"; "" for none. */
	public static String temperature(int widgetId) {
		View view = view(widgetId);
		if (view == null) {
			return null;
		}
		if (view.findViewById(R.id.txt_tempeature) != null) {
			return text(widgetId, R.id.txt_tempeature);
		}
		int[] slots = {};
		if (view.findViewById(R.id.layout_tempeature_5).getVisibility() == View.VISIBLE) {
			slots = new int[] { R.id.img_tempeature5_1, R.id.img_tempeature5_2, R.id.img_tempeature5_3, R.id.img_tempeature5_scale };
		} else if (view.findViewById(R.id.layout_tempeature_4).getVisibility() == View.VISIBLE) {
			slots = new int[] { R.id.img_tempeature4_1, R.id.img_tempeature4_2, R.id.img_tempeature4_scale };
		}
		String shown = "";
		for (int i = 0; i < slots.length; i++) {
			if (view.findViewById(slots[i]).getVisibility() == View.VISIBLE) {
				String name = String.valueOf(image(widgetId, slots[i]));
				name = name.substring(name.lastIndexOf('_') + 1);
				shown += i == slots.length - 1 ? "\u00B0" + name.toUpperCase() : "minus".equals(name) ? "-" : name;
			}
		}
		return shown;
	}
}
