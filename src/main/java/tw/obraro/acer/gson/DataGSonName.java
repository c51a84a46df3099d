/*
 * Gson pair of English and localized name strings, both null when absent.
 */
package tw.obraro.acer.gson;

public class DataGSonName {
	public String EnglishName;
	public String LocalizedName;
}
