/*
 * Serializable snapshot of one location's weather. Current readings are stored as strings with
 * defaults, such as "0" for wind direction and "03" for the day icon. The optional 12-hour list,
 * the daily forecasts and the lifestyle map start as null.
 */
package tw.obraro.acer.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import tw.obraro.acer.gson.DataGSonHour;

public class DataWeather implements Serializable {

	public String strTempScale = "";
	public String strCity = "";
	public String strTimeZone = "";
	public String strTemperature = "";
	public String strHumidity = "";
	public String strWindgusts = "";
	public String strWindspeed = "";
	public String strWinddirection = "0";
	public String strUvindex = "";
	public String strUVIndexNumber = "00";
	public String strCountry = "";
	public String strWeathericon = "03";
	public String strNighticon = "00";
	public String strCityId = "";
	public String strCurrentGmtOffset = null;
	public ArrayList<DataGSonHour> lstDataGSonHour12 = null;
	public DataDays dataDays = null;

	public HashMap<Integer, String> dicLifeStyleToValue = null;

	public DataWeather() {
		setDays(null);
	}

	public void setDays(DataDays dataDays) {
		this.dataDays = dataDays;
	}

	public DataDays getDays() {
		return dataDays;
	}

}
