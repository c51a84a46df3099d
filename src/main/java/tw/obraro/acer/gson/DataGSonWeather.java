package tw.obraro.acer.gson;

/**
 * Gson holder for the icon number of a day or night forecast.
 */
public class DataGSonWeather {
	public int Icon;
	
}
