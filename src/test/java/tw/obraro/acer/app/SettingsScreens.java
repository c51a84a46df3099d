/*
 * Helpers that drive the settings screen in a Robolectric test the way a user would. They build
 * the intent the widget's settings button launches, open the activity, tap tabs and rows, hand
 * back an add-city result and answer single-choice dialogs. Almost every action ends by idling the
 * main looper, so that posted UI work has run before the caller reads any view. Row helpers read
 * the ListView's child views, so they see only rows that are laid out. Counts and the radio check
 * go through the adapter and those children.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import tw.com.galdador.weatherwidget.tools.ModelIntentButton;
import tw.obraro.acer.TestPhone;
import tw.obraro.acer.library.Constants;

/** Steps through the settings and add-city screens as a person would. */
final class SettingsScreens {

	/**
	 * Only static helpers; never instantiated.
	 */
	private SettingsScreens() {
	}

	/** The intent a tap on the widget's settings button starts. */
	static Intent widgetSettingsButton(int widgetId) {
		// Builds the 4x2 widget layout and lets ModelIntentButton attach its click intents to it.
		// It then inflates the layout into a throwaway FrameLayout so the settings button can be
		// clicked like a real view.
		RemoteViews remoteViews = new RemoteViews(TestPhone.context().getPackageName(), R.layout.widget4x2);
		new ModelIntentButton().packWidgetButtonWithIntent(TestPhone.context(), remoteViews, widgetId, R.layout.widget4x2);
		remoteViews.apply(TestPhone.context(), new FrameLayout(TestPhone.context())).findViewById(R.id.button_widgetOpenSettings).performClick();
		// The click starts an activity through the application context, so the intent is read from
		// the application shadow's queue rather than from an activity's queue.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clears the queue so a later read in the same test does not return this intent a second
		// time.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return started;
	}

	static ViewWeatherSettings open(Intent intent) {
		// setup() runs create, start, resume and make-visible. The idle that follows lets posted
		// work such as filling the city list finish before the caller looks at it.
		ViewWeatherSettings settings = Robolectric.buildActivity(ViewWeatherSettings.class, intent).setup().get();
		idle();
		return settings;
	}

	static void idle() {
		// Runs every task already queued on the paused main looper, including tasks posted while
		// it runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// The message names the condition, so a timeout reports which wait failed.
		assertTrue(what, TestPhone.await(condition));
	}

	/** The indicator of tab "OneTab" (city list) or "TwoTab" (configuration). */
	static View tab(TabActivity activity, String tag) {
		// Looks up the TabSpec by its tag and returns its indicator view. The add-city button
		// lives inside the "OneTab" indicator, not in the tab content.
		return shadowOf(shadowOf(activity.getTabHost()).getSpecByTag(tag)).getIndicatorAsView();
	}

	static void addCity(ViewWeatherSettings settings) {
		// Searches the tab indicator rather than the activity, because that is where the button
		// is.
		tab(settings, "OneTab").findViewById(R.id.button_addCity).performClick();
		idle();
	}

	static ListView cityList(Activity settings) {
		// The id names the list control used for the city rows.
		return settings.findViewById(R.id.listView_dragList);
	}

	static View row(Activity settings, int position) {
		// getChildAt counts from the first visible row and returns null past the last laid-out
		// child, so this is a screen position, not an adapter position.
		return cityList(settings).getChildAt(position);
	}

	static int rows(Activity settings) {
		// Reads the adapter, so it can exceed the number of child views when rows are off screen.
		return cityList(settings).getAdapter().getCount();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Name, time and date as a row shows them, e.g. "Taipei PM03:07 12/16". */
	static String rowText(Activity settings, int position) {
		View row = row(settings, position);
		return text(row, R.id.textView_sortLocationName) + " " + text(row, R.id.textView_sortLocationTime) + " " + text(row, R.id.textView_sortLocationDate);
	}

	/**
	 * Returns the index of the single checked radio, or -1 when none is checked. With radios off,
	 * on, off it returns 1. A second checked radio fails the assertion.
	 */
	static int checkedRow(Activity settings) {
		int checked = -1;
		for (int i = 0; i < rows(settings); i++) {
			if (((CompoundButton) row(settings, i).findViewById(R.id.radio_selectedLocation)).isChecked()) {
				assertTrue("one radio checked", checked == -1);
				checked = i;
			}
		}
		return checked;
	}

	/** Asserts a row's text is the name with the time and date now (or a minute ago) in that zone. */
	static void assertRow(Activity settings, int position, String name, TimeZone zone, boolean hours24) {
		// "aa" puts the AM/PM marker before the hour, and Locale.ROOT keeps it as "AM"/"PM",
		// giving e.g. "PM03:07 12/16". The 24-hour form gives "15:07 12/16".
		SimpleDateFormat format = new SimpleDateFormat(hours24 ? "HH:mm MM/dd" : "aahh:mm MM/dd", Locale.ROOT);
		format.setTimeZone(zone);
		String actual = rowText(settings, position);
		long now = System.currentTimeMillis();
		// Accepting the previous minute too covers a clock tick between drawing the row and
		// reading the time. At 15:07:00.2, a row drawn at 15:06:59 still passes.
		assertTrue(actual, actual.equals(name + " " + format.format(now)) || actual.equals(name + " " + format.format(now - 60000)));
	}

	/** The result the add-city screen returns for a chosen city. */
	static Intent cityResult(String id, String name, String gmt) {
		// Three-key map stored as one extra under Constants.strBundleSelectedCityName.
		HashMap<String, String> city = new HashMap<String, String>();
		city.put("strWeatherLocationId", id);
		city.put("strWeatherLocationName", name);
		city.put("strWeatherLocationGmt", gmt);
		return new Intent().putExtra(Constants.strBundleSelectedCityName, city);
	}

	static void receiveCity(ViewWeatherSettings settings, Intent addCity, String id, String name, String gmt) {
		// receiveResult matches addCity against the intents the activity started for result and
		// delivers RESULT_OK with the city map to onActivityResult. addCity must be one of those
		// intents.
		shadowOf(settings).receiveResult(addCity, Activity.RESULT_OK, cityResult(id, name, gmt));
		idle();
	}

	/** Picks an item of the latest single-choice dialog and confirms it. */
	static void choose(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Selects the item as a tap on the list would. The positive button then confirms the
		// choice and closes the dialog.
		shadowOf(dialog.getListView()).performItemClick(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The drawable a view's background was made from. */
	static int image(View view) {
		// Returns the resource id the shadow recorded when the background drawable was created.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
