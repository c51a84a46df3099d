/*
 * Answers any broadcast it receives with a reply broadcast that describes the weather at the
 * user's current location. It reads the shared settings in ControllerHandleUserSettings and picks
 * a day or night icon from the first forecast day's sun times. It then sends the scale,
 * temperature, icon, moon icon and moon flag as extras. When no settings are loaded, the reply
 * carries fixed defaults.
 */
package tw.com.galdador.weatherapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataDay;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelUtility;

public class ApiLocalCityReceiver extends BroadcastReceiver 
{
	/**
	 * Action of the reply broadcast. The other constants are its extra keys, so listeners must use
	 * these exact strings, spelling included.
	 */
	private static final String STR_ACTION_RESPONSE = "tw.com.galdador.api.localcity.response";
	private static final String STR_LOCAL_SCALE = "local_scale";
	private static final String STR_LOCAL_TEMPEATURE = "local_tempeature";
	private static final String STR_LOCAL_WEATHER_ICON = "local_weather_icon";
	private static final String STR_LOCAL_MOON_ICON = "local_moon_icon";
	private static final String STR_LOCAL_IS_SHOW_MOON = "local_is_show_moon";


	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// These are the values sent when the settings are null: an empty scale, temperature "0",
		// icon "1", moon icon "0" and no moon.
		String strScale = "";
		String strTempeature = "0";
		String strWeathericon = "1";
		String strMoonIcon = "0";
		boolean isShowMoon = false;
		if(ControllerHandleUserSettings.dataSettings != null)
		{
			DataWeather dataWeather = ControllerHandleUserSettings.dataSettings.getDataWeathers().get(Constants.strUserInLocation);
			strMoonIcon = dataWeather.strNighticon;
			// The sun times default to 7:00 AM and 7:00 PM, so the night test still has inputs
			// when no forecast day exists.
			String strSunRise = "7:00 AM", strSunSet = "7:00 PM";
			String strForecastNight = "00";
			String strLocationTime = ControllerHandleUserSettings.getLocationTime(Constants.strUserInLocation);
			// Only the first forecast day supplies the night icon and the sun times; an empty list
			// keeps the defaults above.
			if(dataWeather.dataDays != null && dataWeather.dataDays.size() > 0)
			{
				DataDay dataDay = dataWeather.dataDays.get(0);
				strForecastNight = dataDay.strNightWeathericon;
				strSunRise = dataDay.strSunRise;
				strSunSet = dataDay.strSunSet;
			}
			// Night is decided from the location's local time, compared against the sun times
			// chosen above.
			boolean isNight = ModelUtility.isNight(strSunRise, strSunSet, strLocationTime);			
			// A null current icon keeps the default "1".
			strWeathericon = getDefaultWhenNull(dataWeather.strWeathericon, strWeathericon);
			if(isNight)
			{
				// At night the icon is swapped for the one ModelUtility derives from the current
				// and forecast-night icons. The moon flag turns on only when that result is "30",
				// "31", "32" or "33", so by day it always stays false.
				strWeathericon = ModelUtility.getNightWeatherIcon(strWeathericon, strForecastNight);
				if("30".equals(strWeathericon)||"31".equals(strWeathericon)||"32".equals(strWeathericon)||"33".equals(strWeathericon)){
					isShowMoon = true;
				}
			}

			// A null scale or temperature keeps its default.
			strScale = getDefaultWhenNull(dataWeather.strTempScale, strScale);
			strTempeature = getDefaultWhenNull(dataWeather.strTemperature, strTempeature);
		}
		Intent intentResponse = new Intent();
		intentResponse.setAction(STR_ACTION_RESPONSE);
		intentResponse.putExtra(STR_LOCAL_SCALE, strScale);
		intentResponse.putExtra(STR_LOCAL_TEMPEATURE, strTempeature);
		intentResponse.putExtra(STR_LOCAL_WEATHER_ICON, strWeathericon);
		intentResponse.putExtra(STR_LOCAL_MOON_ICON, strMoonIcon);
		intentResponse.putExtra(STR_LOCAL_IS_SHOW_MOON, isShowMoon);
		// The reply is sent on every path, including when the settings are null.
		context.sendBroadcast(intentResponse);
	}

	/**
	 * Returns strValue unless it is null; an empty string passes through unchanged.
	 */
	private String getDefaultWhenNull(String strValue, String strDefaultValue)
	{
		return (strValue != null) ? strValue : strDefaultValue;
	}

}
