/*
 * Holds the user settings and the cached weather per location in one serializable object. Weather
 * entries live in a DataWeathers map keyed by location id and are replaced through
 * setDataWeathers, either whole or partially. The partial path carries over the lifestyle and
 * 12-hour data of the entry it replaces. Widgets are tracked by dicWidgetIdToNum, whose values
 * isUsedOnWidget searches, and some getters create their collection on first use so callers get an
 * empty one instead of null. Scale, wind unit, update interval, sound flag, transparency and last
 * update time are plain fields behind accessors.
 */
package tw.obraro.acer.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import tw.obraro.acer.parameter.Parameter;

public class DataSettings implements Serializable {
	public HashMap<Integer, Integer> dicWidgetIdToNum = null;
	private ArrayList<String> lstLocationId = null;
	private DataWeathers dataWeathers = null;
	/**
	 * Empty means no scale chosen yet: setTemperatureScaleByLocalCountry fills it only while it is
	 * empty, and the getter reports "C" until then.
	 */
	private String strTempScale = "";
	/**
	 * Milliseconds since the epoch at the last setLastUpdateTime call; stays 0 until one is made.
	 */
	private long lastUpdateTime = 0;
	private boolean boolPlaySound = Parameter.isPlaySound;
	private int _intTransparentDegree = Parameter.intTransparentDegree;
	private int intIndexOfUpdateInterval = Parameter.intIndexOfUpdateInterval;
	private int intIndexOfWindOption = Parameter.intIndexOfWindOption;

	// auto update intervals in hours, -1 means off
	public int AUTO_UPDATE_H1 = 1;
	public int AUTO_UPDATE_H3 = 3;
	public int AUTO_UPDATE_H6 = 6;
	public int AUTO_UPDATE_H12 = 12;
	public int AUTO_UPDATE_H24 = 24;
	public int AUTO_UPDATE_CLOSE = -1;

	public static int WIND_MPH = 0;
	public static int WIND_KPH = 1;
	public static String STR_MPH = "mph";
	public static String STR_KPH = "kph";

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Builds a new array on each call, with hours ascending and the off value last, so changing it
	 * does not touch the fields.
	 */
	public int[] getUpdateInterval() {
		return new int[] { AUTO_UPDATE_H1, AUTO_UPDATE_H3,
				AUTO_UPDATE_H6, AUTO_UPDATE_H12, AUTO_UPDATE_H24,
				AUTO_UPDATE_CLOSE };
	}

	public int[] getWindUnits() {
		return new int[] { WIND_MPH, WIND_KPH };
	}

	public int getIndexOfUpdateInterval() {
		return intIndexOfUpdateInterval;
	}

	public int getIndexOfWindOption() {
		return intIndexOfWindOption;
	}

	/**
	 * Only WIND_MPH maps to "mph"; every other index, including out-of-range ones like 5, yields
	 * "kph".
	 */
	public String getWindUnitString() {
		return intIndexOfWindOption == WIND_MPH ? STR_MPH : STR_KPH;
	}

	public static String getWindUnitString(int index) {
		return index == WIND_MPH ? STR_MPH : STR_KPH;
	}

	/**
	 * Derives the scale once from a country code, ignoring case: "US" becomes "us" and gives "F",
	 * as does "bz", while "de" gives "C". Returns false and changes nothing when a scale is
	 * already set or the code is null or blank.
	 */
	public boolean setTemperatureScaleByLocalCountry(String strCountry) {
		if (strTempScale.length() > 0 || strCountry == null
				|| strCountry.trim().length() == 0)
			return false;
		String strLower = strCountry.toLowerCase();
		strTempScale = strLower.equals("us") || strLower.equals("bz") ? "F"
				: "C";
		return true;
	}

	public String getTemperatureScaleByLocalCountry() {
		return strTempScale.length() == 0 ? "C" : strTempScale;
	}

	public ArrayList<String> getLstLocationId() {
		if (lstLocationId == null) {
			lstLocationId = new ArrayList<String>();
		}
		return lstLocationId;
	}

	/**
	 * The widget id is not consulted; every widget gets the single stored degree.
	 */
	public int getWidgetTransparentDegreeById(int widgetId) {
		return _intTransparentDegree;

	}

	public HashMap<Integer, Integer> getDicWidgetIdToNum() {
		if (dicWidgetIdToNum == null)
			dicWidgetIdToNum = new HashMap<Integer, Integer>();
		return dicWidgetIdToNum;
	}

	/**
	 * An unknown widget gets number 0, and that mapping is stored, so a later isUsedOnWidget(0)
	 * returns true. Example: with map {7=2}, id 7 gives 2, while id 9 adds 9=0 and gives 0.
	 */
	public int getWidgetNumById(int widgetId) {
		int num = 0;
		if (dicWidgetIdToNum == null)
			dicWidgetIdToNum = new HashMap<Integer, Integer>();
		if (dicWidgetIdToNum.containsKey(widgetId)) {
			num = dicWidgetIdToNum.get(widgetId);
		} else {
			setWidgetIdToNewNum(widgetId, num);
		}
		return num;
	}

	public DataWeathers getDataWeathers() {
		return dataWeathers;
	}

	/**
	 * Stamps the current wall-clock time in milliseconds.
	 */
	public void setLastUpdateTime() {
		lastUpdateTime = System.currentTimeMillis();
	}

	public void removeDataWeathers(String strLocationId) {
		dataWeathers.remove(strLocationId);
	}

	public void setTemperatureScale(String strTempScale) {
		this.strTempScale = strTempScale;
	}

	public void setUpdateInterval(int intIndexOfUpdateInterval) {
		this.intIndexOfUpdateInterval = intIndexOfUpdateInterval;
	}

	public void setUpdateWindUnit(int intIndexOfWindOption) {
		this.intIndexOfWindOption = intIndexOfWindOption;
	}

	public void setDicWidgetIdToNum(HashMap<Integer, Integer> dicWidgetIdToNum) {
		this.dicWidgetIdToNum = dicWidgetIdToNum;
	}

	public void setWidgetIdToNewNum(int intWigetId, int intNum) {
		dicWidgetIdToNum.put(intWigetId, intNum);
	}

	public void setLstLocationId(ArrayList<String> lstLocationId) {
		this.lstLocationId = lstLocationId;
	}

	// the transparent degree is shared by all widgets
	public void setTransparentDegree(int intWidgetId, int intTransparentDegree) {
		this._intTransparentDegree = intTransparentDegree;
	}

	// update data weather
	public void setDataWeathers(String strLocationId, DataWeather dataWeather,
			boolean isUpdatePartial) {
		if (isUpdatePartial) {
			updateDataWeatherPartial(strLocationId, dataWeather);
		} else {
			updateDataWeather(strLocationId, dataWeather);
		}
	}

	/**
	 * The new object takes both the lifestyle map and the 12-hour list from the stored entry for
	 * this location, which is expected to exist, and then replaces that entry. The old entry's
	 * fields are nulled so that only the new object holds them. A null dataWeather leaves the map
	 * unchanged.
	 */
	private void updateDataWeatherPartial(String strLocationId,
			DataWeather dataWeather) {
		if (dataWeather != null) {
			DataWeather dataWeatherOld = dataWeathers.get(strLocationId);
			// lifestyle
			dataWeather.dicLifeStyleToValue = dataWeatherOld.dicLifeStyleToValue;
			dataWeatherOld.dicLifeStyleToValue = null;
			// lstDataGSonHour12
			dataWeather.lstDataGSonHour12 = dataWeatherOld.lstDataGSonHour12;
			dataWeatherOld.lstDataGSonHour12 = null;
			dataWeathers.put(strLocationId, dataWeather);
		}
	}

	/**
	 * Creates the map on the first write and replaces any existing entry for the location whole.
	 */
	private void updateDataWeather(String strLocationId, DataWeather dataWeather) {
		if (dataWeathers == null) {
			dataWeathers = new DataWeathers();
		}
		dataWeathers.put(strLocationId, dataWeather);
	}

	public void setBoolPlaySound(boolean boolPlaySoundInput) {
		this.boolPlaySound = boolPlaySoundInput;
	}

	public boolean isBoolPlaySound() {
		return this.boolPlaySound;
	}

	/**
	 * Looks the value up among the map's values, the city numbers the widgets show.
	 */
	public boolean isUsedOnWidget(int intIndexOnCityArray) {
		// With no widget map yet, no number counts as used.
		if (dicWidgetIdToNum == null)
			return false;
		Collection<Integer> lstIntIndex = dicWidgetIdToNum.values();
		return lstIntIndex.contains(intIndexOnCityArray);
	}

}
