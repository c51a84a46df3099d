/*
 * Keeps this app's home-screen and lock-screen weather widgets redrawn as a started service.
 * onCreate builds the shared bitmap factory and registers a receiver for the actions in
 * Constants.registerWidgetIntentName. Each accepted broadcast starts a worker thread that runs
 * runUpdateWidget. That method gathers the ids of every placed widget and renders each one. For
 * each widget it picks a layout from the provider name and size options, wires the buttons, draws
 * time, date and weather from JSON files in external storage, and pushes the result through
 * AppWidgetManager. Static fields (the bitmap factory, isRotate, isCreated) and two locks are
 * shared by all callers and threads.
 */
package tw.obraro.acer.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galdador.android.widget.weatherwidget.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelBitmapFactory;
import tw.obraro.acer.library.ModelFileHandler;
import tw.obraro.acer.library.ModelSystemTime;
import tw.obraro.acer.library.ModelUtility;
import tw.obraro.acer.parameter.Parameter;
import tw.com.galdador.weatherapp.tools.TestFileHandler;
import tw.com.galdador.weatherwidget.tools.ModelGCManager;
import tw.com.galdador.weatherwidget.tools.ModelIntentButton;

/**
 * onBind returns null, so this service cannot be bound; work arrives through startService calls
 * handled in onStart, or through the receiver registered in onCreate.
 */
public class ControllerUpdateWidget extends Service{
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	/**
	 * Upper bound for moon icon numbers: setWeatherImage draws any moon value at or above 29 as
	 * 29, so "31" becomes "29".
	 */
	public static final int INT_MAX_NIGHT_ICONID = 30 - 1;	
	
	/**
	 * Fallback icon code, used when the current icon, a forecast icon or a table lookup in
	 * getForecasrIconNumber gives nothing.
	 */
	private static final String STR_DEFAULT_ICON = "03";
	
	/**
	 * Layout resource ids also serve as the widget "type" values that the render methods compare
	 * and switch on; getResourceRemoteView returns one of these twelve.
	 */
	private static final int _WIDGET_4x1 = R.layout.widget4x1;
	private static final int _WIDGET_4x2 = R.layout.widget4x2;
	private static final int _WIDGET_4x2_2 = R.layout.widget4x2_2;
	private static final int _WIDGET_4x3 = R.layout.widget4x3;

	private static final int _WIDGET_5x1 = R.layout.widget5x1;
	private static final int _WIDGET_5x2 = R.layout.widget5x2;
	private static final int _WIDGET_5x2_2 = R.layout.widget5x2_2;
	private static final int _WIDGET_5x3 = R.layout.widget5x3;

	/**
	 * getResourceRemoteView picks the plain LOCK layout when the reported min and max heights are
	 * equal, and the _onhome variant otherwise.
	 */
	private static final int _WIDGET_4x1_LOCK = R.layout.widget4x1_lock;
	private static final int _WIDGET_4x2_LOCK = R.layout.widget4x2_lock;
	private static final int _WIDGET_4x1_LOCK_HOME = R.layout.widget4x1_lock_onhome;
	private static final int _WIDGET_4x2_LOCK_HOME = R.layout.widget4x2_lock_onhome;	
	
	/**
	 * sLock serializes whole update passes from concurrent worker threads. objectUpdateLock
	 * serializes single-widget renders, which also covers outside callers of the public
	 * updateWeatherWidget.
	 */
	private static final Object sLock = new Object();
	private static final Object objectUpdateLock = new Object();
	/**
	 * Shared by every drawing helper. It is created in onCreate, or lazily in updateWeatherWidget,
	 * and must exist before any helper resolves a drawable through it.
	 */
	private static ModelBitmapFactory modelBitmapFactory = null;
	
	/**
	 * isRotate flips on every HDMI_PLUGGED broadcast and selects which cell-height parameters
	 * getResourceRemoteView uses. isCreated becomes true on the first onStart, so later plain
	 * starts skip the forced redraw.
	 */
	public static boolean isRotate = false;
	public static boolean isCreated = false;

	/**
	 * Appends the ids in array order without removing duplicates; an empty array adds nothing.
	 */
	private static void addWidgetIds(List<Integer> lstIntWidgetId, int[] appWidgetIds) {
		for(int intWidgetId : appWidgetIds){
			lstIntWidgetId.add(intWidgetId);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Writes a lifecycle marker to the "weather_test" file through TestFileHandler; the other
		// lifecycle steps and onReceive do the same.
		TestFileHandler.saveToExternalStorage("onCreate()", "weather_test");
		// The factory is built before the receiver is registered, so the first broadcast already
		// finds it.
		modelBitmapFactory = new ModelBitmapFactory(this);
		registerBroadcastReceiver();
	}
	
	@Override 
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		
		// A full redraw runs for a null intent, for the custom user-present action, or on the
		// first start after isCreated was cleared; any other start does nothing here.
		if(intent == null || "com.galdador.weather.userpresent".equals(intent.getAction()) || !isCreated){
			TestFileHandler.saveToExternalStorage("onStart()", "weather_test");
			isCreated = true;
			forceUpdateWidget();
		}

	}
	
	/**
	 * Calls the receiver's onReceive directly instead of broadcasting. The action is
	 * actionUpdateWidget rather than a configuration change, so the landscape filter never blocks
	 * it. With every flag set, both the time and the weather branches of startUpdateWidget run.
	 */
	private void forceUpdateWidget(){
		Intent intent = new Intent(Constants.actionUpdateWidget);
		intent.putExtra(Constants.actionAlarmChanged, true);
		intent.putExtra(Constants.actionUpdateTime, true); 
		intent.putExtra(Constants.actionUpdateBackgroundTransparent, true);
		intent.putExtra(Constants.actionUpdateWeather, true);
		boroadcastReceiver.onReceive(this, intent);		
	}

	@Override
	public void onDestroy() {
		// Unregisters first, then starts the service again by explicit class; the new instance's
		// onCreate registers a fresh receiver.
		TestFileHandler.saveToExternalStorage("onDestroy()", "weather_test");
		unregisterReceiver(boroadcastReceiver);
		Intent itUpdateWidget = new Intent(getApplicationContext(), ControllerUpdateWidget.class);
		itUpdateWidget.setAction(Constants.actionUpdateWidget);
		// Marks the request as covering every widget; getNeedToUpdateWeather treats this extra as
		// a reason to redraw weather.
		itUpdateWidget.putExtra("UPDATE_ALL_WIDGET", true);
		itUpdateWidget.putExtra(Constants.actionAlarmChanged, true);		
		itUpdateWidget.putExtra(Constants.actionUpdateTime, true);
		itUpdateWidget.putExtra(Constants.actionUpdateBackgroundTransparent, true);
		itUpdateWidget.putExtra(Constants.actionUpdateWeather, true);
		getApplicationContext().startService(itUpdateWidget);
	}
	
	/**
	 * Runs on the main thread, so the rendering, which reads files and decodes bitmaps, is handed
	 * to a new thread; each accepted broadcast gets its own thread, and sLock makes them run one
	 * pass at a time.
	 */
	private BroadcastReceiver boroadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            // A configuration change is ignored while the device is in landscape; every other
            // action, and a configuration change in any other orientation, triggers an update.
            if (!Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())
				|| getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                TestFileHandler.saveToExternalStorage("onReceive()", "weather_test");
                new Thread(new UpdateWeather(intent, context)).start();
            }
        }
    };
	
	/**
	 * Adds every action name in Constants.registerWidgetIntentName to one filter; the receiver
	 * stays registered until onDestroy unregisters it.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter itFilterUpdateMsg = new IntentFilter();  // Intent 过滤器
		for (String strIntentName : Constants.registerWidgetIntentName){
            itFilterUpdateMsg.addAction(strIntentName);
		}// end of for
		this.registerReceiver(boroadcastReceiver, itFilterUpdateMsg);
	}
	
	/**
	 * Both the class monitor (static synchronized) and sLock are held for the whole pass, so at
	 * most one worker renders widgets at a time.
	 */
	public static synchronized void runUpdateWidget(Intent intent, Context context) {
		synchronized (sLock) {
			// The toggle ignores the intent's extras, so two HDMI_PLUGGED broadcasts return
			// isRotate to its earlier value.
			if ("android.intent.action.HDMI_PLUGGED".equals(intent.getAction())) {
				isRotate = !isRotate;
			}
			
			Log.d("weatherwidget", "runUpdateWidget() [Weather Action] >> " + intent.getAction());

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			List<Integer> lstIntWidgetId = new ArrayList<Integer>();
			// Widget ids are collected fresh on every pass, so widgets added or removed since the
			// last pass are picked up.
			listAllWeatherWidget(context, appWidgetManager, lstIntWidgetId);
			
			// Builds a comma-separated id list only for the debug log.
			String strIds = "";
			for(Integer intId : lstIntWidgetId){
				strIds += intId + ", ";
			}
			Log.d("weatherwidget", "[widget] " + strIds);
			
			// Widgets render one after another in collection order; an exception escaping
			// updateWeatherWidget ends the loop for the remaining ids.
			for(int intWidgetId : lstIntWidgetId){
				updateWeatherWidget(appWidgetManager, context, intent, intWidgetId);
			}
			lstIntWidgetId.clear();
			Log.d("weatherwidget", "clear...");
		}
	}
	
	/**
	 * Collects ids from all ten providers into one list, which addWidgetIds appends to.
	 */
	private static void listAllWeatherWidget(Context context, AppWidgetManager appWidgetManager, List<Integer> lstIntWidgetId) {
		// Each provider is found by this package name plus the provider class name; a provider
		// with no placed widgets contributes an empty array.
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidgetLock4X1.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidgetLock4X2.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget4X1.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget4X2.class.getName())));		
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget4X3.class.getName())));		
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget5X1.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget5X2.class.getName())));		
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget5X3.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget4X2_2.class.getName())));
		addWidgetIds(lstIntWidgetId, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppWidget5X2_2.class.getName())));
		
	}
	
	/**
	 * Renders one widget end to end. Because it is public and static, it may run before onCreate
	 * has built the shared factory, hence the lazy creation.
	 */
	public static void updateWeatherWidget(AppWidgetManager appWidgetManager, Context context, Intent itRunningIntent, int appWidgetId) {
		
		if(modelBitmapFactory == null){
			modelBitmapFactory = new ModelBitmapFactory(context);
		}
		synchronized(objectUpdateLock) {
			RemoteViews updateViews = null;		
			// getAppWidgetInfo returns null for an id that is no longer bound, and such an id is
			// skipped without any update.
			String strProviderName  = getProvideName(appWidgetId, appWidgetManager);		
			if(strProviderName != null){
				Log.d("weatherwidget", "wid >> " + appWidgetId
						+ " start render...");
				// Order matters: the final layout id is chosen first, because the RemoteViews, the
				// button wiring and every draw step depend on it.
				int intWidgetType = getResourceRemoteView(appWidgetManager, appWidgetId, strProviderName);
				updateViews	= new RemoteViews(context.getPackageName(), intWidgetType);
				packWidgetButton(intWidgetType, appWidgetId, updateViews, context);
				startUpdateWidget(updateViews, appWidgetManager, appWidgetId, itRunningIntent, context, intWidgetType);
				
				// Only failures in updateAppWidget are caught and logged here; an exception from
				// the earlier render steps, such as a non-numeric icon in setWeatherImage,
				// propagates to runUpdateWidget.
				try {
					appWidgetManager.updateAppWidget(appWidgetId, updateViews);
					Log.d("weatherwidget", "wid >> " + appWidgetId	+ " end render...");
				} catch (Exception ex) {
					Log.d("weatherwidget", "wid >> " + appWidgetId	+ " error happen " + ex.toString());
					TestFileHandler.saveToExternalStorage("wid >> " + appWidgetId
							+ " error happen " + ex.toString(),
							"weather_test");
					Log.d("weatherwidget", "[ERROR] appWidgetId => "
							+ appWidgetId);
					Log.d("weatherwidget", "[ERROR] strProviderName => "
							+ strProviderName);
					Log.d("weatherwidget", "[ERROR] " + ex.toString());
				}
			}

		}
	}
	
	/**
	 * Turns the provider's base layout into the layout for the widget's current size. Missing
	 * option keys read as 0, so min and max are then equal and a lock provider gets the plain LOCK
	 * layout.
	 */
	public static int getResourceRemoteView(
			AppWidgetManager appWidgetManager, int appWidgetId,
			String strProviderName) {

		int layoutResourceId 		  = _WIDGET_4x1_LOCK_HOME;
		int intWidgetType  			  = getInitResourceRemoteView(strProviderName);
		Bundle bAppWidgetOption       = getBundle(appWidgetManager, appWidgetId);
		int appWidgetMinHeight        = bAppWidgetOption.getInt("appWidgetMinHeight");
		int appWidgetMaxHeight        = bAppWidgetOption.getInt("appWidgetMaxHeight");
		
		if(intWidgetType == _WIDGET_4x1_LOCK_HOME){
			layoutResourceId = (appWidgetMinHeight == appWidgetMaxHeight)? _WIDGET_4x1_LOCK : _WIDGET_4x1_LOCK_HOME;
		}else if(intWidgetType == _WIDGET_4x2_LOCK_HOME){
			layoutResourceId = (appWidgetMinHeight == appWidgetMaxHeight)? _WIDGET_4x2_LOCK : _WIDGET_4x2_LOCK_HOME;
		}else if(intWidgetType == _WIDGET_4x2_2){
			layoutResourceId = _WIDGET_4x2_2;
		}else if(intWidgetType == _WIDGET_5x2_2){
			layoutResourceId = _WIDGET_5x2_2;		
		}else{
			// Row count is (maxHeight - cellHeight) / increment + 1 with integer division. Example
			// with cell 100 and increment 80: maxHeight 260 gives 160/80+1 = 3 rows, 170 gives
			// 70/80+1 = 1, and 60 gives -40/80+1 = 1, because Java truncates toward zero.
			int cellHeight      = Parameter.getCellHieght(isRotate);
			int incrementHeight = Parameter.getCellHieghtIncremental(isRotate);		
			int widgetRows = (appWidgetMaxHeight - cellHeight) / incrementHeight + 1;			
			
			if(widgetRows > 2){
				layoutResourceId = isWidgetWidth4(intWidgetType)? _WIDGET_4x3 : _WIDGET_5x3;
			}else if(widgetRows > 1){
				layoutResourceId = isWidgetWidth4(intWidgetType)? _WIDGET_4x2 : _WIDGET_5x2;
			}else{
				layoutResourceId = isWidgetWidth4(intWidgetType)? _WIDGET_4x1 : _WIDGET_5x1;
			}		
		}
		
		return layoutResourceId;
		
	}
	
	/**
	 * Only the three plain 4-wide layouts count; any other type reaching the row branch of
	 * getResourceRemoteView is treated as 5-wide.
	 */
	private static boolean isWidgetWidth4(int intWidgetType) {
		return intWidgetType == _WIDGET_4x1 || intWidgetType == _WIDGET_4x2 || intWidgetType == _WIDGET_4x3;
	}
	
	/**
	 * Maps a provider class name to its base layout by substring. The longer names must be tested
	 * first: "AppWidget5X2_2" also contains "5X2", and "AppWidgetLock4X1" also contains "4X1". A
	 * name matching none of them gets the 4x1 layout.
	 */
	public static int getInitResourceRemoteView(String strProviderName){
		int layoutResourceId = _WIDGET_4x1;
		if(strProviderName.contains("5X1")){
			layoutResourceId = _WIDGET_5x1;
		}else if(strProviderName.contains("5X2_2")){
			layoutResourceId = _WIDGET_5x2_2;		
		}else if(strProviderName.contains("5X2")){
			layoutResourceId = _WIDGET_5x2;
		}else if(strProviderName.contains("5X3")){
			layoutResourceId = _WIDGET_5x3;
		}else if(strProviderName.contains("Lock4X1")){
			layoutResourceId = _WIDGET_4x1_LOCK_HOME;
		}else if(strProviderName.contains("Lock4X2")){
			layoutResourceId = _WIDGET_4x2_LOCK_HOME;
		}else if(strProviderName.contains("4X1")){
			// Keeps the default 4x1 layout.
		}else if(strProviderName.contains("4X2_2")){
			layoutResourceId = _WIDGET_4x2_2;
		}else if(strProviderName.contains("4X2")){
			layoutResourceId = _WIDGET_4x2;
		}else if(strProviderName.contains("4X3")){
			layoutResourceId = _WIDGET_4x3;
		}
		
		return layoutResourceId;
	}
	
	/**
	 * Equal min and max widths are read as lock screen; if the options lack both keys, both read 0
	 * and the result is true.
	 */
	public static boolean isWidgetOnLockScreen(AppWidgetManager appWidgetManager, int intWidgetId) {
		
		Bundle bAppWidgetOption       = getBundle(appWidgetManager, intWidgetId);
		int appWidgetMinWidth        = bAppWidgetOption.getInt("appWidgetMinWidth");
		int appWidgetMaxWidth        = bAppWidgetOption.getInt("appWidgetMaxWidth");		
		return (appWidgetMinWidth == appWidgetMaxWidth);
	}

	private static Bundle getBundle(AppWidgetManager appWidgetManager, int appWidgetId) {
		return appWidgetManager.getAppWidgetOptions(appWidgetId);
	}
	
	/**
	 * Receives the final layout id, so ModelIntentButton can wire the buttons that exist in that
	 * layout.
	 */
	private static void packWidgetButton(int intResourceRemoteView, int appWidgetId, RemoteViews updateViews, Context context) {
		ModelIntentButton modelIntentButton = new ModelIntentButton();
		modelIntentButton.packWidgetButtonWithIntent(context, updateViews, appWidgetId, intResourceRemoteView);
	}
	
	/**
	 * True for all four lock variants, both the plain and the _onhome layouts.
	 */
	private static boolean isLockScreenWidgetLayout(int intResourceRemoteView) {
		return intResourceRemoteView == _WIDGET_4x1_LOCK ||
			   intResourceRemoteView == _WIDGET_4x2_LOCK ||
			   intResourceRemoteView == _WIDGET_4x1_LOCK_HOME ||
			   intResourceRemoteView == _WIDGET_4x2_LOCK_HOME;
	}
	
	private static String getProvideName(int appWidgetId, AppWidgetManager appWidgetManager) {
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		return (appWidgetInfo==null)? null : appWidgetInfo.provider.getClassName();
	}
	
	/**
	 * Resolves the location by a chain of JSON files. The widget id is looked up in the
	 * id-to-location file, and that location in the location-to-timezone file. The location id is
	 * then appended to the weather-data file name. A missing mapping falls back to
	 * Constants.strUserInLocation.
	 */
	private static void startUpdateWidget(RemoteViews updateViews, AppWidgetManager appWidgetManager, 
										  int appWidgetId, Intent itRunningIntent, 
										  Context context,int intWidgetType) {
		
		String strRunningIntentName = itRunningIntent.getAction();

		JSONObject jsonWeatherData  = null;
		String strLocationId 		= null;
		String strTimeZone  		= null;
		
		jsonWeatherData = getJsonData(context, Constants.fileWidgetIdToLocationId);
		strLocationId   = getJsonString(jsonWeatherData, String.valueOf(appWidgetId));
		strLocationId   = (strLocationId == null)? Constants.strUserInLocation : strLocationId;		
		
		jsonWeatherData = getJsonData(context, Constants.fileLocationIdToTimeZone);
		strTimeZone     = getJsonString(jsonWeatherData, strLocationId);
		// The user's own location always uses strUserInLocation as its time zone, even if the
		// timezone file has an entry for it.
		strTimeZone     = (strTimeZone == null || Constants.strUserInLocation.equals(strLocationId))? 
													Constants.strUserInLocation : strTimeZone;		
		
		ModelSystemTime modelSystemTime       = new ModelSystemTime(context);
		// The result is split by updateDateTime on "_" into date, weekday, time and an optional
		// AM/PM part.
		String 			strLocationTimeXZone  = modelSystemTime.getLocationTime(strTimeZone);
		
		// Time and date are drawn only for screen-on, alarm-changed, time-related or configuration
		// actions, or when the actionUpdateTime extra is set.
		if(Intent.ACTION_SCREEN_ON.equals(strRunningIntentName) ||
				 Constants.actionAlarmChanged.equals(strRunningIntentName) ||
				 itRunningIntent.getBooleanExtra(Constants.actionUpdateTime, false) || 
				 Constants.registerTimeIntentName.contains(strRunningIntentName) ||
				 Intent.ACTION_CONFIGURATION_CHANGED.equals(strRunningIntentName)) {
			updateDateTime(context, updateViews, strLocationTimeXZone, intWidgetType);
		}
			
		// Check need to update weather data.
		boolean boolUpdateWeather = getNeedToUpdateWeather(itRunningIntent);
			
		// If this file is missing or unreadable, jsonWeatherData is null; updateViewWeather then
		// returns at once and no website buttons get a link.
		jsonWeatherData  		  = getJsonData(context, Constants.fileLocationIdToWeatherData + strLocationId);
		updateViewWeather(updateViews, jsonWeatherData, strLocationTimeXZone,
						  boolUpdateWeather, context, intWidgetType);
		
		setButtonOpenWebsiteEvent(appWidgetManager, context, updateViews, strLocationId, appWidgetId, intWidgetType, jsonWeatherData);
		
		ModelGCManager.getInstance().executeGc();
	}
	
	/**
	 * Screen-on, alarm, tick, configuration, time and timezone actions, and the UPDATE_ALL_WIDGET
	 * extra, always give true. Any other action depends on the actionUpdateWeather extra, which
	 * defaults to false. For example, a TIME_TICK redraws weather every time.
	 */
	private static boolean getNeedToUpdateWeather(Intent itRunningIntent) {
		String strAction = itRunningIntent.getAction();
		return (!(Intent.ACTION_SCREEN_ON.equals(strAction) ||
				Constants.actionAlarmChanged.equals(strAction) ||
				Intent.ACTION_TIME_TICK.equals(strAction) ||
				Intent.ACTION_CONFIGURATION_CHANGED.equals(strAction) ||
				Intent.ACTION_TIME_CHANGED.equals(strAction) ||
				Intent.ACTION_TIMEZONE_CHANGED.equals(strAction) ||
				itRunningIntent.getBooleanExtra("UPDATE_ALL_WIDGET", false)))?
				itRunningIntent.getBooleanExtra(Constants.actionUpdateWeather, false) : true;
	}
	
	private static void setButtonOpenWebsiteEvent(AppWidgetManager appWidgetManager,
											 	  Context context, RemoteViews remoteViews, 
											 	  String strLocationId, int appWidgetId,
											 	  int intWidgetType, JSONObject jsonWeatherData) {
		// Only the three-row layouts have day buttons. 4x3 wires three of them and 5x3 four, using
		// links strMobileLink2 onward, so 5x3 maps strMobileLink2..5 to the Day2..Day5 buttons.
		if(strLocationId == null || !(intWidgetType == _WIDGET_4x3 || intWidgetType == _WIDGET_5x3)){
			return;
		}
		int intForecastDays  = (intWidgetType ==  _WIDGET_4x3)? 3 : 4;
		int intDayCode = 2;
		
		int intButtonOpenWebsiteDays[] = {R.id.button_widgetOpenWebsiteDay2,
				  R.id.button_widgetOpenWebsiteDay3,
				  R.id.button_widgetOpenWebsiteDay4,
				  R.id.button_widgetOpenWebsiteDay5};
		
		String strWebsiteLink = null;
		
		for(int intIndex = 0; intIndex < intForecastDays; intIndex ++){
			strWebsiteLink = getJsonString(jsonWeatherData, "strMobileLink" + String.valueOf(intDayCode));
			// Without a link, e.g. before the first download, the button opens nothing.
			if (strWebsiteLink == null) {
				intDayCode ++;
				continue;
			}
			// The partner parameter is joined with "&", so the stored link is expected to carry a
			// query string already.
			strWebsiteLink = strWebsiteLink + "&partner=" + "YOUR_PARTNER_ID";
			Intent WebIntent = new Intent(android.content.Intent.ACTION_VIEW);
			WebIntent.setData(Uri.parse(strWebsiteLink));
			// All buttons share the widget id as request code, but their intents carry different
			// data URIs. Intent equality compares data, so each button gets its own PendingIntent
			// and FLAG_UPDATE_CURRENT only refreshes that one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, WebIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(intButtonOpenWebsiteDays[intIndex], pendingIntent);
			intDayCode ++;
		}
	}
	
	/**
	 * Converts a 0–100 degree into an alpha from 255 to 0: 0 gives 255, 40 gives round(2.55*60) =
	 * 153, 100 gives 0. Build.VERSION.SDK is a string, so it is parsed before the level check.
	 */
	private static void updateBackgroundTransparent(RemoteViews remoteViews, int intDegree) {
		if(Integer.parseInt(Build.VERSION.SDK) > 7){
			int intDegreeAlpha = (int)Math.round(2.55 * (100-intDegree));
			remoteViews.setInt(R.id.img_background, "setAlpha", intDegreeAlpha);
		}
	}
	
	/**
	 * Draws the weather part of one widget: city name, current icon, temperature, and for
	 * three-row layouts a per-day forecast strip. The values come from the location's JSON, with
	 * defaults for missing fields.
	 */
	private static void updateViewWeather(RemoteViews remoteViews, JSONObject jsonWeatherData,
							    String strLocalTime, boolean boolUpdateWeather, 
							    Context context, int intWidgetType) {

		if(jsonWeatherData == null){
			return;
		}
		String strWeatherLocationName = getJsonString(jsonWeatherData, "strWeatherLocationName");
		String strWeatherTemp 		  = getJsonString(jsonWeatherData, "strWeatherTemp");
		String strWeatherIcon 		  = getJsonString(jsonWeatherData, "strWeatherIcon");
		String strWeatherMoonIcon 	  = getJsonString(jsonWeatherData, "strWeatherMoonIcon");
		String strSunRise 			  = getJsonString(jsonWeatherData, "strSunRise");
		String strSunSet 			  = getJsonString(jsonWeatherData, "strSunSet");
		String strForecastDay 		  = getJsonString(jsonWeatherData, "strForecastDay");
		String strForecastNight 	  = getJsonString(jsonWeatherData, "strForecastNight");
		
		strWeatherLocationName = (strWeatherLocationName ==null)? "" : strWeatherLocationName;
		// Temperatures of two characters or fewer are blanked, so the digit-image helpers only
		// ever see lengths 0, 3, 4 or 5.
		strWeatherTemp         = (strWeatherTemp ==null || strWeatherTemp.length() <= 2)? "" : strWeatherTemp;
		
		// Empty and missing fields both fall back to defaults; "".equals(null) is false, so the
		// null test after it still catches null.
		strWeatherIcon         = ("".equals(strWeatherIcon) || strWeatherIcon == null)? STR_DEFAULT_ICON : strWeatherIcon ;
		strWeatherMoonIcon     = ("".equals(strWeatherMoonIcon) || strWeatherMoonIcon == null)? "00" : strWeatherMoonIcon ;
		strSunRise             = ("".equals(strSunRise) || strSunRise == null)? "7:00 AM" : strSunRise ;
		strSunSet              = ("".equals(strSunSet) || strSunSet == null)? "7:00 PM" : strSunSet ;
		strForecastDay         = ("".equals(strForecastDay) || strForecastDay == null)? STR_DEFAULT_ICON : strForecastDay ;		
		strForecastNight       = ("".equals(strForecastNight) || strForecastNight == null)? STR_DEFAULT_ICON : strForecastNight ;
		
		// When this is false, no weather view is set in this RemoteViews.
		if(isNeedToUpdateWeather(boolUpdateWeather, strLocalTime, strSunRise, strSunSet)){
			
			if(!isLockScreenWidgetLayout(intWidgetType)){
				/** Update city name. **/
				remoteViews.setTextViewText(R.id.txt_cityname, strWeatherLocationName);
			}
			/** Update weather icon. **/
			boolean isNight = ModelUtility.isNight(strSunRise, strSunSet, strLocalTime);

			setWeatherImage(remoteViews, isNight, strWeatherIcon,
					strWeatherMoonIcon, strForecastDay, strForecastNight, intWidgetType);
			
			/** Update tempeature. **/
			if(intWidgetType == _WIDGET_4x1 || intWidgetType == _WIDGET_5x1 ||
			   intWidgetType == _WIDGET_4x1_LOCK || intWidgetType == _WIDGET_4x1_LOCK_HOME){
								
				updateTempeatureText(remoteViews, strWeatherTemp);
				
			}else {
				if(strWeatherTemp.length() < 5){
					updateTempeatureNumberLengthLess5(remoteViews, strWeatherTemp);
				} else{
					updateTempeatureNumberLengthEqual5(remoteViews, strWeatherTemp);
				}
			}
			
			// Lock layouts have no forecast strip. Of the rest, only 4x3 (four days) and 5x3 (five
			// days) draw one; all others return here.
			if(!isLockScreenWidgetLayout(intWidgetType)){
				int intForecastDays = 0;
				switch(intWidgetType){
					case _WIDGET_4x3:
						intForecastDays = 4;
						break;
					case _WIDGET_5x3:
						intForecastDays = 5;
						break;
					default:
						return;
				}
				
				String strWeatherHaveData      = getJsonString(jsonWeatherData, "strWeatherHaveData");				
				// Any flag value other than exactly "1", including a missing one, is treated as no
				// data. The strip then shows default icons from lstStrDefaultWeathrIcon, empty
				// ranges and computed weekday names.
				boolean isHaveNoData 		   = "1".equals(strWeatherHaveData)?false : true;				
				String strTempLow              = null;
				String strTempHigh             = null;
				String strWeekDay              = null;

				String resWeekDayName 		   = "txt_weekday_";
				String resTempeatureRange 	   = "txt_tempeature_range_";
				String resForecastIcon 		   = "img_weather_forecast_";
				String resWeatherDrawableName  = "citylist_weather_";
				
				for(int intIndex = 1; intIndex <= intForecastDays; intIndex++){
					if(isHaveNoData){						
						strWeatherIcon = getForecasrIconNumber(intIndex);
						strWeekDay = strTempLow = strTempHigh = "";
					}else{
						strTempLow     = getJsonString(jsonWeatherData, "strWeatherLow" + String.valueOf(intIndex));
						strTempHigh    = getJsonString(jsonWeatherData, "strWeatherHigh" + String.valueOf(intIndex));
						strWeatherIcon = getJsonString(jsonWeatherData, "strWeatherIcon" + String.valueOf(intIndex));
						strWeekDay     = getJsonString(jsonWeatherData, "strWeatherDayName" + String.valueOf(intIndex));
						
						// "".endsWith(s) is true only when s is empty, so this catches icons that
						// are blank after trimming.
						if(strWeatherIcon == null || "".endsWith(strWeatherIcon.trim())){
							strWeatherIcon = getForecasrIconNumber(intIndex);
						}
						
						strWeekDay     = strWeekDay==null? "" : strWeekDay;
						strTempLow     = strTempLow==null? "" : strTempLow;
						strTempHigh    = strTempHigh==null? "" : strTempHigh;
					}

					/** Set week day. **/
					int intResId = modelBitmapFactory.getResourceId(resWeekDayName + String.valueOf(intIndex), "id");
					// A blank weekday is replaced by the day intIndex-1 days from today, taken
					// from ModelUtils; otherwise the stored name is mapped to its short string
					// resource.
					int intShortWeekId = (strWeekDay.length() == 0)? 
							ModelUtils.getTodayOfWeek(intIndex - 1, true) : ModelUtils.getShortStringResourceId(strWeekDay);	
					strWeekDay = context.getResources().getString(intShortWeekId);								
					remoteViews.setTextViewText(intResId, strWeekDay);
					
					/** Set temperature range. **/
					String strTempeatureRange = "";
					// Both ends must be longer than one character. For example, high "30°" and low
					// "22°" give "30°~22°", while an empty or one-character end leaves the range
					// blank.
					if(strTempHigh.length() > 1 && strTempLow.length() > 1){
						strTempeatureRange = strTempHigh + "~" + strTempLow;
					}
					
					intResId = modelBitmapFactory.getResourceId(resTempeatureRange + String.valueOf(intIndex), "id");
					remoteViews.setTextViewText(intResId, strTempeatureRange);
					
					/** Set forecast weather icon. **/
					intResId = modelBitmapFactory.getResourceId(resForecastIcon + String.valueOf(intIndex), "id");
					// The forecast icon drawable is "citylist_weather_" plus the icon code, so an
					// icon code without a matching drawable resolves to whatever id getResourceId
					// returns for a missing name.
					int intPicId = modelBitmapFactory.getResourceId(resWeatherDrawableName + strWeatherIcon, "drawable");
					remoteViews.setImageViewBitmap(intResId, modelBitmapFactory.getBitmap(intPicId, 1, false));
				}
				
			}
		}
	}
		
	private static void updateTempeatureText(RemoteViews updateViews, String strWeatherTemp) {
		updateViews.setTextViewText(R.id.txt_tempeature, strWeatherTemp);
	}
	
	/**
	 * An empty value hides both image groups. Otherwise the four-slot group is shown: the last
	 * character picks the scale image in lower case, the one before it is not drawn, and the
	 * leading characters are digits. For example, "12°F" draws images 1, 2 and f.
	 */
	private static void updateTempeatureNumberLengthLess5(RemoteViews remoteViews, String strWeatherTemp) {

		String strTempeatureImage = "number_150x75_";
		
		if(strWeatherTemp.length() == 0){
			remoteViews.setViewVisibility(R.id.layout_tempeature_5, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.layout_tempeature_4, View.INVISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.layout_tempeature_4, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.layout_tempeature_5, View.INVISIBLE);
			
			if(strWeatherTemp.length() == 4){
				/** Set the first number(1~9) of tempeature... **/
				if(strWeatherTemp.charAt(0) == '-'){
					strTempeatureImage += "minus";
				}else{
					strTempeatureImage += strWeatherTemp.charAt(0);
				}
				setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature4_1);
				remoteViews.setViewVisibility(R.id.img_tempeature4_1, View.VISIBLE);
				
				/** Set the 2nd number(1~9) of tempeature... **/
				strTempeatureImage = "number_150x75_" + strWeatherTemp.charAt(1);				
				setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature4_2);
				
				/** Set the 3th scale info of tempeature... **/
				strTempeatureImage = "number_150x75_" + String.valueOf(strWeatherTemp.charAt(3)).toLowerCase();
				setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature4_scale);				
			}else{
				// Only three-character values reach here, so the first slot is hidden and
				// characters 0 and 2 fill the digit and scale slots.
				remoteViews.setViewVisibility(R.id.img_tempeature4_1, View.INVISIBLE);
				
				/** Set the first number(1~9) of tempeature... **/
				strTempeatureImage = "number_150x75_" + strWeatherTemp.charAt(0);	
				setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature4_2);
				
				/** Set the 2nd scale info of tempeature... **/
				strTempeatureImage = "number_150x75_" + String.valueOf(strWeatherTemp.charAt(2)).toLowerCase();
				setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature4_scale);
			}
		}
		
	}
	
	/**
	 * Five-character layout: characters 0–2 fill three digit slots, with a leading minus drawn as
	 * the "minus" image, character 3 is skipped, and character 4 picks the scale image.
	 */
	private static void updateTempeatureNumberLengthEqual5(RemoteViews remoteViews, String strWeatherTemp) {
		String strTempeatureImage = "number_150x75_";
		
		remoteViews.setViewVisibility(R.id.layout_tempeature_5, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.layout_tempeature_4, View.INVISIBLE);
		
		/** Set the first number(1~9) of tempeature... **/
		strTempeatureImage = strWeatherTemp.charAt(0) == '-'?  strTempeatureImage + "minus" : strTempeatureImage + strWeatherTemp.charAt(0);
		setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature5_1);
		remoteViews.setViewVisibility(R.id.img_tempeature5_1, View.VISIBLE);			
		
		/** Set the 2th number(1~9) of tempeature... **/
		strTempeatureImage = "number_150x75_" + strWeatherTemp.charAt(1);				
		setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature5_2);
		
		/** Set the 3th number(1~9) of tempeature... **/
		strTempeatureImage = "number_150x75_" + strWeatherTemp.charAt(2);				
		setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature5_3);
		
		/** Set the 4th scale info of tempeature... **/
		strTempeatureImage = "number_150x75_" + String.valueOf(strWeatherTemp.charAt(4)).toLowerCase();
		setImageViewBitmap(remoteViews, strTempeatureImage, R.id.img_tempeature5_scale);
	}

	/**
	 * Resolves the drawable by name through the shared factory and sets its bitmap; the factory
	 * must already exist.
	 */
	private static void setImageViewBitmap(RemoteViews remoteViews, String strImageName, int intViewId) {
		int intPicId  = modelBitmapFactory.getResourceId(strImageName, "drawable");
		remoteViews.setImageViewBitmap(intViewId, modelBitmapFactory.getBitmap(intPicId, 1, false));	
	}
	
	/**
	 * When no update was asked for, weather is still redrawn if the hour equals the sunrise or
	 * sunset hour and the minute difference is under 2. With sunrise at 6:15, 6:16 gives 1 and
	 * 6:10 gives -5, and both are true, while 6:17 gives 2 and is false.
	 */
	private static boolean isNeedToUpdateWeather(boolean boolUpdateWeather, 
			String strLocalTime, String strSunRise, String strSunSet) {

		boolean isNeedToUpateWeather = boolUpdateWeather;
		
		if(!boolUpdateWeather){
			Date dateSunRiseTime  = ModelUtility.getDateSunRise(strSunRise);
			Date dateSunSetTime   = ModelUtility.getDateSunSet(strSunSet);				
			Date dateLocationTime = ModelUtility.getCurrentDate(strLocalTime);				
			int intHour    = dateLocationTime.getHours();
			int intMinutes = dateLocationTime.getMinutes();
			
			if((intHour == dateSunRiseTime.getHours() && (intMinutes - dateSunRiseTime.getMinutes()) < 2) ||
			   (intHour == dateSunSetTime.getHours() && (intMinutes - dateSunSetTime.getMinutes()) < 2)){
				isNeedToUpateWeather = true;
			}
		}
		
		return isNeedToUpateWeather;
	}
	
	/**
	 * Picks the current icon and an optional moon image. Lock layouts use citylist_ drawables
	 * sized by layout. 5x3, 5x2, 5x2_2 and 4x2_2 use the weather5x_/moon5x_ drawables, and the
	 * remaining home layouts use widget_4x1_ ones.
	 */
	private static void setWeatherImage(RemoteViews updateViews, boolean isNight, final String strWeatherIcon, 
										final String strWeatherMoonIcon, final String strForecastDay,
										final String strForecastNight, int intWidgetType) {
		String strWeather = (strWeatherIcon == null)? STR_DEFAULT_ICON : strWeatherIcon; 
		String strForecast = (strForecastDay == null)? STR_DEFAULT_ICON : strForecastDay; 
		String strMoon = (strWeatherMoonIcon == null)? "00" : strWeatherMoonIcon;
		String strNightForecast = (strForecastNight == null)? "33" : strForecastNight;
		
		int intDayResId   =  0;
		int intNightResId =  0;
		
		String resWeatherFiveDayForecast = "weather5x_";
		String resMoonFiveDay            = "moon5x_";
		String resForecast               = "widget_4x1_weather_";
		String resMoonFourDay            = "widget_4x1_moon_";
		String resWeatherLock110         = "citylist_weather_110_";
		String resWeatherLock220         = "citylist_weather_220_";
		String resMoonLock               = "citylist_moon_110_";
		
		// Integer.parseInt throws if the stored icon is not numeric.
		if(isNight){
			// At night the shown icon comes from ModelUtility.getNightWeatherIcon, combining the
			// current icon with the night forecast.
			strForecast = ModelUtility.getNightWeatherIcon(strWeather, strNightForecast);
		}else{
			// Day icons from 33 up fall back to the day forecast icon.
			strForecast = (Integer.parseInt(strWeather) >= 33)? strForecast : strWeather;
		}

		/** Get forecast images. **/
		if(isNight){			
			strMoon = Integer.parseInt(strMoon) >= INT_MAX_NIGHT_ICONID? String.valueOf(INT_MAX_NIGHT_ICONID) : strMoon;
			
			if(isLockScreenWidgetLayout(intWidgetType)){
				// At night, lock layouts show only one image: the night image when the code is 30
				// to 33, the day image otherwise. Home layouts show both.
				if("30".equals(strForecast) || "31".equals(strForecast) || "32".equals(strForecast) || "33".equals(strForecast)){
					updateViews.setViewVisibility(R.id.img_weather_day, View.INVISIBLE);
					updateViews.setViewVisibility(R.id.img_weather_night, View.VISIBLE);
				}else{
					updateViews.setViewVisibility(R.id.img_weather_day, View.VISIBLE);
					updateViews.setViewVisibility(R.id.img_weather_night, View.INVISIBLE);
				}
				if(intWidgetType == _WIDGET_4x1_LOCK || intWidgetType == _WIDGET_4x1_LOCK_HOME){
	 				intDayResId   = modelBitmapFactory.getResourceId(resWeatherLock110 + strForecast, "drawable");
					intNightResId = modelBitmapFactory.getResourceId(resMoonLock + strMoon, "drawable");
	 			}else if(intWidgetType == _WIDGET_4x2_LOCK || intWidgetType == _WIDGET_4x2_LOCK_HOME){
	 				intDayResId   = modelBitmapFactory.getResourceId(resWeatherLock220 + strForecast, "drawable");
					intNightResId = modelBitmapFactory.getResourceId(resMoonLock + strMoon, "drawable");
	 			}
			}else{
				if(intWidgetType == _WIDGET_5x3 || intWidgetType == _WIDGET_5x2 || intWidgetType == _WIDGET_5x2_2|| intWidgetType == _WIDGET_4x2_2){
					intDayResId   = modelBitmapFactory.getResourceId(resWeatherFiveDayForecast + strForecast, "drawable");
					intNightResId = modelBitmapFactory.getResourceId(resMoonFiveDay + strMoon, "drawable");
				}else{
					intDayResId   = modelBitmapFactory.getResourceId(resForecast + strForecast, "drawable");
					intNightResId = modelBitmapFactory.getResourceId(resMoonFourDay + strMoon, "drawable");
				}
				updateViews.setViewVisibility(R.id.img_weather_day, View.VISIBLE);
				updateViews.setViewVisibility(R.id.img_weather_night, View.VISIBLE);
			}
			
			updateViews.setImageViewBitmap(R.id.img_weather_day, modelBitmapFactory.getBitmap(intDayResId, 1, false));
			updateViews.setImageViewBitmap(R.id.img_weather_night, modelBitmapFactory.getBitmap(intNightResId, 1, false));
		}else{
			// By day only the icon is drawn and the night image is hidden; the moon value is not
			// used.
			if(isLockScreenWidgetLayout(intWidgetType)){
				if(intWidgetType == _WIDGET_4x1_LOCK || intWidgetType == _WIDGET_4x1_LOCK_HOME){
	 				intDayResId   = modelBitmapFactory.getResourceId(resWeatherLock110 + strForecast, "drawable");
	 			}
	 			if(intWidgetType == _WIDGET_4x2_LOCK || intWidgetType == _WIDGET_4x2_LOCK_HOME){
	 				intDayResId   = modelBitmapFactory.getResourceId(resWeatherLock220 + strForecast, "drawable");
	 			}
			}else{
				if(intWidgetType == _WIDGET_5x3 || intWidgetType == _WIDGET_5x2 || intWidgetType == _WIDGET_5x2_2|| intWidgetType == _WIDGET_4x2_2){
					intDayResId = modelBitmapFactory.getResourceId(resWeatherFiveDayForecast + strForecast, "drawable");
				}else{
					intDayResId   = modelBitmapFactory.getResourceId(resForecast + strForecast, "drawable");
				}
			}
			updateViews.setViewVisibility(R.id.img_weather_day, View.VISIBLE);
			updateViews.setImageViewBitmap(R.id.img_weather_day, modelBitmapFactory.getBitmap(intDayResId, 1, false));
			updateViews.setViewVisibility(R.id.img_weather_night, View.INVISIBLE);
		}
	}

	/**
	 * Expects "date_weekday_H:mm" with an optional "_AM"/"_PM" part. With the suffix, hours above
	 * 12 are reduced, so 15 becomes 3. Without it, 24 becomes 0. A string with fewer than three
	 * parts or a non-numeric hour or minute throws.
	 */
	private static void updateDateTime(Context context, RemoteViews remoteViews, 
			String strLocationTime, int intWidgetType) {
		
		
		String strTime, strDate, strWeekDay = "";
		String[] lstLocationTime = strLocationTime.split("_");
		strDate       = lstLocationTime[0];
		strWeekDay    = lstLocationTime[1];
		strTime       = lstLocationTime[2];		
		String[] lstStrTime = strTime.split(":");
		int intHour   = Integer.parseInt(lstStrTime[0]);
		int intMinute = Integer.parseInt(lstStrTime[1]);
		String strAmPm = "";
		if(lstLocationTime.length > 3){
			strAmPm = lstLocationTime[3];
			if(lstLocationTime[3].startsWith("AM") && (intHour == 12)){
				intHour = 12;
			}
			intHour = (intHour > 12)? (intHour - 12) : intHour;						
		}else{
			if(intHour == 24){
				intHour = 0;
			}
		}

		/** Set Am or Pm image **/
		updateTimeAmPm(remoteViews, intWidgetType, strAmPm);
		
		/** Set Time Number image **/
		updateTimeNumber(remoteViews, intWidgetType, intHour, intMinute);
				
		/** Set Date String**/
		if(intWidgetType == _WIDGET_4x1 || intWidgetType == _WIDGET_5x1){
			return;
		}		
		updateDateString(context, remoteViews, intWidgetType, strDate, strWeekDay);
	}

	/**
	 * An empty AM/PM part clears the image. Otherwise the prefix follows the layout, and the lock
	 * check comes last so it wins. For example, "PM" on a 5x2 widget loads number_120x240_pm.
	 */
	private static void updateTimeAmPm(RemoteViews remoteViews, int intWidgetType, String strAmPm) {
		if(strAmPm.length() == 0){
			remoteViews.setImageViewBitmap(R.id.img_time_ampm, null);
		}else{
			remoteViews.setViewVisibility(R.id.img_time_ampm, View.VISIBLE);
			
			String strImageAmPm = "";
			if (intWidgetType == _WIDGET_4x1 || intWidgetType == _WIDGET_4x2 || intWidgetType == _WIDGET_4x3) {
				strImageAmPm = "number_70x200_";
			}

			if (intWidgetType == _WIDGET_5x1 || intWidgetType == _WIDGET_5x2 || intWidgetType == _WIDGET_5x3) {
				strImageAmPm = "number_120x240_";
			}

			if (intWidgetType == _WIDGET_4x2_2 || intWidgetType == _WIDGET_5x2_2) {
				strImageAmPm = "number_70x116_";
			}

			if (isLockScreenWidgetLayout(intWidgetType)) {
				strImageAmPm = "num_46x144_";
			}
			
			strImageAmPm += strAmPm.toLowerCase();
			int intPicId  = modelBitmapFactory.getResourceId(strImageAmPm, "drawable");
			remoteViews.setImageViewBitmap(R.id.img_time_ampm, modelBitmapFactory.getBitmap(intPicId, 1, false));
		}
	}
	
	/**
	 * Parses the date as yyyy/MM/dd; on failure it logs and returns with no date view set. The 4x1
	 * lock layouts get "<month day>, <year> / <weekday>" in one view. The 4x2 lock layouts split
	 * the weekday from "<month day>, <year>". Every other layout gets the year and "<month day> /
	 * <weekday>" separately.
	 */
	private static void updateDateString(Context context, RemoteViews remoteViews, int intWidgetType,
								         String strDate, String strWeekDay) {
		int intYear       = 0;
		
		SimpleDateFormat dateFormater = null;
		
		Date date = null;
		try{
			dateFormater = new SimpleDateFormat("yyyy/MM/dd");			
		    date = dateFormater.parse(strDate);
		}catch(ParseException ex){
			Log.d("waetherapp", "30:" + ex.toString());
			return;
		}		
	    
	    // The year, like the day and month, comes from the parsed date.
	    if(intWidgetType == _WIDGET_4x1_LOCK || intWidgetType == _WIDGET_4x1_LOCK_HOME){
			strWeekDay = (strWeekDay.length() == 0)? 
					context.getResources().getString(ModelUtils.getTodayOfWeek(0, true))
					: ModelUtility.getWeekDay(context, strWeekDay, true);
			
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			intYear    = c.get(Calendar.YEAR);				
			String strDateYearWeek = getDateString(context, date, null);
			strDateYearWeek += ", " + intYear + " / " + strWeekDay; 
			remoteViews.setTextViewText(R.id.txt_dateyearweek, strDateYearWeek);
			return;
		}
	    
	    if(intWidgetType == _WIDGET_4x2_LOCK || intWidgetType == _WIDGET_4x2_LOCK_HOME){
			strWeekDay = (strWeekDay.length() == 0)? 
					context.getResources().getString(ModelUtils.getTodayOfWeek(0, true))
					: ModelUtility.getWeekDay(context, strWeekDay, true);
					
			remoteViews.setTextViewText(R.id.txt_weekdate, strWeekDay);
			
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			intYear    = c.get(Calendar.YEAR);				
			String strDateYear = getDateString(context, date, null);
			strDateYear += ", " + intYear; 
			remoteViews.setTextViewText(R.id.txt_dateyear, strDateYear);
			return;
		}
	 	    	
	    String strDateYearAndWeek = getDateString(context, date, strWeekDay);
	    Calendar c = Calendar.getInstance();
	    c.setTime(date);
	    intYear = c.get(Calendar.YEAR);
	    
	    remoteViews.setTextViewText(R.id.txt_year, String.valueOf(intYear));
	    remoteViews.setTextViewText(R.id.txt_date, strDateYearAndWeek);
	}
	
	/**
	 * Orders month and day as isMonthFirst decides, appends the day suffix from getDayByLanguage,
	 * and adds " / weekday" only when a weekday is passed; an empty weekday becomes today's name.
	 */
	private static String getDateString(Context context, Date date, String strWeekDay) {
		
		if(strWeekDay != null){
			strWeekDay = (strWeekDay.length() == 0)? 
					context.getResources().getString(ModelUtils.getTodayOfWeek(0, true))
					: ModelUtility.getWeekDay(context, strWeekDay, true);
		}
		
		int intDay             = date.getDate();		
		String strDate         = intDay + getDayByLanguage();
		String strMonthAndDate = isMonthFirst(context)?
								 getMonthShortString(context, date) + " " +  strDate :
								 strDate + " " + getMonthShortString(context, date);
								 
		strMonthAndDate += ((strWeekDay == null)? "" : " / " + strWeekDay);						 
		return strMonthAndDate;
	}	
	
	/**
	 * Formats a reference date with month 1 and day 3 in the locale's short date format and
	 * compares where "1" and "3" first appear; the year 2000 holds neither digit. For example,
	 * "1/3/2000" gives 0 < 2, month first, while "03/01/2000" gives 4 < 1, false.
	 */
	private static boolean isMonthFirst(Context context)
	{
		boolean boolIsMonthFirst = true;
		
		SimpleDateFormat dateFormater = null;
		Date date = null;
		try{
			dateFormater = new SimpleDateFormat("yyyy/MM/dd");
			date = dateFormater.parse("2000/01/03");
		}catch(ParseException ex){
			Log.d("waetherapp", "31:" + ex.toString());
			date = new Date();
		}
		
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
		String str = dateFormat.format(date);
		
		int monthFirst = str.indexOf("1");
		int dateFirst = str.indexOf("3");
		
		if (monthFirst == -1) {
			final Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String strMonth = cal.getDisplayName(Calendar.MONTH,
					Calendar.SHORT, Locale.getDefault());
			monthFirst = str.indexOf(strMonth);
			if (monthFirst == -1) {
				strMonth = cal.getDisplayName(Calendar.MONTH,
						Calendar.LONG, Locale.getDefault());
				monthFirst = str.indexOf(strMonth);
			}
		}
		// When the month appears as a name, the short name is tried first, then the long one. If
		// no month position is found, monthFirst stays -1 and the result is false, so the day
		// comes first.
		boolIsMonthFirst = (monthFirst < dateFirst);
	    return boolIsMonthFirst;
	}
	
	/**
	 * Chinese locales get "日" after the day number; every other language gets no suffix.
	 */
	private static String getDayByLanguage() {
		String strDay = "";
		
		String strLanguage = Locale.getDefault().getLanguage();
		String strCountry = Locale.getDefault().getCountry();
		
		if ("zh".equalsIgnoreCase(strLanguage)) {
			strDay = "日"; 
		} else {
			strDay = "";
		}
		
		return strDay;		
	}
	
	/**
	 * The month comes from the date passed to getDateString. December is also the fallback.
	 */
	private static String getMonthShortString(Context context, Date date) {
		String strMonth = "";
		int intMonth = date.getMonth();
		switch(intMonth){
			case Calendar.JANUARY: strMonth = context.getString(R.string.jan_month); break;
			case Calendar.FEBRUARY: strMonth = context.getString(R.string.feb_month); break;
			case Calendar.MARCH: strMonth = context.getString(R.string.mar_month); break;
			case Calendar.APRIL: strMonth = context.getString(R.string.apr_month); break;
			case Calendar.MAY: strMonth = context.getString(R.string.may_month); break;
			case Calendar.JUNE: strMonth = context.getString(R.string.jun_month); break;
			case Calendar.JULY: strMonth = context.getString(R.string.jul_month); break;
			case Calendar.AUGUST: strMonth = context.getString(R.string.aug_month); break;
			case Calendar.SEPTEMBER: strMonth = context.getString(R.string.sep_month); break;
			case Calendar.OCTOBER: strMonth = context.getString(R.string.oct_month); break;
			case Calendar.NOVEMBER: strMonth = context.getString(R.string.nov_month); break;
			default: strMonth = context.getString(R.string.dec_month); break;
		}
		return strMonth;
	}
	
	
	/**
	 * True for the eight home layouts and false for the four lock ones.
	 */
	private static boolean isHomeWidget(int intWidgetType) {
		return (intWidgetType == _WIDGET_4x1 || intWidgetType == _WIDGET_4x2
				|| intWidgetType == _WIDGET_4x2_2 || intWidgetType == _WIDGET_4x3
				|| intWidgetType == _WIDGET_5x1 || intWidgetType == _WIDGET_5x2
				|| intWidgetType == _WIDGET_5x2_2 || intWidgetType == _WIDGET_5x3);
	}

	/**
	 * Splits the time into four digit images, so 9:05 draws 0, 9, 0, 5. The 4x1 layout uses the
	 * 120x240 digits and every other layout the 100x200 ones.
	 */
	private static void updateTimeNumber(RemoteViews remoteViews, int intWidgetType, int intHour, int intMinute) {
		remoteViews.setViewVisibility(R.id.img_time_1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.img_time_2, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.img_time_3, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.img_time_4, View.VISIBLE);
		
		int intTimeNumber1 = 0;
		int intTimeNumber2 = 0;
		int intTimeNumber3 = 0;
		int intTimeNumber4 = 0;
		
		/** Set Time Number 1 image **/
		intTimeNumber1 = (intHour > 9)? intHour/10 : 0;
		intTimeNumber2 = intHour % 10; 
		intTimeNumber3 = (intMinute > 9)? intMinute/10 : 0;
		intTimeNumber4 = intMinute % 10;
		
		String strTimeNumber = "number_100x200_";

		if (intWidgetType == _WIDGET_4x1) {
			strTimeNumber = "number_120x240_";
		}		

		int intPicId1     = modelBitmapFactory.getResourceId(strTimeNumber + intTimeNumber1, "drawable");
		remoteViews.setImageViewBitmap(R.id.img_time_1, modelBitmapFactory.getBitmap(intPicId1, 1, false));

		int intPicId2     = modelBitmapFactory.getResourceId(strTimeNumber + intTimeNumber2, "drawable");
		remoteViews.setImageViewBitmap(R.id.img_time_2, modelBitmapFactory.getBitmap(intPicId2, 1, false));

		int intPicId3     = modelBitmapFactory.getResourceId(strTimeNumber + intTimeNumber3, "drawable");
		remoteViews.setImageViewBitmap(R.id.img_time_3, modelBitmapFactory.getBitmap(intPicId3, 1, false));

		int intPicId4     = modelBitmapFactory.getResourceId(strTimeNumber + intTimeNumber4, "drawable");
		remoteViews.setImageViewBitmap(R.id.img_time_4, modelBitmapFactory.getBitmap(intPicId4, 1, false));
	}
	
	/**
	 * Returns null when the object is null or the key is missing; the JSONException is only
	 * logged. org.json converts non-string values to their string form.
	 */
	private static String getJsonString(JSONObject jsonWeatherData, String strKeyValue){
		String strValue = null;
		
		try{
			if(jsonWeatherData != null){
				strValue = jsonWeatherData.getString(strKeyValue);
			}
		}catch(JSONException ex){
			Log.d("waetherapp", "32:" + ex.toString());
		}
		return strValue;
	}
	
	/**
	 * Returns null on an IOException, when nothing is loaded, or when the text is not a JSON
	 * object; callers treat null as no data.
	 */
	private static JSONObject getJsonData(Context context, String strDataName){
		JSONObject jsonData = null;
		ModelFileHandler modelFileHandler = new ModelFileHandler(context);

		String strJson = null;
		try{
			strJson = modelFileHandler.loadFromExternalStorage(strDataName);
		}catch(IOException ex){
			strJson = null;
		}
		if(strJson != null){
			try{
				jsonData = new JSONObject(strJson);
			}catch(JSONException ex){
				Log.d("waetherapp", "33:" + ex.toString());
			}
		}
		
		return jsonData;
	}
	
	
	/**
	 * Get default forecast weather number depend on the index day. 
	 * index from Tomorrow to the fifth day.
	 * */
	private static String getForecasrIconNumber(int intIndex){
		// Index 1 maps to the first table entry, so intIndex 4 gives "08". Anything outside 1 to 5
		// gives the default icon.
		int index = intIndex - 1;
		return (index >= 0 && index < lstStrDefaultWeathrIcon.length)?
			lstStrDefaultWeathrIcon[index] : STR_DEFAULT_ICON;
	}
	
	private static final String[] lstStrDefaultWeathrIcon = {"03","01","03","08","15"};  	
	
	/**
	 * Inner class, so each instance holds the service. It carries the triggering intent and
	 * context to runUpdateWidget on the worker thread started by the receiver.
	 */
	private class UpdateWeather implements Runnable{

		private Context _context = null;
		private Intent itRunningIntent;
		
		public UpdateWeather(Intent intent, Context context){
			itRunningIntent       = intent;
			_context = context;			
		}
			
		public void run() {				
			runUpdateWidget(itRunningIntent, _context);		
		}
		
	}// end of internal class
	
}
