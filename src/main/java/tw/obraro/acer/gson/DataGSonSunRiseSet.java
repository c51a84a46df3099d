/*
 * Gson pair of sunrise and sunset times, both kept as unparsed strings.
 */
package tw.obraro.acer.gson;

public class DataGSonSunRiseSet {
	public String Rise;
	public String Set;
}
