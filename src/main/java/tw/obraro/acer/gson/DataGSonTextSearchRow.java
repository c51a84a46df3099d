/*
 * Gson target for one text-search row: a location key and its time zone.
 */
package tw.obraro.acer.gson;

public class DataGSonTextSearchRow {
	public String Key;
	public DataGSonTimeZone TimeZone;
	
}
