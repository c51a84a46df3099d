/*
 * Gson holder for an hourly temperature's single float value, zero when absent.
 */
package tw.obraro.acer.gson;

public class DataGSonHourTemperature {
	public float Value;
	
}
