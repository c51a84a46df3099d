/*
 * Gson target for one autocomplete row: key, name, area and country.
 */
package tw.obraro.acer.gson;

public class DataGSonAutoCompleteRow {
	public String Key;
	public String LocalizedName;
	public DataGSonId AdministrativeArea;
	public DataGSonId Country;

	
}
