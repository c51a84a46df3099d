/*
 * Static helpers for weather display. They parse "yyyy-MM-dd" dates, produce weekday names,
 * convert Fahrenheit to Celsius and look up drawables by name. They also map weekday numbers or
 * names to string resources and build video resource names. Lists filled at class load sort
 * two-digit weather icon codes into five categories. getVideoString checks those lists to pick a
 * video name, and getResourceVideoName adds an orientation suffix.
 */
package tw.obraro.acer.app;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.galdador.android.widget.weatherwidget.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ModelUtils {
	public static final String apikey = "YOUR_API_KEY";
	public static final String partnercode = "YOUR_PARTNER_CODE";
	
	/**
	 * These values equal Calendar.SUNDAY through Calendar.SATURDAY (1 to 7), so
	 * Calendar.DAY_OF_WEEK results can be switched on directly.
	 */
	public static final int SUNDAY = 1;
	public static final int MONDAY = 2;
	public static final int TUESDAY = 3;
	public static final int WEDNESDAY = 4;
	public static final int THURSDAY = 5;
	public static final int FRIDAY = 6;
	public static final int SATURDAY = 7;

	public static final int INT_MAX_NIGHT_ICONID = 29;
		
	private static String LOG_TAG = "ModelUtility";
	/**
	 * Icon codes are stored as zero-padded two-digit strings, and contains() compares with equals,
	 * so "1" would not match "01".
	 */
	private static Vector<String> lstSunnyId = new Vector<String>();
	private static Vector<String> lstRainId = new Vector<String>();
	private static Vector<String> lstSnowId = new Vector<String>();
	private static Vector<String> lstCloudId = new Vector<String>();
	private static Vector<String> lstThunderId = new Vector<String>();
	
	static{
		// Codes listed in none of the five lists, such as 09, 10 and 26–28, fall through to the
		// sunny default in getVideoString. No code appears in more than one list.
		lstSunnyId.add("01");
		lstSunnyId.add("02");
		lstSunnyId.add("03");
		lstSunnyId.add("04");
		lstSunnyId.add("05");
		lstSunnyId.add("06");
		
		lstCloudId.add("07");
		lstCloudId.add("08");
		lstCloudId.add("11");
		
		lstRainId.add("12");
		lstRainId.add("13");
		lstRainId.add("14");
		
		lstThunderId.add("15");
		lstThunderId.add("16");
		lstThunderId.add("17");
		
		// Code 18 joins the rain list even though it follows the thunder codes.
		lstRainId.add("18");
		
		lstSnowId.add("19");
		lstSnowId.add("20");
		lstSnowId.add("21");
		lstSnowId.add("22");
		lstSnowId.add("23");
		lstSnowId.add("24");
		lstSnowId.add("25");
		lstSnowId.add("29");

		lstSunnyId.add("30");
		
		lstSnowId.add("31");

		lstSunnyId.add("32");
		lstSunnyId.add("33");
		lstSunnyId.add("34");
		lstSunnyId.add("35");
		lstCloudId.add("36");
		
		lstCloudId.add("37");
		lstCloudId.add("38");
		
		lstRainId.add("39");
		lstRainId.add("40");
		
		lstThunderId.add("41");
		lstThunderId.add("42");
		
		lstSnowId.add("43");
		lstSnowId.add("44");
	}

	public static Date getDateObjectFromString(String strDate){	
		// A new formatter is built on each call and uses the default time zone. Text that fails to
		// parse is logged and gives null, so callers must handle null.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date dateAccuWeatherForecast = null;

		try{
			dateAccuWeatherForecast = dateFormat.parse(strDate);
		}
		catch(Exception e){
			Log.d("waetherapp", "03:" + e.toString());
		}

		return dateAccuWeatherForecast;
	}

	public static String getWeekDayFromDate(Date date){
		// "EEEE" gives the full weekday name in the device's default locale.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
		return simpleDateformat.format(date);
	}

	public static float convertTemperatureScaleFromFtoC(float tempScaleF){
		// Float arithmetic, e.g. 212 gives (212 - 32) * 5 / 9 = 100 and 32 gives 0.
		return (tempScaleF - 32) * 5 / 9;
	}
	
	public static int getDrawableResourceIdByName(Context context, String strDrawableName){
		// getIdentifier returns 0 when no drawable of that name exists in the app's package.
		return context.getResources().getIdentifier(
				                          strDrawableName, 
				                          "drawable", 
				                          context.getPackageName()); 	    			
	}	
	
	public static int getStringResourceId(String strKey){
		int intWeekDay = R.string._sunday_short;
		
		// The "".equals test cannot throw on null, and the null check after it stops toLowerCase
		// from running on null.
		if("".equals(strKey) || strKey == null){
			return intWeekDay;
		}
		
		strKey = strKey.toLowerCase();
		if(strKey.equals("sunday")){
			intWeekDay = R.string._sunday_short;
		}
		else if(strKey.equals("monday")){
			intWeekDay = R.string._monday_short;
		}
		else if(strKey.equals("tuesday")){
			intWeekDay = R.string._tuesday_short;
		}
		else if(strKey.equals("wednesday")){
			intWeekDay = R.string._wednesday_short;
		}
		else if(strKey.equals("thursday")){
			intWeekDay = R.string._thursday_short;
		}
		else if(strKey.equals("friday")){
			intWeekDay = R.string._friday_short;
		}
		else{
			intWeekDay = R.string._saturday_short;
		}
		return intWeekDay;
	}
	
	/**
	 * intAddDay may be negative, and Calendar.add carries across month and year ends. For example,
	 * 1 gives tomorrow's weekday.
	 */
	public static int getTodayOfWeek(int intAddDay, boolean boolShort){
		Calendar calendar = Calendar.getInstance();
		
		if(intAddDay != 0){
			calendar.add(Calendar.DAY_OF_YEAR, intAddDay);
		}
		
		int intDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		return getWeekDayByNumber(intDayOfWeek, boolShort);
	}
	
	public static int getWeekDayByNumber(int intDayOfWeek, boolean boolShort){
		int id = R.string._sunday_short;
		
		switch(intDayOfWeek){
			case SUNDAY:
				id = (boolShort)? R.string._sunday_short: 
		    	                      R.string._sunday;
				break;
			case MONDAY:
				id = (boolShort)? R.string._monday_short: 
		    	                      R.string._monday;
				break;
			case TUESDAY:
				id = (boolShort)? R.string._tuesday_short: 
		    	                      R.string._tuesday;
				break;
			case WEDNESDAY:
				id = (boolShort)? R.string._wednesday_short: 
				                      R.string._wednesday;
				break;
			case THURSDAY:
				id = (boolShort)? R.string._thursday_short: 
				                      R.string._thursday;
				break;
			case FRIDAY:
				id = (boolShort)? R.string._friday_short: 
				                      R.string._friday;
				break;
			case SATURDAY:
				id = (boolShort)? R.string._saturday_short: 
				                      R.string._saturday;
				break;
			// Numbers outside 1–7 fall back to Sunday.
			default:
				id = (boolShort)? R.string._sunday_short: 
			                          R.string._sunday;
				break;
		}
		
		return id;
	}
	
	public static String getStringDay(int intDayOfWeek){
		// Any number outside 1–7 returns "sunday". The lowercase names match the keys
		// getStringResourceId compares against.
		String strDay = "sunday";
		
		if (intDayOfWeek == SUNDAY) {
			strDay = "sunday";
		} else if (intDayOfWeek == MONDAY) {
			strDay = "monday";
		} else if (intDayOfWeek == TUESDAY) {
			strDay = "tuesday";
		} else if (intDayOfWeek == WEDNESDAY) {
			strDay = "wednesday";
		} else if (intDayOfWeek == THURSDAY) {
			strDay = "thursday";
		} else if (intDayOfWeek == FRIDAY) {
			strDay = "friday";
		} else if (intDayOfWeek == SATURDAY) {
			strDay = "saturday";
		}	
		
		return strDay;
	}
	/**
	 * For example, night, icon "33" and portrait give "night_clear_portrait".
	 */
	public static String getResourceVideoName(boolean boolNight, String strWeatherIcon, int intOrientation){
		String videoName = getVideoString(boolNight,strWeatherIcon);
		videoName += (Configuration.ORIENTATION_PORTRAIT == intOrientation)?"_portrait":"_landscape";
		return videoName;
	}

	public static String getVideoString(boolean boolNight, String strWeatherIcon){
    	String videoName = "";

    	// The day/night prefix always comes first, then the category word.
    	videoName += boolNight?"night_":"day_";


		if (lstSunnyId.contains(strWeatherIcon)) {
			// Only the sunny category changes its word at night, to "clear".
			videoName += boolNight?"clear":"sunny";
		} else if (lstRainId.contains(strWeatherIcon)) {
			videoName += "rain";
		} else if (lstSnowId.contains(strWeatherIcon)) {
			videoName += "snow";
		} else if (lstCloudId.contains(strWeatherIcon)) {
			videoName += "cloudy";
		} else if (lstThunderId.contains(strWeatherIcon)) {
			videoName += "thunder";
		} else
		{			
			// Unlisted or null icon codes still yield "sunny", even at night, e.g. "night_sunny".
			videoName += "sunny";
		}

		return videoName;

	}
}
