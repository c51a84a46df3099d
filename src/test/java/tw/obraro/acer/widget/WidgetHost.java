/*
 * Stands in for a home screen under Robolectric. It binds widget ids to provider components
 * through the shadow AppWidgetManager, delivers broadcasts to freshly built receivers, and runs
 * the services the app asked to start through ServiceControllers that are created once and then
 * reused. Once a widget is drawn, the helpers read back what it shows: texts, image names through
 * NamedBitmaps, the clock digits and the temperature slots. The service map, the next widget id
 * and the start id are static, so they outlive a single test; the map is cleared whenever
 * Robolectric supplies a new Application. Calls that post work to the main looper end with idle(),
 * so that work has run before the caller looks at views.
 */
package tw.obraro.acer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.app.ViewWeatherSettings;

/** Plays the home screen's part for the app's widgets, and runs the services the app starts as Android would. */
public final class WidgetHost {
	/**
	 * Controllers keyed by service class name, so a later start of the same service reaches the
	 * same instance through onStartCommand instead of creating a second one.
	 */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
	/**
	 * The Application that SERVICES belongs to; when a test brings a new application, the map is
	 * cleared so controllers from an earlier test are not reused.
	 */
	private static Application servicesApp;
	/**
	 * Widget ids handed out by bind start at 100 and only increase, so ids never repeat within one
	 * JVM, even across tests.
	 */
	private static int nextId = 100;
	/**
	 * Passed as the startId of each onStartCommand and then incremented, so every start gets a
	 * distinct id.
	 */
	private static int startId = 1;

	private WidgetHost() {
	}

	public static AppWidgetManager manager() {
		// Fetched on every call because the application changes from test to test.
		return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The app's receivers that take APPWIDGET_UPDATE, as a home screen finds them. */
	public static List<ComponentName> providers() {
		Application app = RuntimeEnvironment.getApplication();
		List<ComponentName> providers = new ArrayList<>();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// The query is limited to the app's own package, and each match becomes a ComponentName in
		// that package.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
			providers.add(new ComponentName(app, info.activityInfo.name));
		}
		return providers;
	}

	public static ComponentName provider(String simpleName) {
		// Widget providers live in this package, so "AppWidget4X2" becomes the full class name;
		// nothing checks that the class exists.
		return new ComponentName(RuntimeEnvironment.getApplication(), "tw.obraro.acer.widget." + simpleName);
	}

	/** Binds a new widget of the provider with these heights (dp) and sends it APPWIDGET_UPDATE. */
	public static int place(ComponentName provider, int minHeight, int maxHeight) {
		int id = bind(provider, minHeight, maxHeight);
		// The update carries the single new id in EXTRA_APPWIDGET_IDS, the form the extra takes
		// for a new widget.
		deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Runs whatever the provider posted to the main looper before the id is returned.
		idle();
		return id;
	}

	/** Binds a new widget of the provider with these heights (dp), not yet drawn. */
	public static int bind(ComponentName provider, int minHeight, int maxHeight) {
		// The provider is registered as installed with the shadow manager before an id is bound to
		// it; the info carries only the component.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		shadowOf(manager()).addInstalledProvider(info);
		int id = nextId++;
		shadowOf(manager()).bindAppWidgetId(id, provider);
		// Only the heights are set, not the widths, because the provider's layout choice depends
		// on the height options (see WidgetRulesTest).
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
		manager().updateAppWidgetOptions(id, options);
		return id;
	}

	/** Delivers a broadcast to that receiver alone, as Android does: a new instance each time. */
	public static void deliver(ComponentName provider, Intent intent) {
		try {
			// The receiver is built by reflection from its no-argument constructor, so nothing
			// survives between deliveries; the intent is pinned to the component, as an explicit
			// broadcast would be.
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(provider.getClassName()).getDeclaredConstructor().newInstance();
			receiver.onReceive(RuntimeEnvironment.getApplication(), intent.setComponent(provider));
		} catch (ReflectiveOperationException e) {
			// A class that cannot be found or built fails the test, instead of surfacing as a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** Sends a broadcast to the receivers the package manager finds (Robolectric's delivery ignores data schemes). */
	public static void broadcastToManifest(Intent intent) {
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Each receiver gets its own copy, because deliver sets the component on the intent it
			// receives; sharing one intent would carry the first component into later deliveries.
			deliver(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), new Intent(intent));
		}
		// Idles once, after all receivers have run.
		idle();
	}

	/** Runs the service starts the app asked for, creating each service once; returns their intents. */
	public static List<Intent> runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesApp != app) {
			SERVICES.clear();
			servicesApp = app;
		}
		List<Intent> started = new ArrayList<>();
		// Reads the shadow application's queue of started services one entry at a time; a start
		// requested while another service handles its own is queued and picked up by this same
		// loop.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			started.add(intent);
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = SERVICES.get(name);
			if (controller == null) {
				// buildService with the first intent, followed by create(), runs onCreate just
				// once; the controller is kept for later starts.
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				SERVICES.put(name, controller);
			}
			// onStartCommand is called on the instance directly, with flags 0, so onCreate never
			// runs again.
			controller.get().onStartCommand(intent, 0, startId++);
			// Lets work posted by the service finish, and any service starts it makes reach the
			// queue, before the queue is read again.
			idle();
		}
		return started;
	}

	public static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View view(int widgetId) {
		// Null until the provider has pushed views for this id.
		return shadowOf(manager()).getViewFor(widgetId);
	}

	/** The text of a widget's text view, or null when there is none. */
	public static String text(int widgetId, int viewId) {
		View view = view(widgetId);
		// Null whether the widget is undrawn, the id is absent or the view is not a TextView.
		View text = view == null ? null : view.findViewById(viewId);
		return text instanceof TextView ? ((TextView) text).getText().toString() : null;
	}

	/** Where the app keeps a file it saves for its widgets. */
	public static File file(String name) {
		// WidgetRulesTest writes to these same paths to feed the widget service its input files.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/" + name + ".data");
	}

	/** A file the app saved for its widgets, or null. */
	public static JSONObject dataFile(String name) {
		try {
			return new JSONObject(Files.readString(file(name).toPath()));
		} catch (Exception e) {
			// A missing file and unparseable JSON both give null, so callers that poll for a file
			// can treat either case as not ready yet.
			return null;
		}
	}

	/** The drawable name a widget's image view shows. */
	public static String image(int widgetId, int viewId) {
		// The widget must already be drawn, or view() returns null and this throws
		// NullPointerException.
		return NamedBitmaps.name(view(widgetId).findViewById(viewId));
	}

	/** Asserts the widget's clock shows the zone's time now (or a minute ago) in the pattern; returns that time. */
	public static ZonedDateTime assertClock(int widgetId, ZoneOffset zone, String pattern) {
		ZonedDateTime time = ZonedDateTime.now(zone);
		DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
		// If the first reading straddles a minute change, a minute earlier is tried: at 09:37:00
		// with a widget drawn at 09:36, the second try expects "0936am". Lowercasing matches the
		// "am"/"pm" image suffixes.
		if (!format.format(time).toLowerCase().equals(clock(widgetId))) {
			time = time.minusMinutes(1);
		}
		assertEquals(format.format(time).toLowerCase(), clock(widgetId));
		return time;
	}

	public static int id(String name) {
		// Gives 0 when no id has that entry name; it serves ids built from a day number, such as
		// "txt_weekday_3".
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The clock a widget shows, read from its digit and AM/PM images, e.g. "0936pm". */
	public static String clock(int widgetId) {
		String clock = "";
		for (int id : new int[] { R.id.img_time_1, R.id.img_time_2, R.id.img_time_3, R.id.img_time_4, R.id.img_time_ampm }) {
			String name = image(widgetId, id);
			// The part of an image name after its last underscore is its value, so
			// "number_100x200_9" gives "9"; an image without a name adds nothing, which is why a
			// 24-hour clock has no am/pm part.
			clock += name == null ? "" : name.substring(name.lastIndexOf('_') + 1);
		}
		return clock;
	}

	/** The temperature a widget shows as text or digit images, e.g. "-12°C". */
	public static String temperature(int widgetId) {
		View view = view(widgetId);
		if (view == null) {
			return null;
		}
		// A layout with a temperature text view shows the value as text; the others draw it with
		// digit images.
		if (view.findViewById(R.id.txt_tempeature) != null) {
			return text(widgetId, R.id.txt_tempeature);
		}
		// When neither digit row is visible, slots stays empty and the result is "", as it is
		// without data.
		int[] slots = {};
		// The row with three digit slots is checked before the one with two; the last slot of each
		// row holds the scale.
		if (view.findViewById(R.id.layout_tempeature_5).getVisibility() == View.VISIBLE) {
			slots = new int[] { R.id.img_tempeature5_1, R.id.img_tempeature5_2, R.id.img_tempeature5_3, R.id.img_tempeature5_scale };
		} else if (view.findViewById(R.id.layout_tempeature_4).getVisibility() == View.VISIBLE) {
			slots = new int[] { R.id.img_tempeature4_1, R.id.img_tempeature4_2, R.id.img_tempeature4_scale };
		}
		String shown = "";
		for (int i = 0; i < slots.length; i++) {
			// Only visible slots count, so hidden leading slots drop out. The last slot gives the
			// degree sign and the scale letter in upper case, and a "minus" image gives "-": the
			// images minus, 1, 2 and c read back as "-12°C".
			if (view.findViewById(slots[i]).getVisibility() == View.VISIBLE) {
				String name = String.valueOf(image(widgetId, slots[i]));
				name = name.substring(name.lastIndexOf('_') + 1);
				shown += i == slots.length - 1 ? "\u00B0" + name.toUpperCase() : "minus".equals(name) ? "-" : name;
			}
		}
		return shown;
	}
	/** Runs the widget's configure screen, which opens the settings; they end with Done or Back. Returns the configure screen. */
	public static Activity configure(int id, boolean done) {
		// setup() takes the configure activity through create, start and resume, with the widget
		// id as the home screen would pass it.
		Activity placing = Robolectric.buildActivity(ViewWidgetConfigure.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// The configure screen must have started the settings for a result.
		Intent intent = shadowOf(placing).getNextStartedActivityForResult().intent;
		assertEquals(ViewWeatherSettings.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, intent.getAction());
		assertEquals(id, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The settings screen is built from the very intent the configure screen sent, so it sees
		// the same action and widget id.
		ViewWeatherSettings settings = Robolectric.buildActivity(ViewWeatherSettings.class, intent).setup().get();
		if (done) {
			settings.findViewById(R.id.button_doneCity).performClick();
		} else {
			// Back goes straight to the activity's onKeyDown rather than through key dispatch.
			settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// Both Done and Back must finish the settings screen.
		assertTrue(settings.isFinishing());
		// The settings screen's result code and intent are handed to the configure screen's
		// onActivityResult by hand, because the two activities were built separately.
		shadowOf(placing).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		return placing;
	}

	/**
	 * Places a widget (4x1, 4x2, 4x2_2, 4x3, 5x1, 5x2, 5x2_2, 5x3, lock4x1, lock4x2) as a person would, with its
	 * configure screen and the settings' Done; once drawn saves its PNG (NATIVE graphics) and returns what it shows.
	 */
	public static String placeWidget(String size, File png) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String cells = size.replace("lock", "");
		// For "lock4x2" the cells are "4x2"; the third character counts rows at 110 dp each, so
		// 4x3 gives 330 and 4x2_2 gives 220.
		int height = 110 * (cells.charAt(2) - '0');
		// The cells are upper-cased into the class name, so "4x2_2" becomes AppWidget4X2_2, with
		// "Lock" added for lock sizes; a lock widget's minimum height equals its maximum, while
		// the others get 80 dp.
		int id = place(provider("AppWidget" + (size.startsWith("lock") ? "Lock" : "") + cells.toUpperCase()), size.startsWith("lock") ? height : 80, height);
		// Runs the service starts the first update requested before the configure screen opens.
		runStartedServices();
		configure(id, true);
		// A view with its day weather image set is taken as the sign that the weather has been
		// drawn.
		if (!TestPhone.await(() -> view(id) != null && ((ImageView) view(id).findViewById(R.id.img_weather_day)).getDrawable() != null)) {
			throw new IllegalStateException("widget " + size + " was not drawn");
		}
		// A short sleep and another idle give late updates time to arrive before the view is
		// measured.
		Thread.sleep(300);
		idle();
		View view = view(id);
		float density = app.getResources().getDisplayMetrics().density;
		// 80 dp per column and the rows' height in dp, both converted to pixels by the density: a
		// 5x2 widget at density 2 measures 800 by 440 px.
		int width = (int) (density * 80 * (cells.charAt(0) - '0'));
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (density * height), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		String shown = shows(view);
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Names the layout resource the widget inflated, followed by each visible value that
		// shows() found.
		return "widget " + size + " (" + app.getResources().getResourceEntryName(view.getSourceLayoutResId()) + "):" + shown;
	}

	/** Every visible text and named image, as id=value; centers single-line texts as a window's first frame does. */
	private static String shows(View view) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String shown = "";
		if (view instanceof ViewGroup) {
			// Children are listed depth first, in child order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown += shows(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getId() != View.NO_ID && (view instanceof TextView && ((TextView) view).length() > 0 || view instanceof ImageView && NamedBitmaps.name(view) != null)) {
			// The id's resource entry name labels the value, as in " txt_cityname=Town".
			String name = view.getResources().getResourceEntryName(view.getId());
			if (view instanceof TextView) {
				((TextView) view).onPreDraw();
			}
			shown = " " + name + "=" + (view instanceof TextView ? ((TextView) view).getText() : NamedBitmaps.name(view));
		}
		return shown;
	}
}
