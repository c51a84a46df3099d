/*
 * Gson pair of a day's minimum and maximum temperatures, each one value.
 */
package tw.obraro.acer.gson;

public class DataGSonMaxMinTemperature {
	public DataGSonTemperatureImperial Minimum;
	public DataGSonTemperatureImperial Maximum;
}
