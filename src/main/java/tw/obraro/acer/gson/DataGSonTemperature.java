/*
 * Gson wrapper that exposes only the imperial reading of a temperature.
 */
package tw.obraro.acer.gson;

public class DataGSonTemperature {
	public DataGSonTemperatureImperial Imperial;
}
