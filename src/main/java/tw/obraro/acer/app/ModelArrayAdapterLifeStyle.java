/*
 * Renders a non-clickable list of lifestyle rows, each described by a map with "lifeName",
 * "lifeIcon", "lifeStatus" and "lifeColor" entries. getView inflates a new row for every position
 * rather than reusing rowView. Each row shows the name only in English or Chinese locales, draws
 * the icon through ModelBitmapFactory and colors the status text with ModelLifeStyleUtils.
 */
package tw.obraro.acer.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tw.obraro.acer.library.ModelBitmapFactory;

public class ModelArrayAdapterLifeStyle extends ArrayAdapter<HashMap<String, String>> {
	private ModelBitmapFactory _modelBitmapFactory = null;
	private LayoutInflater _inflater = null;
	private int intLayoutId;
	private ArrayList<HashMap<String, String>> lstLifeStyles;

	public ModelArrayAdapterLifeStyle(Context context, int intTextViewResourceId,
			ArrayList<HashMap<String, String>> lstLifeStyles) {
		super(context, intTextViewResourceId, lstLifeStyles);
		this.intLayoutId = intTextViewResourceId;
		this.lstLifeStyles = lstLifeStyles;
		this._modelBitmapFactory = new ModelBitmapFactory(context);
		this._inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = _inflater.inflate(intLayoutId, null);
		// init
		HashMap<String, String> dicLifeStyleItemToValue = lstLifeStyles.get(position);
		// In other locales the name view stays in the row but is collapsed to zero height.
		boolean isShowName = isShwoLifeStyleText();
		String strLifeName = dicLifeStyleItemToValue.get("lifeName");
		TextView textViewLifeName = (TextView) view.findViewById(R.id.textView_lifeName);
		if (isShowName) {
			textViewLifeName.setText(strLifeName);
		} else {
			textViewLifeName.setHeight(0);
		}
		// set icon
		String strLifeIcon = dicLifeStyleItemToValue.get("lifeIcon");
		// The icon entry must be a decimal resource id; a missing or non-numeric value throws
		// NumberFormatException.
		int intResId = Integer.valueOf(strLifeIcon);
		ImageView imageViewLifeIcon = (ImageView) view.findViewById(R.id.imageView_lifeIcon);
		Bitmap bitmapIcon = this._modelBitmapFactory.getBitmap(intResId, 1,
				false);
		// If no bitmap comes back, the image view is left unset.
		if (bitmapIcon != null) {
			imageViewLifeIcon.setImageBitmap(bitmapIcon);
		}
		String strLifeColor = dicLifeStyleItemToValue.get("lifeColor");
		TextView textViewLifeStatus = (TextView) view.findViewById(R.id.textView_lifeStatus);
		textViewLifeStatus.setText(dicLifeStyleItemToValue.get("lifeStatus"));
		int intColor = ModelLifeStyleUtils.getLifeStyleColorRgb(strLifeColor);
		textViewLifeStatus.setTextColor(intColor);
		return view;
	}

	/**
	 * Disabling every item keeps rows from being selected or clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Only the language code is checked, so any country variant of English or Chinese shows names.
	 */
	private boolean isShwoLifeStyleText() {
		String strLanguage = Locale.getDefault().getLanguage();
		return "en".equals(strLanguage) || "zh".equals(strLanguage);
	}
}
