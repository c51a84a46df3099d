/*
 * Static helpers for a weather display. A static block fills four string-id tables once at class
 * load, and getBackgroundInformation, canShowWeatherAtNight and getNightWeatherIcon only read them
 * afterwards. isNight combines three parsers that turn sunrise, sunset and current-time strings
 * into Date objects that all carry today's date, so they can be compared. Other helpers append
 * timestamped lines to a log file, scale dp values by screen density, shorten English weekday
 * names and turn a day string into a string resource through ModelUtils.
 */
package tw.obraro.acer.library;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import tw.obraro.acer.app.ModelUtils;

public class ModelUtility
{
	/**
	 * Background codes returned by getBackgroundInformation; _NIGHT is also the result for an id
	 * found in none of the three weather tables.
	 */
	public static final int _SUNNY = 1;
	public static final int _RAIN = 2;
	public static final int _SNOW = 3;
	public static final int _NIGHT = 4;
	
	private static Vector<String> lstSunnyId = new Vector<String>();
	private static Vector<String> lstRainId = new Vector<String>();
	private static Vector<String> lstSnowId = new Vector<String>();
	
	private static Vector<String> lstShowAtNight = new Vector<String>();
	
	static
	{
		lstSunnyId.add("01");
		lstSunnyId.add("02");
		lstSunnyId.add("03");
		lstSunnyId.add("04");
		lstSunnyId.add("05");
		lstSunnyId.add("06");
		
		lstRainId.add("07");
		lstRainId.add("08");
		lstRainId.add("11");
		lstRainId.add("12");
		lstRainId.add("13");
		lstRainId.add("14");
		lstRainId.add("15");
		lstRainId.add("16");
		lstRainId.add("17");
		lstRainId.add("18");
		
		lstSnowId.add("19");
		lstSnowId.add("20");
		lstSnowId.add("21");
		lstSnowId.add("22");
		lstSnowId.add("23");
		lstSnowId.add("24");
		lstSnowId.add("25");
		lstSnowId.add("29");
		
		// Ids 30 to 32 are split between the sunny and snow tables, so an id's table cannot be
		// inferred from its numeric range.
		lstSunnyId.add("30");
		lstSnowId.add("31");
		lstSunnyId.add("32");
		
		// Ids that getNightWeatherIcon keeps at night; this table overlaps the others, e.g. "07"
		// is both a rain id and showable at night.
		lstShowAtNight.add("07");
		lstShowAtNight.add("08");
		lstShowAtNight.add("11");
		lstShowAtNight.add("12");
		lstShowAtNight.add("15");
		lstShowAtNight.add("18");
		lstShowAtNight.add("19");
		lstShowAtNight.add("24");
		lstShowAtNight.add("25");
		lstShowAtNight.add("26");
		lstShowAtNight.add("29");
		lstShowAtNight.add("30");
		lstShowAtNight.add("31");
		lstShowAtNight.add("32");
		lstShowAtNight.add("33");
		lstShowAtNight.add("34");
		lstShowAtNight.add("35");
		lstShowAtNight.add("36");
		lstShowAtNight.add("37");
		lstShowAtNight.add("38");
		lstShowAtNight.add("39");
		lstShowAtNight.add("40");
		lstShowAtNight.add("41");
		lstShowAtNight.add("42");
		lstShowAtNight.add("43");
		lstShowAtNight.add("44");
	}
	
	/**
	 * Opens the fixed path in append mode on every call and writes one line shaped "yyyy/MM/dd
	 * HH:mm:ss : text"; every exception, such as a missing card, is swallowed so the caller never
	 * sees a failure.
	 */
	public static void writeLogToSDCard(String strLog)
	{
		try
		{
	       File outputFile = new File("/mnt/external_sd/weather_log.txt");
	       FileWriter writer = new FileWriter(outputFile, true);
	       
	       DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	       Date date = new Date();
	       String strCurrentDatetime = dateFormat.format(date);
	       
	       String strLogSaved = strCurrentDatetime + " : " + strLog + "\n";
	       
	       writer.append(strLogSaved);
	       writer.flush();
	       writer.close();
		}
		catch (Exception e)
		{
			
		}
	}
	
	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160F is the scale relative to a 160 dpi screen, e.g. at 480 dpi, 10 dp
		// gives 10 * 3 = 30 px.
		return dp * (metrics.densityDpi / 160F);
	}
	
	/**
	 * All three Dates share today's date and differ only in hour and minute, so night means now is
	 * before sunrise or after sunset; a time equal to either one counts as day.
	 */
	public static boolean isNight(String strSunRise, String strSunSet, String currentTime)
	{
		Date dateSunRise = getDateSunRise(strSunRise);
		Date dateSunSet = getDateSunSet(strSunSet);
		Date dateCurrent = getCurrentDate(currentTime);
		
		return dateSunRise.after(dateCurrent) || dateSunSet.before(dateCurrent);
	}
	
	/**
	 * Night wins over the id, e.g. ("07", false) gives _RAIN but ("07", true) gives _NIGHT.
	 */
	public static int getBackgroundInformation(String strWeatherId, boolean boolNight)
	{
		int intBackground = ModelUtility._NIGHT;
		if (!boolNight)
		{
			if (lstSunnyId.contains(strWeatherId))
			{
				intBackground = ModelUtility._SUNNY;
			}
			else if (lstRainId.contains(strWeatherId))
			{
				intBackground = ModelUtility._RAIN;
			}
			else if (lstSnowId.contains(strWeatherId))
			{
				intBackground = ModelUtility._SNOW;
			}
		}
		
		return intBackground;
	}
	
	public static boolean canShowWeatherAtNight(String strWeatherId)
	{
		// A null id yields false instead of being looked up.
		return strWeatherId != null ? lstShowAtNight.contains(strWeatherId) : false;
	}
	
	/**
	 * Keeps strNight if it is in the night table, otherwise takes the forecast id if that one is,
	 * otherwise the fixed id "33", e.g. ("01", "07") returns "07".
	 */
	public static String getNightWeatherIcon(String strNight, String strForecaseNight)
	{
		if (!canShowWeatherAtNight(strNight))
		{
			if (ModelUtility.canShowWeatherAtNight(strForecaseNight))
			{
				strNight = strForecaseNight;
			}
			else
			{
				strNight = "33";
			}
		}
		
		return strNight;
	}
	
	/**
	 * Splits on "_" and reads the time from part 2 as "h:mm", treating a fourth part as an AM/PM
	 * marker, e.g. "x_y_12:30_PM" gives 12:30 and "x_y_12:30_AM" gives 0:30. Fewer than three
	 * parts throws before any fallback; a bad hour or minute falls back to 8 or 0.
	 */
	public static Date getCurrentDate(String currentTime)
	{
		Date dateCurrent = new Date();
		String[] lstTime = currentTime.split("_");
		String[] lstStrTime = lstTime[2].split(":");
		int intHour, intMinute;
	
		if (lstTime.length == 4)
		{	
			try
			{
				//AM/PM
				intHour = Integer.parseInt(lstStrTime[0]);
				// 12 AM is midnight, so 12 becomes 0 here and the PM shift below adds 12 back for
				// noon.
				if (intHour == 12)
					intHour = 0;
			}
			catch (Exception ex)
			{
				Log.d("waetherapp", "22:" + ex.toString());
				intHour = 8;
			}
			
			try
			{
				intMinute = Integer.parseInt(lstStrTime[1]);
			}
			catch (Exception ex)
			{
				Log.d("waetherapp", "23:" + ex.toString());
				intMinute = 0;
			}
			
			if ("PM".equals(lstTime[3]) && intHour < 12)
				intHour = intHour + 12;
		}
		else
		{									
			try
			{
				//24 hours
				intHour = Integer.parseInt(lstStrTime[0]);
				// In 24-hour form an hour of 24 is taken as midnight.
				if (intHour == 24)
					intHour = 0;
			}
			catch (Exception ex)
			{
				Log.d("waetherapp", "24:" + ex.toString());
				intHour = 8;
			}
			
			try
			{
				intMinute = Integer.parseInt(lstStrTime[1]);
			}
			catch (Exception ex)
			{
				Log.d("waetherapp", "25:" + ex.toString());
				intMinute = 0;
			}
		}
		
		// setHours and setMinutes keep today's date in the default time zone and leave the seconds
		// of the moment the Date was created.
		dateCurrent.setHours(intHour);
		dateCurrent.setMinutes(intMinute);
		return dateCurrent;
	}
	
	/**
	 * Reads "h:mm" with any text after a space ignored, e.g. "6:45 AM" gives 06:45 today; the hour
	 * is used as given, and bad parts fall back to 7 and 0.
	 */
	public static Date getDateSunRise(String strSunRise)
	{
		Date dateCurrent = new Date();
		String[] lstStrTime = strSunRise.split(":");
		int intHour, intMinute;
		
		try
		{
			intHour = Integer.parseInt(lstStrTime[0]);
		}
		catch (Exception ex)
		{
			Log.d("waetherapp", "26:" + ex.toString());
			intHour = 7;
		}
		
		try
		{
			intMinute = Integer.parseInt(lstStrTime[1].split(" ")[0]);
		}
		catch (Exception ex)
		{
			Log.d("waetherapp", "27:" + ex.toString());
			intMinute = 0;
		}
		
		dateCurrent.setHours(intHour);
		dateCurrent.setMinutes(intMinute);
		return dateCurrent;
	}
	
	/**
	 * Same parsing as sunrise, but an hour below 12 is moved to the afternoon, e.g. "6:30 PM"
	 * gives 18:30 while "12:10" stays 12:10; a bad hour falls back to 19.
	 */
	public static Date getDateSunSet(String strSunSet)
	{
		Date dateCurrent = new Date();
		String[] lstStrTime = strSunSet.split(":");
		int intHour, intMinute;
		try
		{
			intHour = Integer.parseInt(lstStrTime[0]);
			if (intHour < 12)
				intHour = intHour + 12;
		}
		catch (Exception ex)
		{
			Log.d("waetherapp", "28:" + ex.toString());
			intHour = 19;
		}
		
		try
		{
			intMinute = Integer.parseInt(lstStrTime[1].split(" ")[0]);
		}
		catch (Exception ex)
		{
			Log.d("waetherapp", "29:" + ex.toString());
			intMinute = 0;
		}
		
		dateCurrent.setHours(intHour);
		dateCurrent.setMinutes(intMinute);
		return dateCurrent;
	}
	
	/**
	 * Spaces are removed first, but the comparisons test the original string, so "Monday" gives
	 * "Mon" while " Monday" gives "Monday".
	 */
	public static String getAbreviateWeekday(String strOriginWeekday)
	{
		String strAbreviateWeekday = strOriginWeekday.replace(" ", "");
		
		if (strOriginWeekday.equals("Monday"))
		{
			strAbreviateWeekday = "Mon";
		}
		else if (strOriginWeekday.equals("Tuesday"))
		{
			strAbreviateWeekday = "Tue";
		}
		else if (strOriginWeekday.equals("Wednesday"))
		{
			strAbreviateWeekday = "Wed";
		}
		else if (strOriginWeekday.equals("Thursday"))
		{
			strAbreviateWeekday = "Thu";
		}
		else if (strOriginWeekday.equals("Friday"))
		{
			strAbreviateWeekday = "Fri";
		}
		else if (strOriginWeekday.equals("Saturday"))
		{
			strAbreviateWeekday = "Sat";
		}
		else if (strOriginWeekday.equals("Sunday"))
		{
			strAbreviateWeekday = "Sun";
		}
		
		return strAbreviateWeekday;
	}
	
	public static String getLanguage()
	{
		Locale locale = Locale.getDefault();
    	return locale.getLanguage();
	}
	
	public static boolean isLanguageSettingEnglish()
	{
		return getLanguage().equals("en");
	}
	
	/**
	 * The 1-based day number from parseDay goes to ModelUtils.getWeekDayByNumber, whose result is
	 * used as a string resource id.
	 */
	public static String getWeekDay(Context context, String strWeekDay, boolean isShort)
	{
		return context.getString(ModelUtils.getWeekDayByNumber(parseDay(strWeekDay), isShort));
	}
	
	private static int parseDay(String strDay)
	{
		String[] lstDay = new String[]
				{ "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		// From KitKat on, "sun" to "sat" map case-insensitively to 1 to 7, e.g. "Wed" gives 4.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			int day = 0;
			for (day = 0; day < 7; day++)
			{
				if (strDay.equalsIgnoreCase(lstDay[day]))
				{
					return day + 1;
				}
			}
          
			// No name matched, so day is 7 after the loop and the result is 8.
			return day + 1;
		}
		else
		{	
			// Below KitKat, strDay must already be a number, otherwise parseInt throws.
			return Integer.parseInt(strDay);
		}
	}
}
