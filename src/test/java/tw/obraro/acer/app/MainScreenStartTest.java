/*
 * Launches the app the way a home screen would and checks the first screen before any weather is
 * loaded. It resolves the package's single launcher activity by intent and builds that activity by
 * class name. The expected screen shows today's weekday, an empty city and temperature, and the
 * bare update-time label. Storage is prepared first so the activity starts from a known state.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import tw.obraro.acer.TestPhone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

	@Test
	public void launcherOpensMainScreenWithTodayAndDefaults() throws Exception {
		TestPhone.prepareStorage();
		Context context = TestPhone.context();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		// Exactly one launcher entry must exist in the package.
		assertEquals(1, found.size());
		String name = found.get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher.setClassName(context, name)).setup().get();

		String[] weekdays = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting one indexes the array; Monday is 2
		// and gives "Monday".
		assertEquals(weekdays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(activity, R.id.textView_day));
		assertEquals("", text(activity, R.id.textView_city));
		assertEquals("", text(activity, R.id.textView_temperatrue_2));
		// The label carries no time yet, because nothing has loaded.
		assertEquals(context.getString(R.string._updatetime), text(activity, R.id.textView_updateTime));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
