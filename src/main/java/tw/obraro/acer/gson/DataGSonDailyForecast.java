/*
 * Gson target for one day of the five-day forecast, with its date kept as a raw string.
 */
package tw.obraro.acer.gson;

public class DataGSonDailyForecast {
	public String Date;
	public DataGSonSunRiseSet Sun;
	public DataGSonMoon Moon;
	public DataGSonWeather Day;
	public DataGSonWeather Night;
	public String MobileLink;
	public DataGSonMaxMinTemperature Temperature;
	
}
