/*
 * Gson target for one current-conditions entry; absent numeric fields stay zero and absent nested
 * objects stay null.
 */
package tw.obraro.acer.gson;

public class DataGSonCurrentCondition {

	public int WeatherIcon;
	public int RelativeHumidity;
	public DataGSonWindGust WindGust;
	public int UVIndex;
	public String UVIndexText;
	public DataGSonWind Wind;
	public DataGSonTemperature Temperature;
}
