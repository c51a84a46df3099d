/*
 * Gson holder for a time zone's GMT offset, a float so fractional hours fit.
 */
package tw.obraro.acer.gson;

public class DataGSonTimeZone {
	public float GmtOffset;
}
