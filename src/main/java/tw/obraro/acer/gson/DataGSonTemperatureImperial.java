/*
 * Gson holder for one temperature float, which is zero when the field is absent.
 */
package tw.obraro.acer.gson;

public class DataGSonTemperatureImperial {
	public float Value;
}
