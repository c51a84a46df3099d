/*
 * Turns a UV category word into localized text from string resources, ignoring case, and fetches
 * one more fixed localized string.
 */
package tw.obraro.acer.app;

import android.content.Context;

import com.galdador.android.widget.weatherwidget.R;

public class ModelMultiLanguage {
	public static String getUvText(Context context, String strUvText){
		String strText = "";
		// Lowercasing lets "Very High" and "very high" both match. A null argument throws here.
		String strUvTextSmallCase = strUvText.toLowerCase();

		if("low".equals(strUvTextSmallCase)){
			strText = context.getString(R.string._low);
		}
		else if("moderate".equals(strUvTextSmallCase)){
			strText = context.getString(R.string._moderate);
		}
		else if("high".equals(strUvTextSmallCase)){
			strText = context.getString(R.string._high);
		}
		else if("very high".equals(strUvTextSmallCase)){
			strText = context.getString(R.string._very_high);
		}
		else if("extreme".equals(strUvTextSmallCase)){
			strText = context.getString(R.string._extreme);
		}
		// A word that matches none of the five categories gives an empty string.
		return strText;
	}

	public static String getGutsText(Context context){
		return context.getString(R.string._guts);
	}

}
