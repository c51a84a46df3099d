/*
 * Gson target for the five-day forecast reply; only its DailyForecasts array is read.
 */
package tw.obraro.acer.gson;

public class DataGSon5DayForecast {
	public DataGSonDailyForecast[] DailyForecasts;

}
