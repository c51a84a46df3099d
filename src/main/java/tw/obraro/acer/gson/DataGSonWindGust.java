package tw.obraro.acer.gson;

/**
 * Gson wrapper holding only the speed of a wind gust, null when absent.
 */
public class DataGSonWindGust {
	public DataGSonWindSpeed Speed;
}
