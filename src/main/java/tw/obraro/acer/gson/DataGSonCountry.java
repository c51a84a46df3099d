/*
 * Gson holder for a country ID, which stays null when the reply omits it.
 */
package tw.obraro.acer.gson;

public class DataGSonCountry {
	public String ID = null;
}
