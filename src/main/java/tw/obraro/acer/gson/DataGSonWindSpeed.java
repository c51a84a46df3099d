package tw.obraro.acer.gson;

/**
 * Gson wrapper that exposes only the imperial reading of a wind speed.
 */
public class DataGSonWindSpeed {	
	public DataGSonWindSpeedImperial Imperial;
}
