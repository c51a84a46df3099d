package tw.obraro.acer.gson;

/**
 * Gson holder for wind direction as whole degrees plus an English label.
 */
public class DataGSonWindDirection {
	public int Degrees;
	public String English;
}
