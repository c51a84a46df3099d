/*
 * Maps weekday names, day numbers, or today's date plus an offset to string resource ids for day
 * labels. Days are numbered 1 to 7 starting at Sunday, the same numbering Calendar.DAY_OF_WEEK
 * uses. Each method falls back to Sunday's resource.
 */
package tw.obraro.acer.widget;

import com.galdador.android.widget.weatherwidget.R;

import java.util.Calendar;

public class ModelUtils {

	public static final String partnercode = "acer5";

	/**
	 * Matching ignores case, so "MONDAY" gives the short Monday label. Null, empty or unrecognised
	 * input such as "mon" gives the short Sunday label.
	 */
	public static int getShortStringResourceId(String strKey) {
		int value = R.string._sunday_short;
		if (strKey == null || "".equals(strKey)) {
			return value;
		} else {
			String input = strKey.toLowerCase();
			if (input.equals("sunday")) {
				value = R.string._sunday_short;
			} else if (input.equals("monday")) {
				value = R.string._monday_short;
			} else if (input.equals("tuesday")) {
				value = R.string._tuesday_short;
			} else if (input.equals("wednesday")) {
				value = R.string._wednesday_short;
			} else if (input.equals("thursday")) {
				value = R.string._thursday_short;
			} else if (input.equals("friday")) {
				value = R.string._friday_short;
			} else if (input.equals("saturday")) {
				value = R.string._saturday_short;
			}
		}
		return value;
	}

	/**
	 * "1" is Sunday and "7" is Saturday. Lower-casing has no effect on digits, and values such as
	 * "0" or "8" give the short Sunday label.
	 */
	public static int getShortStringResourceIdByNumber(String strKey) {
		int value = R.string._sunday_short;
		if (strKey == null || "".equals(strKey)) {
			return value;
		} else {
			String input = strKey.toLowerCase();
			if (input.equals("1")) {
				value = R.string._sunday_short;
			} else if (input.equals("2")) {
				value = R.string._monday_short;
			} else if (input.equals("3")) {
				value = R.string._tuesday_short;
			} else if (input.equals("4")) {
				value = R.string._wednesday_short;
			} else if (input.equals("5")) {
				value = R.string._thursday_short;
			} else if (input.equals("6")) {
				value = R.string._friday_short;
			} else if (input.equals("7")) {
				value = R.string._saturday_short;
			}
		}
		return value;
	}

	/**
	 * Uses the same 1 to 7 numbering as the method above but returns full day names; unknown input
	 * gives the full Sunday label.
	 */
	public static int getStringResourceId(String strKey) {
		int value = R.string._sunday;
		if (strKey == null || "".equals(strKey)) {
			return value;
		} else {
			String input = strKey.toLowerCase();
			if (input.equals("1")) {
				value = R.string._sunday;
			} else if (input.equals("2")) {
				value = R.string._monday;
			} else if (input.equals("3")) {
				value = R.string._tuesday;
			} else if (input.equals("4")) {
				value = R.string._wednesday;
			} else if (input.equals("5")) {
				value = R.string._thursday;
			} else if (input.equals("6")) {
				value = R.string._friday;
			} else if (input.equals("7")) {
				value = R.string._saturday;
			}
		}
		return value;
	}

	/**
	 * Returns the label for today shifted by intAddDay days, short or full as boolShort chooses.
	 */
	public static int getTodayOfWeek(int intAddDay, boolean boolShort) {
		int value = R.string._sunday_short;
		Calendar calendar = Calendar.getInstance();
		if (intAddDay != 0) {
			// Adding to DAY_OF_YEAR carries over month and year ends, and a negative value goes
			// back; for example, Saturday + 1 gives Sunday.
			calendar.add(Calendar.DAY_OF_YEAR, intAddDay);
		}
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			value = boolShort ? R.string._sunday_short : R.string._sunday;
			break;
		case Calendar.MONDAY:
			value = boolShort ? R.string._monday_short : R.string._monday;
			break;
		case Calendar.TUESDAY:
			value = boolShort ? R.string._tuesday_short : R.string._tuesday;
			break;
		case Calendar.WEDNESDAY:
			value = boolShort ? R.string._wednesday_short
					: R.string._wednesday;
			break;
		case Calendar.THURSDAY:
			value = boolShort ? R.string._thursday_short : R.string._thursday;
			break;
		case Calendar.FRIDAY:
			value = boolShort ? R.string._friday_short : R.string._friday;
			break;
		case Calendar.SATURDAY:
			value = boolShort ? R.string._saturday_short : R.string._saturday;
			break;
		default:
			value = boolShort ? R.string._sunday_short : R.string._sunday;
			break;
		}
		return value;
	}
}
