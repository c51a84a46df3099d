/*
 * Robolectric shadow of ModelBitmapFactory. It runs the real getBitmap unchanged and records the
 * resource entry name of each bitmap returned. name() later looks up the bitmap an ImageView
 * shows, so tests can tell which drawable is on screen.
 */
package tw.obraro.acer.widget;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import tw.obraro.acer.library.ModelBitmapFactory;

/** Notes the drawable name of each bitmap the app decodes, as the placeholder images all look alike. */
@Implements(ModelBitmapFactory.class)
public class NamedBitmaps {
	/**
	 * Keyed by bitmap identity, not equals, so two bitmaps with equal content keep their own
	 * names. The map is synchronized so decodes on other threads can record too.
	 */
	private static final Map<Bitmap, String> NAMES = Collections.synchronizedMap(new IdentityHashMap<Bitmap, String>());

	@RealObject
	private ModelBitmapFactory real;

	@Implementation
	public Bitmap getBitmap(int intResourceId, int intSampleSize, boolean isMutable) {
		// The reflector's @Direct call runs the real method body; a plain call would come back
		// into this shadow.
		Bitmap bitmap = reflector(Real.class, real).getBitmap(intResourceId, intSampleSize, isMutable);
		// A null result is not recorded.
		if (bitmap != null) {
			NAMES.put(bitmap, RuntimeEnvironment.getApplication().getResources().getResourceEntryName(intResourceId));
		}
		return bitmap;
	}

	/** The drawable name the image view shows, or null for none. */
	public static String name(View view) {
		ImageView image = (ImageView) view;
		// Only a BitmapDrawable carries a bitmap to look up; any other drawable, or none, gives
		// null. The view must be an ImageView or the cast throws.
		return image.getDrawable() instanceof BitmapDrawable ? NAMES.get(((BitmapDrawable) image.getDrawable()).getBitmap()) : null;
	}

	/**
	 * Reflector interface that exposes the real, unshadowed getBitmap.
	 */
	@ForType(ModelBitmapFactory.class)
	interface Real {
		@Direct
		Bitmap getBitmap(int intResourceId, int intSampleSize, boolean isMutable);
	}
}
