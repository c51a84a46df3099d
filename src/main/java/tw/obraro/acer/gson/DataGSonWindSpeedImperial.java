package tw.obraro.acer.gson;

/**
 * Gson holder for one wind speed float, which is zero when the field is absent.
 */
public class DataGSonWindSpeedImperial {
	public float Value;
}
