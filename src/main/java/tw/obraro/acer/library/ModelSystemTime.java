/*
 * Formats the current time as "yyyy/MM/dd_E_" followed by hour and minute, in 24- or 12-hour style
 * per the device setting. It uses the device zone or a fixed GMT offset given in decimal hours.
 */
package tw.obraro.acer.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ModelSystemTime {
	private final static String M12 = "hh:mm";
	private static final String M24 = "kk:mm";

	private Context context;

	public ModelSystemTime(Context context) {
		this.context = context;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getLocationTime(String strGMT) {
		SimpleDateFormat sdf;

		// kk gives hours 1 to 24, and hh gives 01 to 12 with "_aa" adding the AM/PM marker.
		// Locale.ROOT keeps weekday names and markers independent of the device language.
		String formatTime = DateFormat.is24HourFormat(this.context) ? M24 : M12;
		if (formatTime.equals(M24)) {
			sdf = new SimpleDateFormat("yyyy/MM/dd_E_" + formatTime, Locale.ROOT);
		} else {
			sdf = new SimpleDateFormat("yyyy/MM/dd_E_" + formatTime + "_aa", Locale.ROOT);
		}
		String s;
		// Both null and the strUserInLocation marker leave sdf on the device's default zone.
		if (strGMT == null) {
			s = sdf.format(new Date());
		} else {
			if (!strGMT.equals(Constants.strUserInLocation)) {
				// A sign is added to positive offsets, so "8" becomes "GMT+8", while "-3" stays
				// "GMT-3".
				if (!strGMT.contains("-")) {
					strGMT = "+" + strGMT;
				}
				String[] lstGMT = strGMT.split("\\.");
				String strGMTFormat;
				if (lstGMT.length > 1) {
					// fractional hour offset, e.g. "5.5" -> "GMT+5:30"
					String strDot = "0." + lstGMT[1];
					// For "5.75", the parts are "+5" and "75", and 0.75 * 60 = 45 gives
					// "GMT+5:45". Minutes below 10 get a leading zero.
					int intMunite = (int) (Double.parseDouble(strDot) * 60);
					strGMTFormat = "GMT" + lstGMT[0] + ":" + (intMunite < 10 ? "0" + intMunite : intMunite);
				} else {
					strGMTFormat = ("GMT" + strGMT);
				}
				// TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
				sdf.setTimeZone(TimeZone.getTimeZone(strGMTFormat));
			}
			s = sdf.format(new Date());
		}
		return s;
	}
}
