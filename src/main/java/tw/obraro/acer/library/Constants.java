/*
 * Shared string keys and lookup tables used across the app and its widgets: custom and system
 * broadcast action names, the groups of actions each side listens for, keys for weather fields and
 * bundles, base names of stored data files, a preference key, and a two-way mapping between
 * sixteen compass points and degrees. Every collection is filled in a static initializer when the
 * class is first loaded, so it is complete before any caller can read it.
 */
package tw.obraro.acer.library;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
	// constant values
	public static String actionRemoveWidgetId = "tw.obraro.app.actionRemoveWidgetId";
	public static String actionUpdateWidgetFromApp = "tw.obraro.app.actionUpdateWidgetFromApp";
	public static String actionUpdateTime = "tw.obraro.widget.actinUpdateTime";
	public static String actionUpdateWeather = "tw.obraro.widget.actionUpdateWeather";
	public static String actionUpdateBackgroundTransparent = "tw.obraro.widget.actionUpdateBackgroundTransparent";
	public static String actionUpdateWidget = "tw.obraro.widget.actionUpdateWidget";
	/**
	 * The system alarm-changed action is given as a plain string rather than through an Intent
	 * constant.
	 */
	public static String actionAlarmChanged = "android.intent.action.ALARM_CHANGED";

	public final static String EXTRA_UPDATE_ALL_WIDGET = "UPDATE_ALL_WIDGET";

	/**
	 * Actions for app-side registration: the two custom app actions plus locale and connectivity
	 * changes. The reference is final, but the ArrayList itself stays mutable.
	 */
	public final static ArrayList<String> registerAppIntentName = new ArrayList<String>();
	static {
		registerAppIntentName.add(Constants.actionRemoveWidgetId);
		registerAppIntentName.add(Constants.actionUpdateWidgetFromApp);
		registerAppIntentName.add(Intent.ACTION_LOCALE_CHANGED);
		registerAppIntentName.add(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * Actions for widget-side registration. ACTION_TIME_TICK fires once a minute and the system
	 * only delivers it to receivers registered in code, so this list fits runtime registration
	 * rather than a manifest.
	 */
	public final static ArrayList<String> registerWidgetIntentName = new ArrayList<String>();
	static {
		registerWidgetIntentName.add(Constants.actionUpdateWidget);
		registerWidgetIntentName.add(Constants.actionUpdateWeather);
		registerWidgetIntentName.add(Constants.actionUpdateBackgroundTransparent);
		registerWidgetIntentName.add(Constants.actionAlarmChanged);
		registerWidgetIntentName.add(Intent.ACTION_PACKAGE_REPLACED);
		registerWidgetIntentName.add(Intent.ACTION_SCREEN_ON);
		registerWidgetIntentName.add(Intent.ACTION_CONFIGURATION_CHANGED);
		registerWidgetIntentName.add(Intent.ACTION_DATE_CHANGED);
		registerWidgetIntentName.add("android.intent.action.HDMI_PLUGGED");
		registerWidgetIntentName.add(Intent.ACTION_TIME_TICK);
		registerWidgetIntentName.add(Intent.ACTION_TIME_CHANGED);
		registerWidgetIntentName.add(Intent.ACTION_TIMEZONE_CHANGED);
	}

	/**
	 * Only the three clock-related actions from the widget list, for a listener that needs only
	 * time changes.
	 */
	public final static ArrayList<String> registerTimeIntentName = new ArrayList<String>();
	static {
		registerTimeIntentName.add(Intent.ACTION_TIME_TICK);
		registerTimeIntentName.add(Intent.ACTION_TIME_CHANGED);
		registerTimeIntentName.add(Intent.ACTION_TIMEZONE_CHANGED);
	}

	/**
	 * ModelSystemTime.getLocationTime treats this exact value as a marker meaning the device's own
	 * time zone, not a GMT offset.
	 */
	public static String strUserInLocation = "strUserInLocation";
	public static String strNoNetworkConnection = "strNoNetworkConnection";

	/**
	 * Weather field keys, each with a value equal to its own name, so a key read back from stored
	 * data matches the constant directly.
	 */
	public final static String strWeatherHaveData = "strWeatherHaveData";
	public final static String strWeatherTemp = "strWeatherTemp";
	public final static String strWeatherDayName = "strWeatherDayName";
	public final static String strWeatherWeekName = "strWeatherWeekName";
	public final static String strWeatherTempRange = "strWeatherTempRange";
	public final static String strWeatherIcon = "strWeatherIcon";
	public final static String strWeatherMoonIcon = "strWeatherMoonIcon";
	public final static String strSunRise = "strSunRise";
	public final static String strSunSet = "strSunSet";
	public final static String strForecastDay = "strForecastDay";
	public final static String strForecastNight = "strForecastNight";
	public final static String strMobileLink = "strMobileLink";
	public final static String strWeatherCountry = "strWeatherCountry";
	public final static String strWeatherLocationId = "strWeatherLocationId";
	public final static String strWeatherLocationName = "strWeatherLocationName";
	public final static String strWeatherLocationNameHigher = "strWeatherLocationNameHigher";
	public final static String strWeatherLocationNameInEN = "strWeatherLocationNameInEN";
	public final static String strWeatherLocationTime = "strWeatherLocationTime";
	public final static String strWeatherLocationGmt = "strWeatherLocationGmt";
	public final static String strWeatherLow = "strWeatherLow";
	public final static String strWeatherHigh = "strWeatherHigh";
	public final static String strWeatherTempScale = "strWeatherTempScale";

	public static String strBundleSelectedCityName = "strBundleSelectedCityName";

	/**
	 * Base file names. ModelFileHandler's save and load methods add the ".data" suffix and the
	 * folder themselves, so only the bare name is kept here.
	 */
	public static String fileWidgetIdToLocationId = "fileWidgetIdToLocationId";
	public static String fileWidgetIdToTransparency = "fileWidgetIdToTransparency";
	public static String fileLocationIdToTimeZone = "fileLocationIdToTimeZone";
	public static String fileLocationIdToWeatherData = "fileLocationIdToWeatherData";
	public static String fileDefaultSettings = "fileDefaultSettings";

	public static String sharePreferenceWidgetNumber = "sharePreferenceWidgetNumber";

	/**
	 * Two inverse maps between compass points and degrees. An edit to one needs the matching edit
	 * to the other, or a round trip stops returning the starting value.
	 */
	public static HashMap<String, Float> dicWindDirectionToAngle = new HashMap<String, Float>();
	public static HashMap<Float, String> dicWindAngleToDirection = new HashMap<Float, String>();
	static {
		// Sixteen points spaced 360 / 16 = 22.5 degrees apart, clockwise from N at 0: E is 4 steps
		// (90), S is 8 (180), W is 12 (270).
		dicWindDirectionToAngle.put("N", 0f);
		dicWindDirectionToAngle.put("NNE", 22.5f);
		dicWindDirectionToAngle.put("NE", 45f);
		dicWindDirectionToAngle.put("ENE", 67.5f);
		dicWindDirectionToAngle.put("E", 90f);
		dicWindDirectionToAngle.put("ESE", 112.5f);
		dicWindDirectionToAngle.put("SE", 135f);
		dicWindDirectionToAngle.put("SSE", 157.5f);
		dicWindDirectionToAngle.put("S", 180f);
		dicWindDirectionToAngle.put("SSW", 202.5f);
		dicWindDirectionToAngle.put("SW", 225f);
		dicWindDirectionToAngle.put("WSW", 247.5f);
		dicWindDirectionToAngle.put("W", 270f);
		dicWindDirectionToAngle.put("WNW", 292.5f);
		dicWindDirectionToAngle.put("NW", 315f);
		dicWindDirectionToAngle.put("NNW", 337.5f);

		// Lookups here need exactly one of these Float keys: get(22.5f) returns "NNE", but
		// get(20f) returns null. A double argument such as 22.5 boxes to Double and also misses.
		dicWindAngleToDirection.put(0f, "N");
		dicWindAngleToDirection.put(22.5f, "NNE");
		dicWindAngleToDirection.put(45f, "NE");
		dicWindAngleToDirection.put(67.5f, "ENE");
		dicWindAngleToDirection.put(90f, "E");
		dicWindAngleToDirection.put(112.5f, "ESE");
		dicWindAngleToDirection.put(135f, "SE");
		dicWindAngleToDirection.put(157.5f, "SSE");
		dicWindAngleToDirection.put(180f, "S");
		dicWindAngleToDirection.put(202.5f, "SSW");
		dicWindAngleToDirection.put(225f, "SW");
		dicWindAngleToDirection.put(247.5f, "WSW");
		dicWindAngleToDirection.put(270f, "W");
		dicWindAngleToDirection.put(292.5f, "WNW");
		dicWindAngleToDirection.put(315f, "NW");
		dicWindAngleToDirection.put(337.5f, "NNW");
	}
}
