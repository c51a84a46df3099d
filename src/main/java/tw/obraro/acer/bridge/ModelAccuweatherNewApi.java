/*
 * Builds a DataWeather for a location id by calling the loader in a fixed order: city, then
 * current conditions, then five-day forecast, then, unless a partial load is asked for, lifestyle
 * indices and twelve hourly rows. If any stage returns null the whole result is null. A
 * NullPointerException while reading nested fields is caught and also counts as failure.
 * getWeatherResult retries a failed build up to three times.
 */
package tw.obraro.acer.bridge;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataDay;
import tw.obraro.acer.app.DataDays;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.app.ModelUtils;
import tw.obraro.acer.gson.DataGSon5DayForecast;
import tw.obraro.acer.gson.DataGSonCity;
import tw.obraro.acer.gson.DataGSonCurrentCondition;
import tw.obraro.acer.gson.DataGSonDailyForecast;
import tw.obraro.acer.gson.DataGSonHour;
import tw.obraro.acer.gson.DataGSonLifeStyle;
import tw.obraro.acer.gson.ModelGSonLoader;
import tw.obraro.acer.library.Constants;

public class ModelAccuweatherNewApi {
	private ModelGSonLoader loader = new ModelGSonLoader();

	public DataWeather getWeatherResult(String strLocationId, boolean isLoadPartial) {

		DataWeather dataWeather = null;
		// The no-network marker id skips all loading and returns null.
		if (!strLocationId.equals(Constants.strNoNetworkConnection)) {
			// up to three attempts
			for (int i = 0; i < 3; i++) {
				dataWeather = getDataWeatherInteface(strLocationId, isLoadPartial);
				if (dataWeather != null) {
					break;
				}
			}
		}
		return dataWeather;
	}

	private DataWeather getDataWeatherInteface(String strLocationId, boolean isLoadPartial) {
		DataWeather dataWeather = null;
		try {
			dataWeather = getDataWeather(strLocationId, isLoadPartial);
		} catch (NullPointerException ex) {
			Log.d("waetherapp", "04:" + ex.toString());
		}
		return dataWeather;
	}

	private DataWeather getDataWeather(String strLocationId, boolean isLoadPartial) throws NullPointerException {
		DataWeather dataWeather = new DataWeather();

		DataGSonCity dataCity;
		// An id written as "a;b" passes both parts to the two-argument city lookup; later parts
		// are ignored.
		if (strLocationId.contains(";")) {
			dataCity = loader.getCity(strLocationId.split(";")[0], strLocationId.split(";")[1]);

		} else {
			dataCity = loader.getCity(strLocationId);
		}
		if (dataCity == null) {
			return null;
		}

		// An empty localized name falls back to the English name.
		dataWeather.strCity = "".equals(dataCity.LocalizedName) ? dataCity.EnglishName : dataCity.LocalizedName;
		dataWeather.strCityId = dataCity.Key + "";
		dataWeather.strCountry = dataCity.Country.ID;
		// Later requests use the key returned by the city lookup, not the id that was passed in.
		String strLocationIdCode = dataWeather.strCityId;

		dataWeather.strTimeZone = dataCity.TimeZone.GmtOffset + "";
		dataWeather.strCurrentGmtOffset = dataCity.TimeZone.GmtOffset + "";
		DataGSonCurrentCondition[] lstDataCurrentCondition = loader.getCurrentCondition(strLocationIdCode);
		if (lstDataCurrentCondition == null) {
			return null;
		}
		DataGSonCurrentCondition dataCurrentCondition = lstDataCurrentCondition[0];
		dataWeather.strHumidity = dataCurrentCondition.RelativeHumidity + "%";
		// Temperatures and wind speeds below are read from the Imperial values, so the scale is
		// fixed to "F".
		dataWeather.strTempScale = "F";
		dataWeather.strUvindex = dataCurrentCondition.UVIndexText + "";
		dataWeather.strUVIndexNumber = dataCurrentCondition.UVIndex + "";
		int intWeatherIcon = dataCurrentCondition.WeatherIcon;
		// Pads icon numbers to two digits: 7 gives "07", 12 gives "12".
		String strWeathericon = intWeatherIcon < 10 ? ("0" + intWeatherIcon) : (intWeatherIcon + "");
		dataWeather.strWeathericon = strWeathericon;
		// The int cast truncates, so 71.6 becomes "71".
		dataWeather.strTemperature = (int) dataCurrentCondition.Temperature.Imperial.Value + "";
		dataWeather.strWindspeed = dataCurrentCondition.Wind.Speed.Imperial.Value + "";
		dataWeather.strWinddirection = dataCurrentCondition.Wind.Direction.English;
		dataWeather.strWindgusts = dataCurrentCondition.WindGust.Speed.Imperial.Value + "";

		DataGSon5DayForecast data5DayForecast = loader.get5DayForecast(strLocationIdCode);
		if (data5DayForecast == null) {
			return null;
		}

		String strLocationTime = ControllerHandleUserSettings.getLocationTime(dataWeather.strCityId);
		// Keeps the second "_"-separated field of the stored location time, which parseDay reads
		// as the current day.
		strLocationTime = strLocationTime.split("_")[1];
		int intDay = parseDay(strLocationTime);

		DataDays dataDays = new DataDays();
		DataDay dataDay = null;
		int index = 1;
		for (DataGSonDailyForecast dailyForecast : data5DayForecast.DailyForecasts) {
			dataDay = new DataDay();
			// Day labels start one after the current day: with intDay 5 and five forecasts, the
			// numbers passed are 6, 7, 8, 9 and 10, which wrap to 6, 7, 1, 2 and 3.
			dataDay.strDayCode = getStringDayOfWeek(intDay + index);
			index++;
			int intDayIcon = dailyForecast.Day.Icon;
			String strDayIcon = intDayIcon < 10 ? ("0" + intDayIcon) : (intDayIcon + "");
			dataDay.strWeathericon = strDayIcon;

			int intNightIcon = dailyForecast.Night.Icon;
			String strNightIcon = intNightIcon < 10 ? ("0" + intNightIcon) : (intNightIcon + "");
			dataDay.strNightWeathericon = strNightIcon;

			dataDay.strHighTemperature = (int) dailyForecast.Temperature.Maximum.Value + "";
			dataDay.strLowTemperature = (int) dailyForecast.Temperature.Minimum.Value + "";
			dataDay.strSunRise = getSunRiseTime(dailyForecast.Sun.Rise);
			dataDay.strSunSet = getSunSetTime(dailyForecast.Sun.Set);
			dataDay.strMobileLink = dailyForecast.MobileLink;
			dataDays.add(dataDay);
		}
		// The night icon comes from the first day's moon age, padded like the weather icons.
		int intMoonAge = data5DayForecast.DailyForecasts[0].Moon.Age;
		String strNighticon = intMoonAge < 10 ? ("0" + intMoonAge) : (intMoonAge + "");
		dataWeather.strNighticon = strNighticon;
		dataWeather.setDays(dataDays);

		// A partial load returns here without lifestyle or hourly data.
		if (isLoadPartial) {
			return dataWeather;
		}

		DataGSonLifeStyle[] lstDataLifeStyles = loader.getDataLifeStyles(strLocationIdCode);
		if (lstDataLifeStyles == null) {
			return null;
		}

		HashMap<Integer, String> dicLifeStyleIdToCategory = new HashMap<Integer, String>();

		for (DataGSonLifeStyle dataLifeStyle : lstDataLifeStyles) {
			// If two lifestyle entries share an ID, the later category wins.
			dicLifeStyleIdToCategory.put(dataLifeStyle.ID, dataLifeStyle.Category);
		}
		dataWeather.dicLifeStyleToValue = dicLifeStyleIdToCategory;

		ArrayList<DataGSonHour> lstDataGSonHour12 = loader.get12Hourly(strLocationIdCode);
		if (lstDataGSonHour12 == null) {
			return null;
		}
		dataWeather.lstDataGSonHour12 = lstDataGSonHour12;

		return dataWeather;
	}

	/**
	 * From KitKat on, it matches a three-letter day name case-insensitively to 0 for "sun" through
	 * 5 for "fri". The loop checks only six names, so both "sat" and any unmatched text give 6. On
	 * older versions it reads a number and subtracts one, so "1" gives 0.
	 */
	private int parseDay(String strDay) {
		String[] lstDay = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		int i;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (i = 0; i < 6; i++) {
				if (strDay.equalsIgnoreCase(lstDay[i])) {
					break;
				}
			}
		} else {
			i = Integer.parseInt(strDay) - 1;
		}
		return i;
	}

	/**
	 * Keeps hour and minute and always adds " AM". For example, a time part "06:42:00+08:00"
	 * gives "06:42 AM". Null gives "7:00 AM".
	 */
	private String getSunRiseTime(String strDateTime) {
		String strSunRise = "7:00 AM";
		if (strDateTime == null) {
			strSunRise = "7:00 AM";
		} else {
			String[] lstStrTime = strDateTime.split("T")[1].split(":");
			strSunRise = (lstStrTime[0] + ":" + lstStrTime[1] + " AM");
		}
		return strSunRise;
	}

	/**
	 * Same format with " PM": "18:05:00" gives "18:05 PM", and null gives "7:00 PM".
	 */
	private String getSunSetTime(String strDateTime) {
		String strSunSet = "7:00 PM";
		if (strDateTime == null) {
			strSunSet = "7:00 PM";
		} else {
			String[] lstStrTime = strDateTime.split("T")[1].split(":");
			strSunSet = (lstStrTime[0] + ":" + lstStrTime[1] + " PM");
		}
		return strSunSet;
	}

	/**
	 * Subtracts 7 once from values above 7, so 9 becomes 2; inputs from 1 to 14 end up in 1 to 7
	 * before ModelUtils turns them into a day string.
	 */
	private String getStringDayOfWeek(final int intNumber) {

		int intNumberUpdate = intNumber;

		if (intNumber > 7) {
			intNumberUpdate = intNumber - 7;
		}

		return ModelUtils.getStringDay(intNumberUpdate);
	}

}
