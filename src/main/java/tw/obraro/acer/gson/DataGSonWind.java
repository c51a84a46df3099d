package tw.obraro.acer.gson;

/**
 * Gson pair of wind speed and wind direction objects, null when absent.
 */
public class DataGSonWind {
	public DataGSonWindSpeed Speed;
	public DataGSonWindDirection Direction;
}
