/*
 * Holds widget settings in static fields that start at built-in defaults. When the class loads,
 * they are overridden from key=value lines in a text file on external storage. The class also
 * returns fixed layout sizes and a device check used to choose a landscape view.
 */
package tw.obraro.acer.parameter;

import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Scanner;

public class Parameter {
	
	public static boolean isPalyVideo = true;
	public static final String strAppPackageName = "com.galdador.android.widget.weatherwidget";
	public static final String strClockClassName = "com.android.deskclock.DeskClock";
	
	public static int intTransparentDegree = 0;
	public static int intIndexOfUpdateInterval = 0;
	public static int intIndexOfWindOption = 0;
	public static boolean isPlaySound = true;
	
	private static int intDefaultTransparentDegree = 0;
	private static int intDefaultIndexOfUpdateInterval = 0;
	private static int intDefaultIndexOfWindOption = 0;
	private static boolean isDefaultPlaySound = true;
	
	
	/**
	 * Returns a fixed 84 whatever isRotate is; getCellHieghtIncremental likewise always returns
	 * 100.
	 */
	public static int getCellHieght(boolean isRotate) {
		int height = 84;
		return height;
	}

	public static int getCellHieghtIncremental(boolean isRotate) {
		int incremental = 100;
		return incremental;
	}
	
	/**
	 * An instance method that scales 264 by the density and truncates, for example 264 * 1.5 = 396
	 * and 264 * 1.33 = 351.12, which becomes 351. The orientation argument is not read.
	 */
	public int getHeightGridView(int intOrientation, float fltDensity) {
		int intTemp = 264;
		return (int) (intTemp * fltDensity);
	}
	
	/**
	 * True only when the trimmed, lower-cased model name is "s520" and the view is not rotated.
	 */
	public static boolean isNeedToGetLandscapeView(boolean isRotate) {
		return Build.MODEL.trim().toLowerCase().equals("s520") && !isRotate;	
	}
	
	static {
		// Defaults are set first, so a missing file leaves them in place.
		intTransparentDegree = intDefaultTransparentDegree;
		intIndexOfUpdateInterval = intDefaultIndexOfUpdateInterval;
		intIndexOfWindOption = intDefaultIndexOfWindOption;
		isPlaySound = isDefaultPlaySound;

		// Optional overrides read as key=value lines from a config file
		String strKeyTransparent = "KeyTransparent";
		String strKeyUpdateInterval = "KeyUpdateInterval";
		String strKeyWindOption = "KeyWindOption";
		String strKeySound = "KeySound";
		HashMap<String, String> dicKeyValue = new HashMap<String, String>();
		String filePath = "/mnt/sdcard/config.txt";
		File file = new File(filePath);
		boolean exists = file.exists();
		Scanner scanner = null;
		try {
			if (exists) {
				scanner = new Scanner(file, "utf-8");
				while (scanner.hasNext()) {
					// Each line is trimmed and split at "=". Lines with no "=" or with nothing
					// after it are dropped. "a=b=c" stores "b". A repeated key keeps its last
					// value.
					String[] lstStrTemp = scanner.nextLine().trim().split("=");
					if (lstStrTemp.length > 1)
						dicKeyValue.put(lstStrTemp[0].trim(),
								lstStrTemp[1].trim());
				}
				scanner.close();

				String strValue = dicKeyValue.get(strKeyTransparent);
				if (strValue != null) {
					// A value outside 0 to 100 is replaced with 0.
					intTransparentDegree = Integer.parseInt(strValue);
					if (intTransparentDegree < 0 || intTransparentDegree > 100) {
						intTransparentDegree = intDefaultIndexOfUpdateInterval;
					}
				}
				strValue = dicKeyValue.get(strKeyWindOption);
				if (strValue != null) {
					// The wind option is taken as parsed, with no range check.
					intIndexOfWindOption = Integer.parseInt(strValue);
				}
				strValue = dicKeyValue.get(strKeyUpdateInterval);
				if (strValue != null) {
					intIndexOfUpdateInterval = Integer.parseInt(strValue);
					// The interval index must lie in 0 to 5; for example, 7 becomes 0.
					if (intIndexOfUpdateInterval < 0 || intIndexOfUpdateInterval > 5) {
						intIndexOfUpdateInterval = intDefaultIndexOfUpdateInterval;
					}
				}
				strValue = dicKeyValue.get(strKeySound);
				if (strValue != null) {
					// Only "true", in any case, gives true; any other text gives false.
					isPlaySound = Boolean.parseBoolean(strValue);
				}
			}

		} catch (Exception exception) {
			// Any exception, such as a non-numeric value, stops the reading. Fields assigned
			// before it keep their parsed values, and the rest keep their defaults.
			exception.printStackTrace();
		}
	}

}
