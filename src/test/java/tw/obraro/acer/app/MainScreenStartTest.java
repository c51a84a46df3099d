package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {

	@Test
	public void launcherOpensMainScreenWithDefaults() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		launcher.setClassName(context, found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		TextView day = activity.findViewById(R.id.textView_day);
		System.out.println("day=" + day.getText() + " city=" + ((TextView) activity.findViewById(R.id.textView_city)).getText()
				+ " temp=" + ((TextView) activity.findViewById(R.id.textView_temperatrue_2)).getText()
				+ " upd=" + ((TextView) activity.findViewById(R.id.textView_updateTime)).getText());
	}
}
