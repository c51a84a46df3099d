/*
 * Serializable holder for one forecast day; every field, temperatures and icon codes included, is
 * kept as a string.
 */
package tw.obraro.acer.app;

import java.io.Serializable;

public class DataDay implements Serializable {
	public String strDayCode;
	public String strHighTemperature;
	public String strLowTemperature;
	public String strWeathericon;
	public String strNightWeathericon;
	public String strSunRise;
	public String strSunSet;
	public String strMobileLink;

}
