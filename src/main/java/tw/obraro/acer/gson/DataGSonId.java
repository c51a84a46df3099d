/*
 * Gson pair of an ID and its localized name, both plain strings.
 */
package tw.obraro.acer.gson;

public class DataGSonId {
	public String ID;
	public String LocalizedName;
}
