/*
 * Backs a list of hourly forecasts and inserts weekday label rows between days. setHourArray
 * rebuilds the list so that a label comes first and follows every 23:00 entry that is not the
 * last. getView then draws label rows as colored text, and hour rows as time, temperature and
 * icon. setHourlyTempScale must be called before hour rows are drawn, because both the Celsius
 * check and the suffix read that scale. Counts, items and ids include the label rows.
 */
package tw.obraro.acer.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import java.util.ArrayList;
import java.util.Date;

import tw.obraro.acer.gson.DataGSonHour;

public class ModelHourAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;

	/**
	 * Holds the input hours plus the inserted label rows; in a label row isWeekDay is true and
	 * DateTime holds a weekday name rather than a timestamp.
	 */
	private ArrayList<DataGSonHour> lstDataGSonHour12 = null;
	/**
	 * Rewritten in setImageViewWeather when it exceeds the night icon cap, so the capped value
	 * stays for later rows.
	 */
	private String strNightIcon = "00";
	private String mStrTempScale;

	public ModelHourAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);

	}

	public void setNightIcon(String strNightIconInput) {
		this.strNightIcon = strNightIconInput;
	}

	public void setHourArray(ArrayList<DataGSonHour> lstDataGSonHour12Input) {
		this.lstDataGSonHour12 = getHourArrayWithWeekDay(lstDataGSonHour12Input);
	}

	@Override
	public int getCount() {
		return lstDataGSonHour12 == null ? 0 : lstDataGSonHour12.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDataGSonHour12 == null ? null : lstDataGSonHour12
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated each time and convertView is ignored, so views a row type leaves
		// unset never carry another row's content.
		View view = inflater.inflate(R.layout.hour_item, null);
		DataGSonHour data = lstDataGSonHour12.get(position);
		TextView textview = (TextView) view.findViewById(R.id.hour_time);
		if (data.isWeekDay) {
			textview.setText(data.DateTime);
			// Set Color
			textview.setTextColor(Color
					.parseColor("#FFACFF00"));
		} else {
			textview.setText(getHourString(data.DateTime));
			setTextViewTemperature(data, view);
			setImageViewWeather(data, view);
		}
		return view;

	}

	public void setHourlyTempScale(String strTempScale) {
		mStrTempScale = strTempScale;
	}

	private void setTextViewTemperature(DataGSonHour data, View view) {
		// The stored value is treated as Fahrenheit and is converted only for a Celsius scale. The
		// int cast truncates toward zero, so 21.7 shows as 21 and -0.6 as 0.
		float floatTemperature = data.Temperature.Value;
		if (isTempScaleC()) {
			floatTemperature = ModelUtils.convertTemperatureScaleFromFtoC(
					floatTemperature);

		}
		String strTemperature = String.valueOf((int) floatTemperature);
		TextView textviewTemperature = (TextView) view
				.findViewById(R.id.hour_tempeature);
		textviewTemperature.setText(strTemperature
				+ mStrTempScale);
	}

	private boolean isTempScaleC() {
		// Any scale string containing an uppercase C counts as Celsius.
		return mStrTempScale.contains("C");
	}

	private void setImageViewWeather(DataGSonHour data, View view) {
		// Pads the icon number to two digits, so 7 becomes "07" and the name becomes
		// "citylist_weather_07".
		String strWeatherNumber = String.format("%02d", Integer.valueOf(data.WeatherIcon));
		String strWeatherIcon = "citylist_weather_" + strWeatherNumber;
		int intResIdWeahterIcon = ModelUtils.getDrawableResourceIdByName(
				mContext, strWeatherIcon);
		// set weather icon
		ImageView imageViewWeather = (ImageView) view
				.findViewById(R.id.hour_weather);
		imageViewWeather.setImageResource(intResIdWeahterIcon);
		// Codes 33 and up also get a moon overlay, chosen from strNightIcon, in the second image
		// view.
		if (Integer.parseInt(strWeatherNumber) >= 33) {
			if (Integer.parseInt(strNightIcon) >= ModelUtils.INT_MAX_NIGHT_ICONID)
				strNightIcon = String.valueOf(ModelUtils.INT_MAX_NIGHT_ICONID);
			intResIdWeahterIcon = ModelUtils.getDrawableResourceIdByName(
					mContext, "citylist_moon_" + strNightIcon);
			ImageView imageViewWeatherNight = (ImageView) view
					.findViewById(R.id.hour_weather_night);
			imageViewWeatherNight.setImageResource(intResIdWeahterIcon);
		}

	}

	private String getDateString(String inputString) {
		// Keeps the text before the first "T", which is the date part of the timestamp.
		String[] strings = inputString.split("T");
		return strings[0];
	}

	private String getHourString(String hourString) {
		// Expects an ISO-style timestamp whose characters 11 to 15 are HH:mm, the part just after
		// the "T".
		return hourString.substring(11, 16);
	}

	private String getWeekDayAtIndexFromLst(
			ArrayList<DataGSonHour> lstDataGSonHour12Input, int intIndex) {
		DataGSonHour hourObject = lstDataGSonHour12Input.get(intIndex);
		String strDate = getDateString(hourObject.DateTime);
		Date date = ModelUtils.getDateObjectFromString(strDate);
		return ModelUtils.getWeekDayFromDate(date);

	}

	/**
	 * Example: hours 22:00 and 23:00 followed by 00:00 of the next day become label, 22:00, 23:00,
	 * label, 00:00, and each label names the weekday of the entry after it. An empty input returns
	 * an empty list with no label.
	 */
	private ArrayList<DataGSonHour> getHourArrayWithWeekDay(
			ArrayList<DataGSonHour> lstDataGSonHour12Input) {
		ArrayList<DataGSonHour> lstDataGsonHourWithWeekDay = new ArrayList<DataGSonHour>();
		if (lstDataGSonHour12Input.isEmpty()) {
			return lstDataGsonHourWithWeekDay;
		}
		DataGSonHour dataGsonHourWeekday_firstItem = new DataGSonHour();
		dataGsonHourWeekday_firstItem.isWeekDay = true;
		dataGsonHourWeekday_firstItem.DateTime = getWeekDayAtIndexFromLst(
				lstDataGSonHour12Input, 0);
		lstDataGsonHourWithWeekDay.add(dataGsonHourWeekday_firstItem);
		for (int i = 0; i < lstDataGSonHour12Input.size(); i++) {
			DataGSonHour dataGSonHour = lstDataGSonHour12Input.get(i);
			lstDataGsonHourWithWeekDay.add(dataGSonHour);
			if (getHourString(dataGSonHour.DateTime).equals("23:00")) {
				// A 23:00 entry at the end gets no trailing label, since no later hour exists to
				// name its day.
				if (i != lstDataGSonHour12Input.size() - 1) {
					DataGSonHour dataGSonHourWeekday = new DataGSonHour();
					dataGSonHourWeekday.isWeekDay = true;
					dataGSonHourWeekday.DateTime = getWeekDayAtIndexFromLst(
							lstDataGSonHour12Input, i + 1);
					lstDataGsonHourWithWeekDay.add(dataGSonHourWeekday);
				}

			}

		}
		return lstDataGsonHourWithWeekDay;

	}
}
