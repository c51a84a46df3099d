/*
 * Gson holder for the moon's age within one daily forecast entry.
 */
package tw.obraro.acer.gson;

public class DataGSonMoon {
	public int Age;
}
