/*
 * An ordered list of forecast days, adding no behavior beyond ArrayList.
 */
package tw.obraro.acer.app;

import java.util.ArrayList;

public class DataDays extends ArrayList<DataDay> {

}
