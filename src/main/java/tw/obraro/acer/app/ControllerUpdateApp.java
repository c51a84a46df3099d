/*
 * Turns a parsed weather record into what the main weather screen shows. updateWeatherInformation
 * copies current conditions into pending fields: location, icon codes, temperature and wind text,
 * humidity, UV, links and a day-or-night flag. setWeatherContent then paints those fields, the
 * background and the icons onto the view, so it has to run after updateWeatherInformation.
 * updateListInformation separately fills the four forecast-day slots, the hourly adapter and the
 * life-style grid. Each forecast pass reuses one data holder and one view holder, re-packed for
 * every slot.
 */
package tw.obraro.acer.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tw.obraro.acer.gson.DataGSonHour;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelBitmapFactory;
import tw.obraro.acer.library.ModelUtility;

public class ControllerUpdateApp {
	/**
	 * Degree sign appended to every temperature string built here.
	 */
	private static final char DEGREE = '\u00b0';

	/**
	 * Static, so it holds the activity of the most recently built instance for all instances. It
	 * is null when the constructor's context is not an Activity, yet every string, resource and
	 * browser call in this class goes through it.
	 */
	private static Activity myActivity = null;

	private ModelBitmapFactory modelBitmapFactory = null;
	private ArrayAdapter<HashMap<String, String>> arrayAdapterLifeStyle = null;
	private String LOG = this.getClass().getName();

	/**
	 * The "Next" fields hold what the latest updateWeatherInformation read, until
	 * setWeatherContent paints them.
	 */
	private String strNextLocationName;
	private String strNextSunIcon;
	private String strNextTempDay1;
	private float fltNextWindDirection;
	private String strNextWindInfo;
	private String strNextHumidity;
	private String strNextUv;
	private String strNextUvIndex;
	/**
	 * Degree sign plus scale letter, for example "°C". Only updateListInformation sets it, and it
	 * is handed to the hourly adapter.
	 */
	private String strTempScale;
	private String strNexWindDirection;
	private String strPreviousMoonIcon;
	private String strPreviousSunIcon;
	private String strNextMoonIcon;
	
	/**
	 * Today's day and night forecast icons, defaulting to "03" and "00". During the day they
	 * replace current icon codes of 33 or above.
	 */
	private String strForecastDay;
	private String strForecastNight;
	private String strTodayHighTemp = "";
	private String strTodayLowTemp = "";
	private String strTodayDay = "";
	/**
	 * Set by updateWeatherInformation. Selects the moon overlay, the icon and the night
	 * background.
	 */
	private boolean boolNight = false;
	private String strLocalLanguage;
	/**
	 * Icon code actually chosen by setWeatherImage. It is then copied to the view's
	 * strWeatherIcon.
	 */
	private String strImageIcon = "03";
	private String strLocationId;

	private ViewWeatherAppMain viewWeatherApp = null;
	private ModelLifeStyleUtils _modelLifeStyleUtils = new ModelLifeStyleUtils();
	/**
	 * Fallback icon per forecast index, used when a day is missing. Slots only ask for indexes 1
	 * to 4.
	 */
	private final String[] strDefaultForecastWeatherIcon = { "03", "01", "03", "08", "15" };

	public ControllerUpdateApp(Context context, ViewWeatherAppMain viewWeatherAppInput) {
		myActivity = (context instanceof Activity) ? (Activity) context : null;
		modelBitmapFactory = new ModelBitmapFactory(myActivity);
		viewWeatherApp = viewWeatherAppInput;
	}
	
	public void updateWeatherViewAfterLoadData(){
		if (viewWeatherApp != null) {
    		viewWeatherApp.setAppContentView(0);
    	}
    }

	/**
	 * With no forecast list, only the four day slots are reset to defaults; the hourly list and
	 * the grid keep their old content.
	 */
	public void updateListInformation(DataWeather dataWeather) {
		DataDays dataDays = dataWeather.dataDays;

		if (dataDays == null) {
			renewListViewContentWithoutData();
		} else {
			// day_gall
			strTempScale = new StringBuilder(String.valueOf(DEGREE)).append(dataWeather.strTempScale).toString();
			strLocationId = dataWeather.strCityId;

			// strTempScale is set just above, before the hourly adapter receives it.
			renewListViewContent(dataDays);
			// hour_gall
			renewListViewHourly(dataWeather.lstDataGSonHour12);
			// life_style
			renewGridViewContent(dataWeather.dicLifeStyleToValue);
		}
	}

	/**
	 * Only gathers values into fields and two link strings on the view. Nothing visible changes
	 * until setWeatherContent runs.
	 */
	public void updateWeatherInformation(DataWeather dataWeather) {
		// save the previous background information
		strPreviousSunIcon = strNextSunIcon;
		strPreviousMoonIcon = strNextMoonIcon;
		
		// get the location name, SunIcon, temperature
		strNextLocationName = dataWeather.strCity;
		strNextSunIcon = dataWeather.strWeathericon;

		// Guarantees a numeric code, because setWeatherImage and getBackgroundStatus run
		// Integer.parseInt on it.
		if (strNextSunIcon == null || "".equals(strNextSunIcon)) {
			strNextSunIcon = "03";
		}

		// Local variable that shadows the field of the same name. Example: scale "F" with
		// temperature "72" gives "72°F".
		String strTempScale = new StringBuilder(String.valueOf(DEGREE)).append(dataWeather.strTempScale).toString();
		strNextTempDay1 = new StringBuilder(String.valueOf(dataWeather.strTemperature)).append(strTempScale).toString();
		// String.valueOf(null) would produce "null°F", so a missing temperature becomes an empty
		// string instead.
		if (dataWeather.strTemperature == null || "".equals(dataWeather.strTemperature)) {
			strNextTempDay1 = "";
		}

		// check day or night
		String strLocalTime = ControllerHandleUserSettings.getLocationTime(dataWeather.strCityId);

		// specify today's weather data
		DataDays dataDays = dataWeather.dataDays;
		if (dataDays != null && dataDays.size() > 0) {
			DataDay dataDay = dataDays.get(0);
			strForecastDay = dataDay.strWeathericon;
			strForecastNight = dataDay.strNightWeathericon;
			// High and low carry the degree sign but no scale letter, e.g. "75°". Their length,
			// three characters or less, later picks the text views in setWeatherContent.
			strTodayHighTemp = new StringBuilder(String.valueOf(dataDay.strHighTemperature)).append(DEGREE).toString();
			strTodayLowTemp = new StringBuilder(String.valueOf(dataDay.strLowTemperature)).append(DEGREE).toString();
			// The week day comes from the second "_"-separated part of the local time string, so
			// that string must contain at least one underscore.
			String[] lstStr = strLocalTime.split("_");
			strTodayDay = ModelUtility.getWeekDay(myActivity, lstStr[1], false);
		} else {
			strForecastDay = "";
			strForecastNight = "";
			strTodayHighTemp = "";
			strTodayLowTemp = "";
			strTodayDay = myActivity.getString(ModelUtils.getTodayOfWeek(0, false));
		}
		if ("".equals(strForecastDay)) {
			strForecastDay = "03";
		}
		if ("".equals(strForecastNight)) {
			strForecastNight = "00";
		}

		// icon for night
		strNextMoonIcon = dataWeather.strNighticon;

		// These defaults feed isNight when there is no forecast day to supply real sunrise and
		// sunset times.
		String strSunrise = "7:00 AM";
		String strSunset = "7:00 PM";
		if (dataWeather.dataDays != null && dataWeather.dataDays.size() > 0) {
			DataDay dataDay = dataWeather.dataDays.get(0);
			strSunrise = dataDay.strSunRise;
			strSunset = dataDay.strSunSet;
		}
		
		boolNight = ModelUtility.isNight(strSunrise, strSunset, strLocalTime);
		
		// wind direction
		if(Constants.dicWindDirectionToAngle.containsKey(dataWeather.strWinddirection)){
			fltNextWindDirection = Constants.dicWindDirectionToAngle.get(dataWeather.strWinddirection);
		}else{
			try {
				fltNextWindDirection = Float.parseFloat(dataWeather.strWinddirection);
			} catch (NumberFormatException ex) {
				Log.d("waetherapp","02:"+ex.toString());
				fltNextWindDirection = 0f;
			}
			dataWeather.strWinddirection = Constants.dicWindAngleToDirection.get(fltNextWindDirection);

		}
		strNexWindDirection = dataWeather.strWinddirection;

		// wind info
		if (!"".equals(dataWeather.strWindspeed) && dataWeather.strWindspeed != null) {
			String strWindUnit = viewWeatherApp.controllerHandleUserSettings.getWindUnitString();

			String windSpeedData = transferWindUnit(dataWeather.strWindspeed, strWindUnit);
			String windGustsData = transferWindUnit(dataWeather.strWindgusts, strWindUnit);

			strNextWindInfo = new StringBuilder(String.valueOf(dataWeather.strWinddirection)).append(" ").append(windSpeedData).append(" ").append(strWindUnit).append("\n")
					.append(ModelMultiLanguage.getGutsText(myActivity)).append(" ").append(windGustsData).append(" ").append(strWindUnit).toString();
		} else {
			strNextWindInfo = "";
		}

		// humidity
		strNextHumidity = dataWeather.strHumidity;

		// uv
		strNextUv = ModelMultiLanguage.getUvText(myActivity, dataWeather.strUvindex);
		
		strNextUvIndex = dataWeather.strUVIndexNumber;
		
		// The first day's link, without its query, becomes the extended forecast page.
		if(dataWeather.dataDays != null && dataWeather.dataDays.size() > 0){
			DataDay dataDay = dataWeather.dataDays.get(0);
			// Example: ".../daily-weather-forecast/123?day=1" becomes
			// ".../extended-weather-forecast/123".
			String[] strLink = dataDay.strMobileLink.split("\\?");
			viewWeatherApp.strLinkDay25 = strLink[0].replace("daily-weather-forecast", "extended-weather-forecast");
		}else{
			viewWeatherApp.strLinkDay25 = "";
		}
		
		// The first hourly entry's link loses its query, and "?hbhhour=24" is added in its place.
		if(dataWeather.lstDataGSonHour12 != null && dataWeather.lstDataGSonHour12.size() > 0){	
			DataGSonHour data24Hr = dataWeather.lstDataGSonHour12.get(0);
			String[] strLink = data24Hr.MobileLink.split("\\?");
			viewWeatherApp.strLinkHour24 = new StringBuilder(strLink[0]).append("?hbhhour=24").toString();
		}else{
			viewWeatherApp.strLinkHour24 = "";
		}
	}

	// converts mph to km/h unless the unit is mph
	private String transferWindUnit(String strDouble, String strUnit) {

		// Double.parseDouble throws on null or non-numeric text, so speed and gusts must both be
		// numbers unless the unit is "mph". The result has at most one fraction digit, formatted
		// for the default locale. Example: "7" becomes "11.2", and "12.5" becomes "20".
		if(!"mph".equals(strUnit)){
			double douNumber = Double.parseDouble(strDouble) * 1.6;
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			strDouble = nf.format(douNumber);
		}
		return strDouble;
	}

	/**
	 * setWeatherImage runs first because it computes strImageIcon, which is copied to the view
	 * just below.
	 */
	public void setWeatherContent() {
		setBackground();
		setWeatherImage();
		
	        viewWeatherApp.strWeatherIcon = strImageIcon;
        viewWeatherApp.boolNight = boolNight;

		// update the widget data
		// country
		viewWeatherApp.textViewCity.setText(strNextLocationName);
		// uv
		viewWeatherApp.textViewUltraviolet.setText(strNextUv);
		
		if (strNextUvIndex == null || "".equals(strNextUvIndex.trim())) {
			strNextUvIndex = "00";
		}
		
		// humidity
		viewWeatherApp.textViewHumidity.setText(strNextHumidity);

		// wind
		viewWeatherApp.textViewWind.setText(strNextWindInfo);
		
		// temperature & day
	  	if (1 == viewWeatherApp.intOrientation){
  			
  			if(strTodayHighTemp.length()<=3&&strTodayLowTemp.length()<=3){
  				viewWeatherApp.textViewTemperatrue_2.setText(strNextTempDay1);
  				viewWeatherApp.textViewTemperatrue_3.setText("");
  			}else{
  				viewWeatherApp.textViewTemperatrue_2.setText("");
  				viewWeatherApp.textViewTemperatrue_3.setText(strNextTempDay1);
  			}
  			viewWeatherApp.textView_temperatrue_high_2.setText(strTodayHighTemp);
  			viewWeatherApp.textView_temperatrue_low_2.setText(strTodayLowTemp);
	  	}else{
  			viewWeatherApp.textViewTemperatrue_2.setText(strNextTempDay1);

	  		if(strTodayHighTemp.length()<=3&&strTodayLowTemp.length()<=3){
	  			viewWeatherApp.textView_temperatrue_high_2.setText(strTodayHighTemp);
	  			viewWeatherApp.textView_temperatrue_high_3.setText("");
	  			viewWeatherApp.textView_temperatrue_low_2.setText(strTodayLowTemp);
	  			viewWeatherApp.textView_temperatrue_low_3.setText("");
	  		}else{
	  			viewWeatherApp.textView_temperatrue_high_2.setText("");
	  			viewWeatherApp.textView_temperatrue_high_3.setText(strTodayHighTemp);
	  			viewWeatherApp.textView_temperatrue_low_2.setText("");
	  			viewWeatherApp.textView_temperatrue_low_3.setText(strTodayLowTemp);
	  		}
		}
		
		viewWeatherApp.textView_day.setText(strTodayDay);
		
		// wind direction 
  		Bitmap bmWind = modelBitmapFactory.getBitmap(R.drawable.app_wind_background,1,true);
  		viewWeatherApp.imageViewWind.setImageBitmap(bmWind);
  		
		// update time
		viewWeatherApp.textViewUpdateTime.setText(ControllerHandleUserSettings.getLastUpdateTime());
	}

	/**
	 * The scale and the list are set before notifyDataSetChanged. The night icon is set after it.
	 */
	private void renewListViewHourly(ArrayList<DataGSonHour> lstDataGSonHour12) {
		viewWeatherApp.modelHourAdapter.setHourlyTempScale(strTempScale);
		viewWeatherApp.modelHourAdapter.setHourArray(lstDataGSonHour12);
		viewWeatherApp.modelHourAdapter.notifyDataSetChanged();
		viewWeatherApp.modelHourAdapter.setNightIcon(strNextMoonIcon);
	}

	/**
	 * Screen slots Day2 to Day5 show dataDays indexes 1 to 4; index 0 is today. Both holders are
	 * shared, so each packViewForecastDay must come right before its own updateForecast.
	 */
	private void renewListViewContent(DataDays dataDays) {

		DataForecastDay dataForecastDay = new DataForecastDay();
		ViewForecastDay viewForecastDay = new ViewForecastDay();
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay2Weather, viewWeatherApp.textViewForecastDay2Higheset, viewWeatherApp.textViewForecastDay2Lowest, viewWeatherApp.textViewForecastDay2, viewWeatherApp.framelayoutDay2);
		updateForecast(1, dataDays, dataForecastDay, viewForecastDay);

		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay3Weather, viewWeatherApp.textViewForecastDay3Higheset, viewWeatherApp.textViewForecastDay3Lowest, viewWeatherApp.textViewForecastDay3, viewWeatherApp.framelayoutDay3);
		updateForecast(2, dataDays, dataForecastDay, viewForecastDay);
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay4Weather, viewWeatherApp.textViewForecastDay4Higheset, viewWeatherApp.textViewForecastDay4Lowest, viewWeatherApp.textViewForecastDay4, viewWeatherApp.framelayoutDay4);
		updateForecast(3, dataDays, dataForecastDay, viewForecastDay);
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay5Weather, viewWeatherApp.textViewForecastDay5Higheset, viewWeatherApp.textViewForecastDay5Lowest, viewWeatherApp.textViewForecastDay5, viewWeatherApp.framelayoutDay5);
		updateForecast(4, dataDays, dataForecastDay, viewForecastDay);
		
	}
	
	/**
	 * A list too short for the index gives a null day, and that slot gets defaults. Example: with
	 * three days, indexes 3 and 4 show icons "08" and "15" and blank temperatures.
	 */
	private void updateForecast(int intForecastDay, DataDays dataDays, DataForecastDay dataForecastDay, ViewForecastDay viewForecastDay) {
		DataDay dataDay = null;
		if(dataDays != null && dataDays.size() > intForecastDay) {
			dataDay = dataDays.get(intForecastDay);
		}
		
		transformDataDayToDataForecastDay(intForecastDay, dataDay, dataForecastDay);
		updateViewForecast(dataForecastDay, viewForecastDay);
	}
	
	/**
	 * Every field is overwritten, so nothing from the previous slot carries over in the shared
	 * holder. A null day also takes its week day from getTodayOfWeek(index, true) and gets an
	 * empty link.
	 */
	private void transformDataDayToDataForecastDay(int intForecastDay, DataDay dataDay, DataForecastDay dataForecastDay) {
		dataForecastDay.strWeatherIcon = (dataDay == null) ? strDefaultForecastWeatherIcon[intForecastDay] : dataDay.strWeathericon;	
		dataForecastDay.strHighTemperature = (dataDay == null) ? "" : dataDay.strHighTemperature;	
		dataForecastDay.strLowTemperature = (dataDay == null) ? "" : dataDay.strLowTemperature;
		
		int intResourceId = (dataDay == null) ? ModelUtils.getTodayOfWeek(intForecastDay, true) : ModelUtils.getStringResourceId(dataDay.strDayCode);
		String strWeekDay = myActivity.getResources().getString(intResourceId);
		dataForecastDay.strWeekDay = strWeekDay;			
		dataForecastDay.strMobileLink = (dataDay == null) ? "" : dataDay.strMobileLink;
	}
	
	/**
	 * Points the shared view holder at one slot's widgets.
	 */
	private void packViewForecastDay(ViewForecastDay viewForecastDay, ImageView imageViewWeather, TextView textViewHighTempeature, TextView textViewLowTempeature, TextView textViewDay, FrameLayout frameLayout){
		viewForecastDay.imageViewWeather = imageViewWeather;
		viewForecastDay.textViewHighTempeature = textViewHighTempeature;
		viewForecastDay.textViewLowTempeature = textViewLowTempeature;
		viewForecastDay.textViewDay = textViewDay;
		viewForecastDay.framelayout = frameLayout;
	}

	private void updateViewForecast(DataForecastDay dataForecastDay, ViewForecastDay viewForecastDay) {
		// the same DataForecastDay is reused for every day, so keep this day's link
		final String strMobileLink = dataForecastDay.strMobileLink;
		
		// The drawable name is built from the icon code, e.g. "app_forecast_weather_08".
		int intResoureIdNew = ModelUtils.getDrawableResourceIdByName(myActivity, "app_forecast_weather_" + dataForecastDay.strWeatherIcon);
		Bitmap bitmap = modelBitmapFactory.getBitmap(intResoureIdNew,
				2, false);
		viewForecastDay.imageViewWeather.setImageBitmap(bitmap);

		String strTempeature = "";
		// The range text, e.g. "75° ~ 60°", is built only when both values are present. It is
		// written into the high-temperature view alone.
		if (dataForecastDay.strHighTemperature.length() > 0&&dataForecastDay.strLowTemperature.length()>0) {
			strTempeature = new StringBuilder(String.valueOf(dataForecastDay.strHighTemperature)).append(DEGREE).append(" ~ ").append(dataForecastDay.strLowTemperature).append(DEGREE).toString();
		}
		viewForecastDay.textViewHighTempeature.setText(strTempeature);
		viewForecastDay.textViewDay.setText(dataForecastDay.strWeekDay);

		// A slot with no link has its listener cleared, so a tap cannot open the page left by
		// earlier data.
		if (dataForecastDay.strMobileLink
				.length() > 0) {
			viewForecastDay.framelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The full stored link, query included, gets a partner parameter added before
					// it opens in a browser.
					String url = new StringBuilder(strMobileLink).append("&partner=").append("YOUR_PARTNER_ID").toString();
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					myActivity.startActivity(browserIntent);
				}
			});
		} else {
			viewForecastDay.framelayout.setOnClickListener(null);		
		}
	}
	
	/**
	 * Same four slots as renewListViewContent, but a null list forces defaults everywhere.
	 */
	private void renewListViewContentWithoutData() {

		DataForecastDay dataForecastDay = new DataForecastDay();
		ViewForecastDay viewForecastDay = new ViewForecastDay();
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay2Weather, viewWeatherApp.textViewForecastDay2Higheset, viewWeatherApp.textViewForecastDay2Lowest, viewWeatherApp.textViewForecastDay2, viewWeatherApp.framelayoutDay2);
		updateForecast(1, null, dataForecastDay, viewForecastDay);
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay3Weather, viewWeatherApp.textViewForecastDay3Higheset, viewWeatherApp.textViewForecastDay3Lowest, viewWeatherApp.textViewForecastDay3, viewWeatherApp.framelayoutDay3);
		updateForecast(2, null, dataForecastDay, viewForecastDay);
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay4Weather, viewWeatherApp.textViewForecastDay4Higheset, viewWeatherApp.textViewForecastDay4Lowest, viewWeatherApp.textViewForecastDay4, viewWeatherApp.framelayoutDay4);
		updateForecast(3, null, dataForecastDay, viewForecastDay);
		
		packViewForecastDay(viewForecastDay, viewWeatherApp.imageViewForecastDay5Weather, viewWeatherApp.textViewForecastDay5Higheset, viewWeatherApp.textViewForecastDay5Lowest, viewWeatherApp.textViewForecastDay5, viewWeatherApp.framelayoutDay5);
		updateForecast(4, null, dataForecastDay, viewForecastDay);
	}

	/**
	 * Sets the main weather image and the moon overlay, and records the chosen code in
	 * strImageIcon.
	 */
	private void setWeatherImage() {
		String strImageId;
		String strMoonObjectIcon;
		Bitmap bm = null;
		int intResoureId = 0;
		
		if (boolNight) {
			strMoonObjectIcon = strNextMoonIcon;
			strImageId = ModelUtility.getNightWeatherIcon(strNextSunIcon, strForecastNight);
			
			// Integer.parseInt requires a numeric moon code. Codes above 29 are capped, so "31"
			// loads "moon_29".
			if(Integer.parseInt(strMoonObjectIcon) >= 29)
				strMoonObjectIcon = "29";
			
			// strImageIcon keeps the current code when it may show at night. The image drawn below
			// still uses the night variant in strImageId.
			strImageIcon = (ModelUtility.canShowWeatherAtNight(strNextSunIcon)) ? strNextSunIcon  : strImageId;
			
			intResoureId = ModelUtils.getDrawableResourceIdByName(myActivity, "moon_" + strMoonObjectIcon);
			bm = modelBitmapFactory.getBitmap(intResoureId,1,true);
			viewWeatherApp.imageViewAppWeatherNight.setImageBitmap(bm);
			viewWeatherApp.imageViewAppWeatherNight.setVisibility(View.VISIBLE);
			
		} else {
			strImageId = strNextSunIcon;
			if(strForecastDay == null){
				strForecastDay = "03";
			}
			
			// Daytime codes of 33 or above are replaced by today's forecast icon. Example: "34"
			// with a forecast of "02" draws "weather_02".
			if(Integer.parseInt(strImageId) >= 33)
				strImageId = strForecastDay;
			
			strImageIcon = strImageId;
			viewWeatherApp.imageViewAppWeatherNight.setVisibility(View.INVISIBLE);
			
		}
		
		intResoureId = ModelUtils.getDrawableResourceIdByName(myActivity, "weather_" + strImageId);
		bm = modelBitmapFactory.getBitmap(intResoureId,1,true);
		viewWeatherApp.imageViewAppWeather.setImageBitmap(bm);

	}
	
	/**
	 * The background status is turned into a drawable resource and set on the background view.
	 */
	private void setBackground() {
		int intBackgroundStatus = getBackgroundStatus();
		int intResId = getBackgroundResource(intBackgroundStatus);
		viewWeatherApp.imageViewAppBackground.setBackgroundDrawable(modelBitmapFactory.getDrawable(intResId,1,false));
	}
	
	private int getBackgroundStatus() {
		int intBackgroundStatus;
		String strIconId;
		if (boolNight) {
			// At night the background is always _NIGHT, whatever the weather.
			intBackgroundStatus = ModelUtility._NIGHT;
		} else {
				strIconId = strNextSunIcon;
			if(strForecastDay == null){
				strForecastDay = "03";
			}
			
			// Same rule as in setWeatherImage: codes of 33 or above fall back to today's forecast
			// icon before the background is classified.
			if(Integer.parseInt(strIconId) >= 33)
				strIconId = strForecastDay;
			
			intBackgroundStatus = ModelUtility.getBackgroundInformation(strIconId, boolNight);
		}
		return intBackgroundStatus;
	}

	// 1 sunny, 2 rain, 3 snow, 4 night
	private int getBackgroundResource(int intBackgroundStatus) {
		// Any status other than rain, snow or night falls back to sunny.
		int intResId = R.drawable.app_background_sunny;
		if (intBackgroundStatus == ModelUtility._RAIN) {
			intResId = R.drawable.app_background_rain;
		} else if (intBackgroundStatus == ModelUtility._SNOW) {
			intResId = R.drawable.app_background_snow;
		} else if (intBackgroundStatus == ModelUtility._NIGHT) {
			intResId = R.drawable.app_background_night;
		}
		return intResId;
	}

	/**
	 * The grid is rebuilt from scratch on every call, and its order follows the map's key
	 * iteration. An entry is dropped when the item name is null or no matching drawable exists.
	 * Example: item "Air Travel" with colour "green" needs "lifestyle_airtravel_green".
	 */
	private void renewGridViewContent(HashMap<Integer, String> dicLifeStyleToValue) {
		ArrayList<HashMap<String, String>> lstLifeStyles = new ArrayList<HashMap<String,String>>();
		for(Integer intIconId : dicLifeStyleToValue.keySet()) {
			String strItem = _modelLifeStyleUtils.getItemName(intIconId);
			if(strItem != null) {
				String strLifeStatus = dicLifeStyleToValue.get(intIconId);	
				String strColor = _modelLifeStyleUtils.getLifeColor(strLifeStatus);
				
				int intResID = modelBitmapFactory.getResourceId("lifestyle_" + strItem.toLowerCase().replace(" ", "") + "_" + strColor,"drawable");
				if(intResID != 0){
					HashMap<String, String> map = new HashMap<String, String>();
					// The adapter reads these keys: the icon resource id as text, a localized
					// name, a status and a colour.
					map.put("lifeIcon", String.valueOf(intResID));
					
					int intResourceId = _modelLifeStyleUtils.getItemNameResourceId(intIconId);
					String strItemName = myActivity.getString(intResourceId);
					
					int intResourceStatusId = _modelLifeStyleUtils.getStatusStringId(strLifeStatus);
					String strStatus = myActivity.getString(intResourceStatusId);
					
					map.put("lifeName", strItemName);
					map.put("lifeStatus", strStatus);
					map.put("lifeColor", strColor);
					lstLifeStyles.add(map);
				}
			}
		}
		
		arrayAdapterLifeStyle = new ModelArrayAdapterLifeStyle(viewWeatherApp, R.layout.gridview_life_style, lstLifeStyles);

		viewWeatherApp.gridview.setAdapter(arrayAdapterLifeStyle);
	}
	
	/**
	 * Holds one forecast slot's values. A single instance is reused across the four slots.
	 */
	private class DataForecastDay{
		public String strWeatherIcon = null;		
		public String strHighTemperature = null;	
		public String strLowTemperature = null;
		public String strWeekDay = null;
		public String strMobileLink = null;
	}
	
	/**
	 * Holds the widgets of the forecast slot being filled. packViewForecastDay re-points it for
	 * each slot.
	 */
	private class ViewForecastDay{
		public ImageView imageViewWeather = null;   
		public TextView textViewHighTempeature = null;
		public TextView textViewLowTempeature = null;
		public TextView textViewDay = null;
		public FrameLayout framelayout = null;
	}
}
