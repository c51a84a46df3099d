/*
 * Gson target for a location lookup reply, whether by coordinates or by key.
 */
package tw.obraro.acer.gson;

public class DataGSonCity {
	public String Key;
	public String EnglishName;
	public String LocalizedName;
	public DataGSonCountry Country;
	public DataGSonTimeZone TimeZone;
	
}
