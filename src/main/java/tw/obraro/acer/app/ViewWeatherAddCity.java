/*
 * Lets the user search for a city and returns the chosen one to the caller as a result map. Each
 * edit to the search box restarts a one-second timer, and when it fires a worker thread runs a
 * text search and posts the rows to handlerUpdateCityList, which rebuilds the list on the main
 * thread. Tapping a row trims the name at its first comma and fetches the city's GMT offset on
 * another worker thread. It then puts the row map into the result intent and finishes. The query
 * text and the shown row list are fields shared by the watcher, the timer, the workers and the
 * click handler.
 */
package tw.obraro.acer.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import tw.obraro.acer.bridge.AccuweatherTextSearch;
import tw.obraro.acer.gson.DataGSonCity;
import tw.obraro.acer.gson.ModelGSonLoader;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelBitmapFactory;

public class ViewWeatherAddCity extends Activity {

	private ControllerHandleUserSettings controllerHandleUserSettings = null;
	private String LOG = getClass().getName();
	/**
	 * Rows currently shown; the handler replaces the whole list, and the click handler indexes it
	 * by position, so it must stay the same list the adapter was built from.
	 */
	private ArrayList<HashMap<String, String>> lstFilterSearchResult = new ArrayList<HashMap<String, String>>();
	private ArrayAdapter<HashMap<String, String>> arrayAdapterCityList = null;
	private ListView listViewShowAllCity = null;
	private EditText editTextUserEnterCity = null;
	/**
	 * Created with the activity on the main thread, so timerRun runs on the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Latest search text, written by the text watcher and read when the timer fires and again by
	 * the search worker thread.
	 */
	private String strQueryText = null;
	/**
	 * Debounce delay in milliseconds: a search starts only after one second without edits.
	 */
	private Long longDelayMillis = 1000L;
	private int intOrientation = -1;
	/**
	 * Runs the search for whatever strQueryText holds when the delay expires.
	 */
	private final Runnable timerRun = new Runnable() {

		@Override
		public void run() {
			getQueryResult(strQueryText);
		}

	};
	/**
	 * Receives the finished result list from the search worker and swaps it into the list view on
	 * the main thread.
	 */
	private Handler handlerUpdateCityList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast relies on loadTextSearchResult sending an ArrayList of row maps as msg.obj.
			lstFilterSearchResult = (ArrayList<HashMap<String, String>>) msg.obj;
			renewListViewContent();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		intOrientation = getScreenOrientation();

		setContentView(R.layout.activity_view_weather_addcity);

		setBackgroundBitmap();

		controllerHandleUserSettings = ControllerHandleUserSettings.getInstance(this, null);

		listViewShowAllCity = (ListView) findViewById(R.id.listView_showAllCity);
		listViewShowAllCity.setClickable(true);
		listViewShowAllCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> dicSelectedItem = lstFilterSearchResult.get(position);

				String strLocationName = dicSelectedItem.get("strWeatherLocationName");

				// Keeps only the text before the first comma, for example "Springfield, Ohio"
				// becomes "Springfield"; the map is edited in place, so the returned row carries
				// the short name.
				if (strLocationName.contains(",")) {
					String strName = strLocationName.split(",")[0];
					dicSelectedItem.put("strWeatherLocationName", strName);
				}

				loadSelectedCityTimezone(dicSelectedItem);
			}
		});

		editTextUserEnterCity = (EditText) findViewById(R.id.editText_searchCity);
		editTextUserEnterCity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// restart the delayed search on every change
				handler.removeCallbacks(timerRun);
				handler.postDelayed(timerRun, longDelayMillis);
				// Assigned after posting, but both run on the main thread, so the field is set
				// before timerRun can read it.
				strQueryText = editTextUserEnterCity.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Button buttonEmpty = (Button) findViewById(R.id.button_empty);
		buttonEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged and schedules a search, but getQueryResult
				// ignores blank text, so the old rows stay shown.
				editTextUserEnterCity.setText("");
			}
		});
	}

	private void setBackgroundBitmap() {

		ModelBitmapFactory modelBitmapFactory = new ModelBitmapFactory(ViewWeatherAddCity.this);
		FrameLayout layout = (FrameLayout) findViewById(R.id.frameAddCity);
		/* Set background */
		modelBitmapFactory.setBackgroundBitmap(R.id.imageView1, R.drawable.setting_addcity_banner_bg, 1, false);
	}

	/**
	 * Looks up the city by its location id on a worker thread and stores the offset as a string
	 * under "strWeatherLocationGmt", using "0.0" when the lookup returns null. It then hands the
	 * row back to the caller.
	 */
	private void loadSelectedCityTimezone(final HashMap<String, String> dicSelectedItem) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String strKey = dicSelectedItem.get("strWeatherLocationId");

				ModelGSonLoader modelGSonLoader = new ModelGSonLoader();
				DataGSonCity dataGSonCity = modelGSonLoader.getCity(strKey);
				String strGmtOffset = "0.0";

				if (dataGSonCity == null) {
					strGmtOffset = "0.0";
				} else {
					strGmtOffset = dataGSonCity.TimeZone.GmtOffset + "";
				}

				dicSelectedItem.put("strWeatherLocationGmt", strGmtOffset);

				returnToSettingScreen(dicSelectedItem);
			}
		}).start();
	}

	/**
	 * Sends the row map under the shared bundle key plus an "isBeginSetting" flag as an OK result,
	 * then closes this screen.
	 */
	private void returnToSettingScreen(final HashMap<String, String> dicSelectedItem) {
		Intent itDoneSelction = new Intent();
		itDoneSelction.putExtra(Constants.strBundleSelectedCityName, dicSelectedItem);
		itDoneSelction.setClass(ViewWeatherAddCity.this, ViewWeatherSettings.class);
		itDoneSelction.putExtra("isBeginSetting", true);

		setResult(Activity.RESULT_OK, itDoneSelction);
		finish();
	}

	private void getQueryResult(String strQueryText) {

		// Blank or whitespace-only text starts no search and leaves the list as it is.
		if ("".equals(strQueryText.trim())) {
		} else {
			// Each non-blank query starts its own thread, and that thread searches using the
			// strQueryText field as it stands when it runs, not this parameter.
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadTextSearchResult();
				}
			}).start();
		}
	}

	/**
	 * Builds a new adapter over the current list on every update instead of changing the old one;
	 * always returns true.
	 */
	private boolean renewListViewContent() {
		arrayAdapterCityList = new ArrayAdapterCityList(this, R.layout.listview_add_city, lstFilterSearchResult);
		listViewShowAllCity.setAdapter(arrayAdapterCityList);
		return true;
	}

	/*
	 * activity life cycles
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the VM to collect garbage after the superclass call; the same is done in
		// onPause and onStop.
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();
		System.gc();
	}

	/**
	 * Returns the Configuration orientation constant at creation time.
	 */
	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Renders each result row as a name line and a region line, reading the maps from the list it
	 * was given.
	 */
	private class ArrayAdapterCityList extends ArrayAdapter<HashMap<String, String>> {

		private Context context;
		private int intLayoutId;
		private ArrayList<HashMap<String, String>> lstFilterSearchResult;

		public ArrayAdapterCityList(Context context, int intTextViewResourceId,
				ArrayList<HashMap<String, String>> lstFilterSearchResult) {
			super(context, intTextViewResourceId, lstFilterSearchResult);

			this.context = context;
			this.intLayoutId = intTextViewResourceId;
			this.lstFilterSearchResult = lstFilterSearchResult;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// A new row view is inflated on every call; rowView is not reused.
			View view = inflater.inflate(intLayoutId, null);
			String strLocationName = lstFilterSearchResult.get(position).get("strWeatherLocationName");
			// The name line is filled only when the row has a name.
			if (strLocationName != null) {
				TextView textViewAddLocationName = (TextView) view.findViewById(R.id.textView_addLocationName);
				textViewAddLocationName.setTag(position);
				textViewAddLocationName.setText(strLocationName);
			}

			String strWeatherLocationNameHigher = lstFilterSearchResult.get(position).get("strWeatherLocationNameHigher");
			String strCountry = lstFilterSearchResult.get(position).get("strWeatherCountry");
			if (strWeatherLocationNameHigher != null) {
				TextView textViewAddLocationNameEN = (TextView) view.findViewById(R.id.textView_addLocationNameEN);
				textViewAddLocationNameEN.setTag(position);

				String strText = "";
				// For example, an area "Ohio" and country "United States" give "Ohio, United
				// States", and an empty area gives just "United States".
				if (strWeatherLocationNameHigher.isEmpty()) {
					strText = strCountry;
				} else {
					strText = strWeatherLocationNameHigher + ", " + strCountry;
				}
				textViewAddLocationNameEN.setText(strText);
			}

			return view;
		}
	}

	/**
	 * Runs on a worker thread. It fills a new list and hands it to handlerUpdateCityList, which
	 * shows it on the main thread. Row order follows HashMap key order, not search relevance.
	 */
	private void loadTextSearchResult() {

		AccuweatherTextSearch accuweatherTextSearch = new AccuweatherTextSearch();
		// Searches in the device language and in English; see AccuweatherTextSearch for how the
		// two are merged.
		HashMap<String, HashMap<String, String>> dicLocationIdToName = accuweatherTextSearch.getTextSearchResult(
				strQueryText, Locale.getDefault().getLanguage());
		ArrayList<HashMap<String, String>> lstSearchResult = new ArrayList<HashMap<String, String>>();

		Iterator<String> itr = dicLocationIdToName.keySet().iterator();
		String strLocationId = "";

		while (itr.hasNext()) {
			strLocationId = itr.next();

			HashMap<String, String> dicLocationTypeToValue = new HashMap<String, String>();

			dicLocationTypeToValue.put("strWeatherLocationId", strLocationId);
			dicLocationTypeToValue.put("strWeatherLocationName", dicLocationIdToName.get(strLocationId)
					.get("strWeatherLocationName"));
			dicLocationTypeToValue.put("strWeatherLocationNameHigher",
					dicLocationIdToName.get(strLocationId).get("strWeatherLocationNameHigher"));
			dicLocationTypeToValue.put("strWeatherCountry", dicLocationIdToName.get(strLocationId).get("strWeatherCountry"));
			// The search maps never set this key, so it is null here until
			// loadSelectedCityTimezone fills it after a tap.
			dicLocationTypeToValue.put("strWeatherLocationGmt",
					dicLocationIdToName.get(strLocationId).get("strWeatherLocationGmt"));

			lstSearchResult.add(dicLocationTypeToValue);
		}

		// Message code 0 with the list as obj; handled on the main thread by
		// handlerUpdateCityList.
		handlerUpdateCityList.obtainMessage(0, lstSearchResult).sendToTarget();
	}
}
