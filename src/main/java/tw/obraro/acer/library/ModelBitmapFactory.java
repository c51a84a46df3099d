/*
 * Decodes images from the app's raw resources using shared options. It can set the result into an
 * ImageView of the hosting activity, return it as a Bitmap, or wrap it in a Drawable, and it can
 * also resolve resource ids by name. Each stream-based method opens the resource, decodes it with
 * getBitmapOptions, logs and swallows any exception, and closes the stream in finally. On failure
 * the Bitmap and Drawable methods return null. The constructor's context supplies both the
 * resources and the package name.
 */
package tw.obraro.acer.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ModelBitmapFactory {
	private Context context = null;
	private Activity activity = null;
	private String myPackageName;

	public ModelBitmapFactory(Context context) {
		this.context = context;
		// Left null for a non-Activity context such as a service. setBackgroundBitmap looks up its
		// view through this field, so it needs an Activity context.
		this.activity = (context instanceof Activity) ? (Activity) context : null;
		myPackageName = context.getApplicationContext().getPackageName();

	}

	/**
	 * The view is found by id in the activity's current layout, so the layout must already be set
	 * before this call.
	 */
	public void setBackgroundBitmap(int intViewId, int intResourceId, int intSampleSize, boolean isMutable) {
		ImageView imageBack = (ImageView) this.activity.findViewById(intViewId);
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().openRawResource(intResourceId);
            imageBack.setImageBitmap(BitmapFactory.decodeStream(inputStream, null, getBitmapOptions(intSampleSize,isMutable)));
		} catch (Exception e) {
			Log.d("waetherapp", "13:" + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d("waetherapp", "14:" + e.toString());
				}
			}
		}
	}
	
	/**
	 * inMutable needs API 11. inSampleSize follows BitmapFactory: 2 halves width and height,
	 * giving a quarter of the pixels, while 1 or less decodes at full size.
	 */
	@TargetApi(11)
    private BitmapFactory.Options getBitmapOptions(int intSampleSize,boolean isMutable){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;        
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inMutable = isMutable;
        opt.inSampleSize = intSampleSize;
        return opt;
    }

	public Bitmap getBitmap(int intResourceId, int intSampleSize, boolean isMutable) {
		Bitmap b = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().openRawResource(intResourceId);
			b = BitmapFactory.decodeStream(inputStream, null,  getBitmapOptions(intSampleSize,isMutable));
		} catch (Exception e) {
			Log.d("waetherapp", "15:" + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d("waetherapp", "16:" + e.toString());
				}
			}
		}
		// Null when opening or decoding failed.
		return b;
	}

	/**
	 * Decodes at full size with default options, then copies the result into a mutable ARGB_8888
	 * bitmap that can be drawn on. Unlike the other loaders, this method catches no exceptions.
	 */
	public Bitmap getBitmapCopy(int intResourceId) {
		return BitmapFactory.decodeResource(context.getResources(), intResourceId).copy(Bitmap.Config.ARGB_8888, true);
	}

	public Drawable getDrawable(int intResourceId, int intSampleSize, boolean isMutable) {
		Drawable b = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().openRawResource(intResourceId);
			b = new BitmapDrawable(BitmapFactory.decodeStream(inputStream, null, getBitmapOptions(intSampleSize,isMutable)));
		} catch (Exception e) {
			Log.d("waetherapp", "17:" + e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.d("waetherapp", "18:" + e.toString());
				}
			}
		}
		return b;
	}

	/**
	 * Looks the name up in this app's package. The framework returns 0 when no resource matches,
	 * so callers should check for 0 before using the id.
	 */
	public int getResourceId(String strResourceName, String strResourceType) {
		return context.getResources().getIdentifier(strResourceName, strResourceType, myPackageName);
	}
}
