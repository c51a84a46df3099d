/*
 * Manual run that launches whatever activity the package declares for the launcher. It feeds that
 * activity location fixes at the chosen coordinates until the city text fills, then prints the
 * main screen's fields and saves a PNG of the drawn window. A widget system property also places
 * that widget through WidgetHost and saves its picture.
 */
package tw.obraro.acer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import tw.obraro.acer.widget.WidgetHost;

/**
 * Starts the app in its host, Robolectric, as a phone would, and shows what its main screen draws.
 * Not part of the suite; run it with
 * {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dlat=.. -Dlon=..] [-Dwidget=4x3]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = tw.obraro.acer.widget.NamedBitmaps.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Default position: Taipei, one of the stand-in's cities.
		double latitude = Double.parseDouble(System.getProperty("lat", "25.03"));
		double longitude = Double.parseDouble(System.getProperty("lon", "121.56"));
		// Must come before the launch, so that storage, Wi-Fi, network location and the weather
		// service are ready when the activity starts.
		TestPhone.online();

		Context context = TestPhone.context();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Resolving the launcher intent through the package manager starts the activity the
		// manifest declares instead of a fixed class.
		ResolveInfo found = context.getPackageManager().resolveActivity(launcher, 0);
		String name = found.activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				launcher.setClassName(context, name)).setup().get();

		// The phone answers the app's location request with a fix; loads post back to the main looper.
		long end = System.currentTimeMillis() + 15000;
		while (text(activity, R.id.textView_city).isEmpty()) {
			if (System.currentTimeMillis() > end) {
				fail("The main screen never filled");
			}
			// A fix is sent every round, so a listener registered after an earlier round still
			// receives one. The idle call then runs whatever the loads have posted.
			TestPhone.networkFix(latitude, longitude);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		System.out.println("City:        " + text(activity, R.id.textView_city));
		System.out.println("Temperature: " + text(activity, R.id.textView_temperatrue_2) + text(activity, R.id.textView_temperatrue_3));
		System.out.println("High / low:  " + text(activity, R.id.textView_temperatrue_high_2) + text(activity, R.id.textView_temperatrue_high_3)
				+ " / " + text(activity, R.id.textView_temperatrue_low_2) + text(activity, R.id.textView_temperatrue_low_3));
		System.out.println("Weekday:     " + text(activity, R.id.textView_day));
		System.out.println("UV:          " + text(activity, R.id.textView_ultraviolet));
		System.out.println("Humidity:    " + text(activity, R.id.textView_humidity));
		// The wind text spans lines; replacing the newlines keeps it on one printed line.
		System.out.println("Wind:        " + text(activity, R.id.textView_wind).replace("\n", ", "));
		// Each pair holds a forecast day's label view and its range view, for days two to five.
		int[][] days = {{R.id.textView_forecastDay2, R.id.textView_forecastDay2_range}, {R.id.textView_forecastDay3, R.id.textView_forecastDay3_range},
				{R.id.textView_forecastDay4, R.id.textView_forecastDay4_range}, {R.id.textView_forecastDay5, R.id.textView_forecastDay5_range}};
		for (int[] day : days) {
			System.out.println("Forecast:    " + text(activity, day[0]) + " " + text(activity, day[1]));
		}
		System.out.println("Updated:     " + text(activity, R.id.textView_updateTime));
		System.out.println("Dots:        " + ((ViewGroup) activity.findViewById(R.id.linearLayout_indicator)).getChildCount());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; 360dp at xhdpi's density of 2 gives a
		// width of 720 px. NATIVE graphics mode makes draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path puts the file under target in the working directory. PNG is lossless,
		// so the quality of 100 has no effect.
		File png = new File("target/app-start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:      " + png.getAbsolutePath());

		// With -Dwidget=4x3 (or 4x1, 4x2, 4x2_2, 5x1, 5x2, 5x2_2, 5x3, lock4x1, lock4x2) a widget is placed too.
		String size = System.getProperty("widget");
		if (size != null) {
			File widgetPng = new File("target/widget-" + size + ".png");
			// Whatever placeWidget returns is printed as it is.
			System.out.println(WidgetHost.placeWidget(size, widgetPng));
			System.out.println("Widget:      " + widgetPng.getAbsolutePath());
		}
	}

	/**
	 * The cast fails if the id names a view that is not a TextView, and the call throws if the
	 * layout lacks the id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
