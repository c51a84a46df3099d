/*
 * Gson target for one hour of the 12-hour forecast list; DateTime stays an unparsed string.
 */
package tw.obraro.acer.gson;

public class DataGSonHour {	

	public String DateTime;
	public int WeatherIcon;
	public boolean isWeekDay;
	public DataGSonHourTemperature Temperature;
	public String MobileLink;
}
