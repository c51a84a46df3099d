/*
 * Gson target for one entry of the one-day lifestyle indices array.
 */
package tw.obraro.acer.gson;

public class DataGSonLifeStyle {
	public int ID;
	public String Name;
	public String Category;
}
