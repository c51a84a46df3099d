package tw.obraro.acer.app;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.galdador.android.widget.weatherwidget.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tw.obraro.acer.bridge.ModelAccuweatherNewApi;
import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelFileHandler;
import tw.obraro.acer.library.ModelNetworkStatus;
import tw.obraro.acer.library.ModelSystemTime;
import tw.obraro.acer.net.ModelLocalWebData;

/**
 * The class is a bridge to handle user settings.
 */
public class ControllerHandleUserSettings extends Service {
	private static final String LOG = "ControllerHandleUserSettings";
	private static final String LANG_ID = "jsonLangId";
	private static final String TIME_ZONE = "jsonTimeZone";
	private static String _strLanguage = "";

	/**
	 * Minimum minutes between non-forced loads.
	 */
	private static int intMinuteDistance = 15;// The minimum value
	private static boolean isAccuweatherLoading = false;
	private static Context myContext = null;

	public static DataSettings dataSettings = null;
	public static Map<String, String> dicStrLocationToStrTimeZone = new HashMap<String, String>();

	private static ModelSystemTime modelSystemTime = null;

	private static Handler handlerTimer = new Handler();
	private static Handler handlerLocalDataLoader = new Handler();
	private static Object sLock = new Object();
	private static Object objectGetWaetherLock = new Object();
	private static Object objectAccuweatherLoaderLock = new Object();
	/**
	 * getInstance returns this statically created object, not the running service. Its getters
	 * read the same static settings.
	 */
	private static ControllerHandleUserSettings controllerHandleUserSettings = new ControllerHandleUserSettings();
	private static ControllerUpdateApp myControllerUpdateApp = null;

	/**
	 * This is posted to the timer handler, but the load itself runs on a new thread. It is not
	 * forced, so the 15-minute rule applies.
	 */
	private static final Runnable openAppRunnable = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					loadAccuweather(false, false);
				}
			}).start();
		}
	};
	/**
	 * startUpdateWeather schedules this. It runs a partial, non-forced load off the handler's
	 * thread.
	 */
	private static final Runnable timerRun = new Runnable() {
		public void run() {
			new Thread(new Runnable() {
				public void run() {
					loadAccuweather(false, true);
				}
			}).start();
		}
	};
	/**
	 * The handler is bound to the looper of the thread that first loads this class, so these steps
	 * run there rather than on the loader thread. Settings are saved before widget files are
	 * written from them, and the alarm comes last.
	 */
	private static Handler handlerUpdateWeather = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			saveToJson();
			updateWeatherViewAfterLoadData();
			sendUpdateWidgetNotificationAfterLoadWebData();
			setNextAlarm();
		}
	};
	private ControllerHandleUserSettings myControllerHandleUserSettings = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		myContext = getApplicationContext();
		myControllerHandleUserSettings = ControllerHandleUserSettings
				.getInstance(getApplicationContext(), null);
		registerBroadcastReceiver();

		Intent intentUpdateWidget = new Intent(Constants.actionUpdateWidgetFromApp);
		// Calling the receiver directly writes the widget files and sends the update broadcast on
		// each service start, without waiting for a system broadcast.
		boroadcastReceiver.onReceive(this, intentUpdateWidget);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer handler is static and outlives this instance, so its pending run is cancelled
		// here. The service then requests its own restart.
		handlerTimer.removeCallbacks(timerRun);
		unregisterReceiver(boroadcastReceiver);
		Intent intentService = new Intent(getApplicationContext(),
				ControllerHandleUserSettings.class);
		getApplicationContext().startService(intentService);
	}

	/**
	 * Register system broadcast receiver
	 */
	private void registerBroadcastReceiver() {
		/* Register the intents which app is interested. */
		IntentFilter itFilterUpdateMsg = new IntentFilter();
		for (String strIntentName : Constants.registerAppIntentName) {
			itFilterUpdateMsg.addAction(strIntentName);
		}
		registerReceiver(boroadcastReceiver, itFilterUpdateMsg);
	}

	public static ControllerHandleUserSettings getInstance(Context context,
			ControllerUpdateApp controllerUpdateApp) {
		if (controllerUpdateApp != null) {
			myControllerUpdateApp = controllerUpdateApp;
		}

		// The context must be set before loadFromJson below, which builds a file handler from it.
		if (myContext == null) {
			myContext = context.getApplicationContext();
		}

		// An empty value means the language has not been read yet. The locale-change broadcast
		// refreshes it.
		if ("".equals(_strLanguage)) {
			_strLanguage = getLanguageForChange();
		}

		if (dataSettings == null) {
			loadFromJson();
		}
		return controllerHandleUserSettings;
	}

	/**
	 * Get the device language, and for Chinese also the device country.
	 * 
	 * @return For Taiwan, the return value is "zh_TW".
	 */
	private static String getLanguageForChange() {
		String strLanguage = Locale.getDefault().getLanguage();
		if ("zh".equals(strLanguage.toLowerCase())) {
			strLanguage += "_" + Locale.getDefault().getCountry();
		}
		return strLanguage;
	}

	/**
	 * Get transparent degree.
	 * 
	 * @param intWidgetId
	 *            Widget Id
	 * @return Transparent Degree
	 */
	public static int getTransparentDegree(int intWidgetId) {
		return dataSettings.getWidgetTransparentDegreeById(intWidgetId);
	}

	/**
	 * getLocaitonIds
	 * 
	 * @return {@code ArrayList<String>} Location Ids
	 */
	public ArrayList<String> getLocaitonIds() {
		return dataSettings.getLstLocationId();
	}

	/**
	 * Get the position of a widget id
	 * 
	 * @param appWidgetId
	 *            Widget Id
	 * @return Position of the widget
	 */
	public static int getWidgetPositionById(int appWidgetId) {
		// indexOf returns the first match, so with duplicate ids the position can differ from the
		// widget's own index.
		String strLocationId = getNextLocationId(0, appWidgetId);
		return dataSettings.getLstLocationId().indexOf(strLocationId);
	}

	public static HashMap<Integer, Integer> getDicWidgetIdToNum() {
		return dataSettings.getDicWidgetIdToNum();
	}

	/**
	 * Get the temperature scale by local country.
	 * 
	 * @return "C" or "F"
	 */
	public static String getTemperatureScaleByLocalCountry() {
		return dataSettings.getTemperatureScaleByLocalCountry();
	}

	public int[] getUpdateInterval() {
		return dataSettings.getUpdateInterval();
	}

	public int[] getWindUnits() {
		return dataSettings.getWindUnits();
	}

	/**
	 * Get the saved index of Update Interval spinner.
	 * 
	 * @return Index of Update Interval spinner
	 */
	public int getIndexOfUpdateInterval() {
		return dataSettings.getIndexOfUpdateInterval();
	}

	/**
	 * Get the wind option which has been saved by index.
	 * 
	 * @return Saved index of wind option
	 */
	public int getIndexOfWindOption() {
		return dataSettings.getIndexOfWindOption();
	}

	/**
	 * Get wind unit string.
	 * 
	 * @return Wind unit string.
	 */
	public String getWindUnitString() {
		return dataSettings.getWindUnitString();
	}

	/**
	 * Get the language and country...
	 * 
	 * @return Language and country
	 */
	public static String getLocalLanguage() {
		String strLocalLanguage = Locale.getDefault().getLanguage();
		String strLocalCountry = Locale.getDefault().getCountry();
		return strLocalLanguage + "_" + strLocalCountry;
	}

	/**
	 * Get last update time.
	 * 
	 * @return Last update time
	 */
	public static String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm",
				Locale.ENGLISH);

		String strTime;
		long lastUpdateTime = dataSettings.getLastUpdateTime();
		// 0 means no successful load yet, so only the label is shown.
		if (lastUpdateTime == 0) {
			strTime = myContext.getString(R.string._updatetime);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastUpdateTime);
			strTime = myContext.getString(R.string._updatetime)
					+ sdf.format(calendar.getTime());
			// The kk pattern writes hours 1 to 24, so a time just after midnight formats as 24:05
			// and is shown as 00:05.
			if (strTime.contains("24:")) {
				strTime = strTime.replace("24:", "00:");
			}
		}
		return strTime;
	}

	/**
	 * Get weather data.
	 * 
	 * @param strLocationId
	 *            Location Id
	 * @return Weather Data
	 */
	public static DataWeather getDataWeatherByAccess(String strLocationId) {
		DataWeather dataWeather = dataSettings.getDataWeathers().get(strLocationId);
		if (dataWeather != null) {
			changeTemp(dataWeather);
		}
		return dataWeather;
	}

	/**
	 * Get weather data for widget.
	 * 
	 * @param strLocationId
	 *            Location Id
	 * @return Weather Data
	 */
	public static DataWeather getDataWeather(String strLocationId) {
		DataWeather dataWeather = dataSettings.getDataWeathers().get(strLocationId);
		if (dataWeather != null) {
			changeTemp(dataWeather);
		}
		return dataWeather;
	}

	private static void changeTemp(DataWeather dataWeather) {
		synchronized (objectGetWaetherLock) {
			String strTemperature = dataWeather.strTemperature;
			if (!"".equals(strTemperature)) {
				String strFromTempScale = dataWeather.strTempScale;
				String strToTempScale = getTemperatureScaleByLocalCountry();
				if (strFromTempScale.equals(strToTempScale)) {
					return;
				}

				// Conversion truncates to whole degrees and rewrites the stored object. Switching
				// scales back and forth therefore drifts: 75 F becomes 23 C (from 23.89), and 23 C
				// becomes 73 F (from 73.4).
				dataWeather.strTemperature = transferTempScale(
						Double.valueOf(strTemperature), strFromTempScale);

				for (DataDay dataDay : dataWeather.getDays()) {
					dataDay.strHighTemperature = transferTempScale(
							Double.valueOf(dataDay.strHighTemperature),
							strFromTempScale);
					dataDay.strLowTemperature = transferTempScale(
							Double.valueOf(dataDay.strLowTemperature),
							strFromTempScale);
				}
				// The scale is updated last, so repeat calls return early above and each value is
				// converted once per scale change. An empty current temperature also skips the
				// daily highs and lows.
				dataWeather.strTempScale = strToTempScale;
			}
		}
	}

	/**
	 * Obtain the location's current time by using Location Id.
	 * 
	 * @param strLocationId
	 *            Location ID
	 * @return Current time
	 */
	public static String getLocationTime(String strLocationId) {

		if (modelSystemTime == null) {
			modelSystemTime = new ModelSystemTime(myContext);
		}

		return modelSystemTime
				.getLocationTime(getLocationTimeZone(strLocationId));
	}

	/**
	 * Obtain location's current time Zone by using Location Id.
	 * 
	 * @param strLocationId
	 *            Location Id
	 * @return Current time zone
	 */
	private static String getLocationTimeZone(String strLocationId) {
		String strCurrentGmtOffset;
		DataWeather dataWeather = dataSettings.getDataWeathers().get(strLocationId);
		if (dataWeather != null) {
			strCurrentGmtOffset = dataWeather.strCurrentGmtOffset;
		} else {
			strCurrentGmtOffset = getAssets(strLocationId, TIME_ZONE);
		}

		// Lookup order is the stored weather data, then the asset file, then the in-memory map.
		// When weather data exists but holds no offset, the asset file is skipped.
		if (strCurrentGmtOffset == null) {
			strCurrentGmtOffset = dicStrLocationToStrTimeZone
					.get(strLocationId);
		}
		return strCurrentGmtOffset;
	}

	/**
	 * Get Location Id.
	 * 
	 * @param intOffset
	 *            Shift value
	 * @param appWidgetId
	 *            Widget Id
	 * @return Location Id
	 */
	public static String getNextLocationId(int intOffset, int appWidgetId) {
		// Even with an offset of 0 this writes the wrapped index back. Reading a widget's location
		// therefore also resets an index left past the end of a shortened list. An empty location
		// list makes get(0) throw.
		int intCurrentNum = dataSettings.getWidgetNumById(appWidgetId);
		int intNewNum = setIndexCityMatchCitySize(intCurrentNum + intOffset);
		dataSettings.setWidgetIdToNewNum(appWidgetId, intNewNum);

		return dataSettings.getLstLocationId().get(intNewNum);
	}

	/**
	 * Remove widget Id.
	 * 
	 * @param intWidgetId
	 *            Widget Id
	 */
	private void updateWidgetIdsByRemove(int intWidgetId) {
		// INVALID_APPWIDGET_ID is the fallback when the extra is missing, so such intents change
		// nothing.
		if (intWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			dataSettings.dicWidgetIdToNum.remove(intWidgetId);
			saveToJson();
		}
	}

	/**
	 * Set new location Ids.
	 * 
	 * @param lstNewLocationId
	 *            New location Ids
	 * @param lstStrLocationName
	 *            Location names
	 */
	public static void setNewLocationIds(ArrayList<String> lstNewLocationId,
			Vector<String> lstStrLocationName) {
		// The comparison needs the old list, so it must run before the list is replaced.
		setNewDataWeather(lstNewLocationId, dataSettings.getLstLocationId(), lstStrLocationName);
		dataSettings.setLstLocationId(lstNewLocationId);
		saveToJson();
		sendUpdateWidgetNotification();
	}

	/**
	 * Load data weather, a separate thread.
	 * 
	 */
	private void loadWeather() {
		new Thread(new Runnable() {
			public void run() {
				loadAccuweather(true, false);
			}
		}).start();
	}

	/**
	 * Create new location Id list.
	 * 
	 * @param lstNewLocationIds
	 *            New location Ids
	 * @param lstOldLocationIds
	 *            Old location Ids
	 * @param lstStrLocationName
	 *            Location names
	 */
	private static void setNewDataWeather(
			ArrayList<String> lstNewLocationIds,
			ArrayList<String> lstOldLocationIds, Vector<String> lstStrLocationName) {
		String strLocationId;
		DataWeather dataWeather;
		// Names are matched to ids by position. When names are given, that list must be at least
		// as long as the id list. Ids already present keep their existing weather data.
		for (int i = 0; i < lstNewLocationIds.size(); i++) {
			strLocationId = lstNewLocationIds.get(i);
			if (!lstOldLocationIds.contains(strLocationId)) {
				dataWeather = new DataWeather();
				dataWeather.strCityId = strLocationId;
				if (lstStrLocationName != null) {
					dataWeather.strCity = lstStrLocationName.get(i);
				}
				dataWeather.strCurrentGmtOffset = getAssets(strLocationId,
						TIME_ZONE);
				dataSettings.setDataWeathers(strLocationId, dataWeather, false);
			}
		}

		for (String removeStrLocationId : lstOldLocationIds) {
			if (!lstNewLocationIds.contains(removeStrLocationId)) {
				dataSettings.removeDataWeathers(removeStrLocationId);
			}
		}
	}

	/**
	 * Save configuration, widget background image transparent degree
	 * 
	 * @param lstStrLocationName
	 *            Location names
	 * @param intWidgetId
	 *            Widget Id
	 * @param dicWidgetIdToNum
	 *            Widget Id to number
	 * @param intTransparentDegree
	 *            Transparent degree
	 * @param intIndexOfUpdateInterval
	 *            Saved index of the Update Interval spinner
	 * @param intIndexOfWindOption
	 *            Saved index of the wind option
	 * @param strTempScale
	 *            Temperature scale
	 * @param lstNewLocationIds
	 *            New list of location Ids
	 * @param boolPlaySound
	 * 			  For flip sound
	 * @param isNeedToLoadWeather
	 *            Not used; weather data is always loaded
	 */
	public void save(Vector<String> lstStrLocationName, int intWidgetId,
			HashMap<Integer, Integer> dicWidgetIdToNum, int intTransparentDegree,
			int intIndexOfUpdateInterval, int intIndexOfWindOption,
			String strTempScale, ArrayList<String> lstNewLocationIds,
			boolean boolPlaySound, boolean isNeedToLoadWeather) {
		dataSettings.setTransparentDegree(intWidgetId, intTransparentDegree);
		dataSettings.setUpdateInterval(intIndexOfUpdateInterval);
		dataSettings.setUpdateWindUnit(intIndexOfWindOption);
		// The map is replaced before setNewLocationIds below, which writes widget files from it.
		dataSettings.setDicWidgetIdToNum(dicWidgetIdToNum);
		dataSettings.setTemperatureScale(strTempScale);
		dataSettings.setBoolPlaySound(boolPlaySound);

		setNewLocationIds(lstNewLocationIds, lstStrLocationName);

		// This is always a forced full load, whatever isNeedToLoadWeather says.
		loadWeather();
	}

	/**
	 * Obtain weather data from Accuweather.
	 * 
	 * @param isUpdatePartial
	 *            Whether or not partial updates
	 */
	private static void loadDataWeather(boolean isUpdatePartial) {
		ModelAccuweatherNewApi newapi = new ModelAccuweatherNewApi();

		DataWeather dataWeather;
		String strLocationId;
		ArrayList<String> lstStrLocation = dataSettings.getLstLocationId();
		for (int index = 0; index < lstStrLocation.size(); index++) {
			dataWeather = null;
			strLocationId = lstStrLocation.get(index);
			// The user's own location is not fetched through the API. Its load is posted to a
			// separate handler, and dataWeather stays null, so neither its data nor the update
			// time is stored in this loop.
			if (strLocationId.equals(Constants.strUserInLocation)) {
				getLocalWeatherData();
			} else {
				dataWeather = newapi.getWeatherResult(strLocationId, isUpdatePartial);
			}

			if (dataWeather != null) {
				dataSettings.setDataWeathers(strLocationId, dataWeather,
						isUpdatePartial);
				// One successful location is enough to restart the 15-minute window for all of
				// them.
				dataSettings.setLastUpdateTime();
			}
		}

		// With two or more locations the results go through the handler. It saves, refreshes the
		// views and widget files, then schedules the next alarm. With one location only the alarm
		// is set here.
		if (dataSettings.getLstLocationId().size() > 1) {
			// The message code is not read; any message runs the full sequence.
			handlerUpdateWeather.sendEmptyMessage(1);
		} else {
			setNextAlarm();
		}
	}

	/**
	 * Retrieve local weather data.
	 */
	private static void getLocalWeatherData() {
		handlerLocalDataLoader.post(new Runnable() {
			@Override
			public void run() {
				ModelLocalWebData modelLocationWebData = ModelLocalWebData
						.getInstance();
				modelLocationWebData.getLocalWeatherData(myContext);
			}
		});
	}

	/**
	 * Called as soon as the app opens and fetches weather data.
	 */
	public static void startUpdateWeatherWhenOpenApp() {
		// Without a network nothing is posted and nothing is retried from here. The connectivity
		// broadcast forces a load later.
		if (ModelNetworkStatus.checkNetworkIsAvailable(myContext)) {
			handlerTimer.post(openAppRunnable);
		}
	}

	/**
	 * Activate a repetitive update timer.
	 * 
	 * @param longUpdateInterval
	 *            Update time repetitive update timler
	 */
	public static void startUpdateWeather(long longUpdateInterval) {
		if (ModelNetworkStatus.checkNetworkIsAvailable(myContext)) {
			handlerTimer.removeCallbacks(timerRun);
			// Removing first keeps at most one pending timer.
			handlerTimer.postDelayed(timerRun, longUpdateInterval);
		}
	}

	/**
	 * Load current weather data.
	 * 
	 * @param isForceToLoadAccuweather
	 *            If need to forcibly load current weather data
	 * @param isUpdatePartial
	 *            Whether or not partial updates
	 */
	static void loadAccuweather(boolean isForceToLoadAccuweather,
			boolean isUpdatePartial) {
		if (ModelNetworkStatus.checkNetworkIsAvailable(myContext)) {
			// Forced loads skip both the time window and the in-progress flag. They only wait on
			// the lock below, so they queue behind a running load instead of being dropped.
			if (!canLoadAccuweather(isForceToLoadAccuweather)) {
				return;
			}

			synchronized (objectAccuweatherLoaderLock) {
				isAccuweatherLoading = true;
				
				//in case loadDataWeather() occur exception
				try {
					loadDataWeather(isUpdatePartial);
				} catch (Exception ex) {
					Log.d("waetherapp", "01:"+ex.toString());
				}
				
				isAccuweatherLoading = false;
			}
		}
	}

	/**
	 * Verify that it is about 15 minutes from the last update. (Or, if there
	 * was no update yet.)
	 * 
	 * @param isForceToLoadAccuweather
	 *            If need to forcibly load current weather data
	 * @return Update condition
	 */
	private static boolean canLoadAccuweather(boolean isForceToLoadAccuweather) {
		if (isForceToLoadAccuweather) {
			return true;
		}

		long lgLastUpdateTime = dataSettings.getLastUpdateTime();
		long lgCurrentTime = new Date().getTime();
		long lgDiffer = lgCurrentTime - lgLastUpdateTime;

		// With the default of 15 this limit is 900,000 ms. A last update time of 0 makes the
		// difference the whole current epoch time, so the first load always passes this check.
		if (lgDiffer < intMinuteDistance * 60 * 1000) {
			return false;
		} else if (isAccuweatherLoading) {
			return false;
		}

		return true;
	}

	/**
	 * Update weather data to screen after loading.
	 */
	public static void updateWeatherViewAfterLoadData() {
		if (myControllerUpdateApp != null) {
			myControllerUpdateApp.updateWeatherViewAfterLoadData();
		}
	}

	/**
	 * Send Update Widget notifications.
	 */
	private static void sendUpdateWidgetNotification() {
		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);
		ArrayList<String> lstLocationIds = getLocationIdsInWidget();

		// Save widget Id to location Id.
		JSONObject jsonWidgetIdToLocationId = new JSONObject(getWidgetIdToLocationId());
		modelFileHandler.saveToExternalStorage(
				jsonWidgetIdToLocationId.toString(),
				Constants.fileWidgetIdToLocationId);

		// Save location Id to time zone.
		JSONObject jsonLocationIdToTimeZone = new JSONObject(
				getLocationIdToTimeZone(lstLocationIds));
		modelFileHandler.saveToExternalStorage(
				jsonLocationIdToTimeZone.toString(),
				Constants.fileLocationIdToTimeZone);

		JSONObject jsonWidgetIdToTransparency = new JSONObject(
				getWidgetIdToTransparency());
		modelFileHandler.saveToExternalStorage(
				jsonWidgetIdToTransparency.toString(),
				Constants.fileWidgetIdToTransparency);

		saveAllLocation(modelFileHandler, lstLocationIds);

		sendUpdateWidgetIntent();
	}

	/**
	 * Send Update Widget Intent
	 */
	private static void sendUpdateWidgetIntent() {
		Intent intent = new Intent(Constants.actionUpdateWidget);
		intent.putExtra(Constants.actionAlarmChanged, true);
		intent.putExtra(Constants.actionUpdateTime, true);
		intent.putExtra(Constants.actionUpdateBackgroundTransparent, true);
		intent.putExtra(Constants.actionUpdateWeather, true);
		myContext.sendBroadcast(intent);
	}

	/**
	 * Save local data.
	 * 
	 * @param isNotifyWidgets
	 *            Whether to save all widget locations or only the local one
	 */
	public static void sendUpdateWidgetNotificationForLocal(boolean isNotifyWidgets) {
		if (isNotifyWidgets) {
			ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);
			ArrayList<String> lstLocationIds = getLocationIdsInWidget();
			saveAllLocation(modelFileHandler, lstLocationIds);
		} else {
			saveLocationOnlyLocal();
		}

		sendUpdateWidgetIntent();
	}

	/**
	 * Send Update Widget Intent after loading weather data.
	 */
	private static void sendUpdateWidgetNotificationAfterLoadWebData() {
		saveLocationNoLocal();
		sendUpdateWidgetIntent();
	}

	/**
	 * Save weather data of all widget locations except the local weather.
	 */
	private static void saveLocationNoLocal() {
		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);

		ArrayList<String> lstLocationIds = getLocationIdsInWidget();
		for (String strLocationId : lstLocationIds) {
			if (!strLocationId.equals(Constants.strUserInLocation)) {
				HashMap<String, String> dicLocationIdToWeatherData = getLocationIdToWeatherData(strLocationId);
				if (dicLocationIdToWeatherData != null) {
					JSONObject jsonWeatherData = new JSONObject(
							dicLocationIdToWeatherData);
					modelFileHandler.saveToExternalStorage(
							jsonWeatherData.toString(),
							Constants.fileLocationIdToWeatherData
									+ strLocationId);
				}
			}
		}
	}

	/**
	 * Save all location's weather data.
	 * 
	 * @param modelFileHandler
	 *            The class to save files
	 * @param lstStrLocationId
	 *            Location Ids list.
	 */
	private static void saveAllLocation(ModelFileHandler modelFileHandler,
			ArrayList<String> lstStrLocationId) {
		for (String strLocationId : lstStrLocationId) {
			HashMap<String, String> dicLocationIdToWeatherData = getLocationIdToWeatherData(strLocationId);
			if (dicLocationIdToWeatherData != null) {
				JSONObject jsonWeatherData = new JSONObject(
						dicLocationIdToWeatherData);
				modelFileHandler.saveToExternalStorage(
						jsonWeatherData.toString(),
						Constants.fileLocationIdToWeatherData + strLocationId);
			}
		}
	}

	/**
	 * Save the weather at your location data.
	 */
	private static void saveLocationOnlyLocal() {
		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);

		HashMap<String, String> dicLocationIdToWeatherData = getLocationIdToWeatherData(Constants.strUserInLocation);
		if (dicLocationIdToWeatherData != null) {
			JSONObject jsonWeatherData = new JSONObject(
					dicLocationIdToWeatherData);
			modelFileHandler.saveToExternalStorage(
					jsonWeatherData.toString(),
					Constants.fileLocationIdToWeatherData
							+ Constants.strUserInLocation);

			ArrayList<String> lstLocationIds = getLocationIdsInWidget();
			JSONObject jsonLocationIdToTimeZone = new JSONObject(
					getLocationIdToTimeZone(lstLocationIds));
			modelFileHandler.saveToExternalStorage(
					jsonLocationIdToTimeZone.toString(),
					Constants.fileLocationIdToTimeZone);
		}
	}

	/**
	 * Obtain the location Ids shown in widgets.
	 * 
	 * @return Location Ids without duplicates
	 */
	private static ArrayList<String> getLocationIdsInWidget() {
		int intWidgetId;
		String strLocationId;
		ArrayList<String> lstLocationIds = new ArrayList<String>();
		// Widgets pointing at the same location produce one entry. Entries follow the order of the
		// map's keys.
		for (Integer integer : getDicWidgetIdToNum().keySet()) {
			intWidgetId = integer;
			strLocationId = getNextLocationId(0, intWidgetId);
			if (!lstLocationIds.contains(strLocationId)) {
				lstLocationIds.add(strLocationId);
			}
		}
		return lstLocationIds;
	}

	/**
	 * Obtain widget ID and Location ID.
	 * 
	 * @return Widget Id to location Id
	 */
	private static HashMap<String, String> getWidgetIdToLocationId() {
		int intWidgetId;
		String strLocationId;
		HashMap<String, String> dicWidgetIdToLocationId = new HashMap<String, String>();
		for (Integer integer : getDicWidgetIdToNum().keySet()) {
			intWidgetId = integer;
			strLocationId = getNextLocationId(0, intWidgetId);
			dicWidgetIdToLocationId.put(String.valueOf(intWidgetId),
					strLocationId);
		}
		return dicWidgetIdToLocationId;
	}

	/**
	 * Obtain Widget ID and transparent level.
	 * 
	 * @return Widget Id to transparent level
	 */
	private static HashMap<String, String> getWidgetIdToTransparency() {
		int intWidgetId;
		int intTransparency;
		HashMap<String, String> dicWidgetIdToTransparency = new HashMap<String, String>();

		for (Integer integer : getDicWidgetIdToNum().keySet()) {
			intWidgetId = integer;
			intTransparency = getTransparentDegree(intWidgetId);
			dicWidgetIdToTransparency.put(String.valueOf(intWidgetId),
					String.valueOf(intTransparency));
		}
		return dicWidgetIdToTransparency;
	}

	/**
	 * Location ID and time zone.
	 * 
	 * @param lstLocationIds
	 *            Location ID
	 * @return Location Id to time zone
	 */
	private static HashMap<String, String> getLocationIdToTimeZone(
			ArrayList<String> lstLocationIds) {
		String strTimeZone;
		HashMap<String, String> dicLocationIdToTimeZone = new HashMap<String, String>();
		for (String strLocationId : lstLocationIds) {

			strTimeZone = getLocationTimeZone(strLocationId);
			dicLocationIdToTimeZone.put(strLocationId, strTimeZone);
		}
		return dicLocationIdToTimeZone;
	}

	/**
	 * Obtain the location's weather data.
	 * 
	 * @param strLocationId
	 *            Location ID
	 * @return Weather data
	 */
	private static HashMap<String, String> getLocationIdToWeatherData(
			String strLocationId) {
		// Going through getDataWeather converts the stored data to the current scale before it is
		// written out.
		DataWeather dataWeather = getDataWeather(strLocationId);
		HashMap<String, String> dicWeatherTypeToValue = null;
		if (dataWeather != null) {
			dicWeatherTypeToValue = new HashMap<String, String>();
			// A char followed by a String concatenates, giving the degree sign then the scale,
			// e.g. "°C".
			String strTempScale = '\u00B0' + dataWeather.strTempScale;

			dicWeatherTypeToValue.put("strWeatherLocationName",
					dataWeather.strCity);
			dicWeatherTypeToValue.put("strWeatherTemp",
					dataWeather.strTemperature + strTempScale);
			dicWeatherTypeToValue.put("strWeatherIcon",
					dataWeather.strWeathericon);

			// This default is kept when there are no daily entries.
			String strSunRise = "7:00 AM";
			if (dataWeather.dataDays != null && dataWeather.dataDays.size() > 0) {
				strSunRise = dataWeather.dataDays.get(0).strSunRise;
			}
			dicWeatherTypeToValue.put("strSunRise", strSunRise);

			String strSunSet = "7:00 PM";
			if (dataWeather.dataDays != null && dataWeather.dataDays.size() > 0) {
				strSunSet = dataWeather.dataDays.get(0).strSunSet;
			}
			dicWeatherTypeToValue.put("strSunSet", strSunSet);

			String strForecastDay = "03";
			String strForecastNight = "00";
			if (dataWeather.dataDays != null && dataWeather.dataDays.size() > 0) {
				DataDay dataDay = dataWeather.dataDays.get(0);
				strForecastDay = dataDay.strWeathericon;
				strForecastNight = dataDay.strNightWeathericon;
			}
			dicWeatherTypeToValue.put("strForecastDay", strForecastDay);
			dicWeatherTypeToValue.put("strForecastNight", strForecastNight);
			
			dicWeatherTypeToValue.put("strWeatherMoonIcon", dataWeather.strNighticon);

			if (dataWeather.getDays() == null) {
				dicWeatherTypeToValue.put("strWeatherHaveData", "0");
			} else {
				dicWeatherTypeToValue.put("strWeatherHaveData", "1");
				DataDay dataDay;
				// When day data exists, at least five days are required; fewer make get throw.
				for (int i = 1; i <= 5; i++) {
					dataDay = dataWeather.getDays().get(i - 1);
					dicWeatherTypeToValue.put("strWeatherHigh" + String.valueOf(i),
									dataDay.strHighTemperature + strTempScale);
					dicWeatherTypeToValue.put("strWeatherLow" + String.valueOf(i),
									dataDay.strLowTemperature + strTempScale);
					dicWeatherTypeToValue.put("strWeatherIcon" + String.valueOf(i),
							dataDay.strWeathericon);
					dicWeatherTypeToValue.put("strWeatherDayName" + String.valueOf(i),
							dataDay.strDayCode);
					dicWeatherTypeToValue.put("strMobileLink" + String.valueOf(i), 
							dataDay.strMobileLink);
				}
			}
		}
		return dicWeatherTypeToValue;
	}

	/**
	 * Conversion temperature units.
	 * 
	 * @param dblTemp
	 *            Original temperature
	 * @param strFromTempScale
	 *            "F" to "C", "C" to "F"
	 * @return Temperature after conversion
	 */
	private static String transferTempScale(double dblTemp, String strFromTempScale) {
		return String.valueOf((strFromTempScale.equals("F")) ? temperatureFtoC(dblTemp) 
				: temperatureCtoF(dblTemp));
	}

	/**
	 * Temperature conversion from Fahrenheit to Celsius.
	 * 
	 * @param dblTemp
	 *            Original temperature
	 * @return Temperature after conversion
	 */
	private static int temperatureFtoC(double dblTemp) {
		// The cast truncates toward zero. 30 F gives -1.11 and returns -1, and 100 F gives 37.78
		// and returns 37.
		return (int) ((dblTemp - 32) * 5 / 9);
	}

	/**
	 * Temperature conversion from Celsius to Fahrenheit.
	 * 
	 * @param dblTemp
	 *            Original temperature
	 * @return Temperature after conversion
	 */
	private static int temperatureCtoF(double dblTemp) {
		return (int) (9 * dblTemp / 5 + 32);
	}

	/**
	 * Wrap a location index around the number of cities.
	 * 
	 * @param intNewNum
	 *            Location index
	 * @return Index within the city list
	 */
	private static int setIndexCityMatchCitySize(int intNewNum) {
		// Any value at or past the size goes to 0, and any negative value goes to the last index.
		// With 3 cities, 3 becomes 0 and -1 becomes 2.
		int intCitySize = dataSettings.getLstLocationId().size();
		if (intNewNum >= intCitySize) {
			intNewNum = 0;
		} else if (intNewNum < 0) {
			intNewNum = intCitySize - 1;
		}
		return intNewNum;
	}

	/**
	 * Init Load settings.
	 */
	private static void loadFromJson() {
		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);
		String strFileContent = null;
		try {
			strFileContent = modelFileHandler.loadFromExternalStorage(Constants.fileDefaultSettings);
		} catch (IOException e) {
		}

		if (strFileContent != null && strFileContent.trim().length() > 0) {
			Gson gson = new Gson();
			dataSettings = gson.fromJson(strFileContent, DataSettings.class);
		}

		// A missing, unreadable or empty settings file ends up here with a single entry for the
		// user's location. dataSettings must be assigned before setNewLocationIds, which reads it,
		// then saves and notifies the widgets.
		if (dataSettings == null) {
			ArrayList<String> lstLocationId = new ArrayList<String>();
			lstLocationId.add(Constants.strUserInLocation);
			dataSettings = new DataSettings();
			setNewLocationIds(lstLocationId, null);
		}
	}

	/**
	 * Save settings to storage.
	 */
	private static void saveToJson() {
		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);

		Gson gson = new Gson();
		String strGson = gson.toJson(dataSettings);
		modelFileHandler.saveToExternalStorage(strGson, Constants.fileDefaultSettings);
	}

	/**
	 * Set automatic updates
	 */
	private static void setNextAlarm() {
		// With no widgets no timer is scheduled.
		if (!dataSettings.getDicWidgetIdToNum().isEmpty()) {
			int indexOfUpdateInterval = controllerHandleUserSettings
					.getIndexOfUpdateInterval();
			int[] interval = controllerHandleUserSettings
					.getUpdateInterval();
			int hour = interval[indexOfUpdateInterval];
			if (hour != -1) {
				// Each unit of the saved interval counts as 59 minutes. So 1 gives 3,540,000 ms
				// and 3 gives 10,620,000 ms. The 1000L makes the final multiply a long one. A
				// value of -1 schedules nothing.
				long lgInterval = hour * 59 * 60 * 1000L;

				ControllerHandleUserSettings.startUpdateWeather(lgInterval);
			}
		}
	}

	/**
	 * Read language settings.
	 * 
	 * @return Language id, 1 if none is found
	 */
	public static int loadSystemLang() {
		int intSystemLanguageId = 1;
		String strLanguageId = getAssets(getLocalLanguage(), LANG_ID);
		if (strLanguageId != null) {
			// A non-numeric value in the asset makes parseInt throw.
			intSystemLanguageId = Integer.parseInt(strLanguageId);
		}
		return intSystemLanguageId;
	}

	/**
	 * Loading json file from asset
	 * 
	 * @param strKey
	 * 			Location ID or language code
	 * @param strFileName
	 * 			File name
	 * @return
	 * 			Country parameters
	 */
	private static String getAssets(String strKey, String strFileName) {
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();

		ModelFileHandler modelFileHandler = new ModelFileHandler(myContext);
		String strFileContent = modelFileHandler.loadFromAssets(strFileName);
		HashMap<String, String> dicItemNameToValue = gson.fromJson(
				strFileContent, type);
		String strValue = null;
		// Returns null when the key is absent. The asset is read and parsed again on every call.
		if (dicItemNameToValue.containsKey(strKey)) {
			strValue = dicItemNameToValue.get(strKey);
		}
		return strValue;
	}

	/**
	 * Accessors of "boolPlaySound"
	 * @return 
	 * 			"boolPlaySound" the flipping sound effect
	 */
	public static boolean isBoolPlaySound() {
		return dataSettings.isBoolPlaySound();
	}

	/**
	 * System broadcast receiver.
	 */
	private BroadcastReceiver boroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The lock covers only the dispatch. Loads start on new threads and do not hold it.
			synchronized (sLock) {
				String strIntentName = intent.getAction();
				if (Constants.actionRemoveWidgetId.equals(strIntentName)) {
					updateWidgetIdsByRemove(intent.getIntExtra(
							"appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID));
				} else if (Constants.actionUpdateWidgetFromApp
						.equals(strIntentName)) {
					sendUpdateWidgetNotification();
				} else if (Intent.ACTION_LOCALE_CHANGED
						.endsWith(strIntentName)) {
					_strLanguage = getLanguageForChange();
					new Thread(new Runnable() {
						public void run() {
							loadAccuweather(true, true);
						}
					}).start();
				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(strIntentName)) {
					new Thread(new Runnable() {
						public void run() {
							loadAccuweather(true, false);
						}
					}).start();
				}
			}
		}
	};
}
