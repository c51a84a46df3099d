/*
 * Maps a location id string to its weather data, adding nothing to HashMap.
 */
package tw.obraro.acer.app;

import java.util.HashMap;

public class DataWeathers extends HashMap<String, DataWeather> {

}
