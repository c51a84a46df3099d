/*
 * Runs a two-tab weather settings screen that edits an ordered list of cities, which city each
 * home-screen widget shows, and options for the update interval, wind unit, temperature scale and
 * sound. On a fresh start, setListViewContent copies the stored city list and the
 * widget-to-position map from ControllerHandleUserSettings into static fields, so a later instance
 * reuses those edits instead of reloading them. Adding a city (through ViewWeatherAddCity for a
 * result), deleting one and selecting one all go through updateWidgetIdToNum, which fixes the
 * stored positions and rebuilds the list through renewListViewContent. Nothing is written back
 * until the Done button calls saveCitySortResult, which hands every edited value to the
 * controller's save in one call.
 */
package tw.obraro.acer.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.android.widget.weatherwidget.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import tw.obraro.acer.library.Constants;
import tw.obraro.acer.library.ModelBitmapFactory;
import tw.obraro.acer.library.ModelSystemTime;

public class ViewWeatherSettings extends TabActivity {
	private String LOG = getClass().getName();
	/**
	 * Operation names passed to updateWidgetIdToNum; of these, only UPDATE_DELETE shifts the
	 * stored positions of other widgets.
	 */
	final private String UPDATE_DELETE = "UPDATE_DELETE";
	final private String UPDATE_SELECT = "UPDATE_SELECT";
	final private String UPDATE_ADD = "UPDATE_ADD";
	/**
	 * Matched with contains against the launching intent's action, to tell a widget configure
	 * launch from a settings launch.
	 */
	final private String APPWIDGET_CONFIGURE = "APPWIDGET_CONFIGURE";
	final private String APPWIDGET_SETTING = "ViewWeatherSettings";
	/**
	 * Static, so it is shared by every instance; when true, the next setListViewContent rebuilds
	 * the city list from stored settings, and that method sets it back to false after one rebuild.
	 */
	private static boolean isBeginSetting = true;

	/**
	 * Edited city list shared by all instances; each entry maps keys such as strWeatherLocationId,
	 * strWeatherLocationName and strWeatherLocationTime to strings, and its order is the order
	 * that gets saved.
	 */
	private static ArrayList<HashMap<String, String>> lstLocationNameToId = null;
	/**
	 * Maps a widget id to the index of the city it shows in lstLocationNameToId; key -1 holds the
	 * index of the entry whose id equals Constants.strUserInLocation.
	 */
	private static HashMap<Integer, Integer> dicWidgetIdToNum = null;

	private ArrayList<String> lstLocationIds = null;

	private ListView listViewDragList = null;
	private ArrayAdapterCityList arrayAdapterCityList = null;
	private ControllerHandleUserSettings controllerHandleUserSettings = null;

	/**
	 * Holds AppWidgetManager.INVALID_APPWIDGET_ID when the intent has no widget extra;
	 * updateWidgetIdToNum moves this widget's entry on an add only when the id is above zero.
	 */
	private int intWidgetId = 0;
	private String strActionName = null;
	private String strTempScale = null;

	private int intTransparentDegree = 0;
	private int intIndexOfUpdateInterval = 0;
	private int intIndexOfWindOption = 0;

	private Button buttonUpdateFrequency = null;
	private Button buttonSoundEffect = null;

	private CharSequence[] lstUpdateItems = null;
	private CharSequence[] lstWindItems = null;

	/**
	 * Cap checked by the add-city button before the picker opens.
	 */
	private int intMaxLocationNum = 15;

	private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy kk:mm:ss",
			Locale.ENGLISH);
	private boolean boolPlaySound = false;
	private int intOrientation = Surface.ROTATION_0;

	private Button buttonAddCityName = null;
	private ImageView _imageViewAddCity = null;
	private boolean isPass = false;
	/**
	 * Stays false unless a city is added, deleted or selected in this instance; it is passed to
	 * save unchanged.
	 */
	private boolean isNeedToLoadWeather = false;
	private ModelSystemTime modelSystemTime = null;
	private TextView txtViewWindUnit = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isBeginSetting = getIntent().getBooleanExtra("isBeginSetting", false);
		// Writing false back into the launching intent means any later read of this intent sees
		// false.
		getIntent().putExtra("isBeginSetting", false);

		initActivity();
		// Starts the static location-to-time-zone map empty; onActivityResult then adds one entry
		// for each city picked on this screen.
		ControllerHandleUserSettings.dicStrLocationToStrTimeZone.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shown by the add-city button when neither Wi-Fi nor mobile data reports CONNECTED.
	 */
	private void showNoNetWrokDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string._no_network);
		alert.setPositiveButton(R.string._ok, null);
		alert.show();
	}

	/**
	 * Shown by the Done button while the network location provider is off; OK opens the system
	 * location source settings.
	 */
	private void showLocalSettingDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string._localsetting);
		alert.setPositiveButton(R.string._ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goToLocationSetting();
					}
				});
		alert.show();
	}

	/**
	 * Pressing OK finishes the whole activity, not just the dialog.
	 */
	private void showWarnDialog(String strMessage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(strMessage);
		alert.setPositiveButton(R.string._ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ViewWeatherSettings.this.finish();
					}
				});
		alert.show();
	}

	private void initActivity() {
		// Must run before setContentView, because Android rejects window features that are
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		intOrientation = getScreenOrientation();

		setContentView(R.layout.activity_view_weather_settings_new);
		modelSystemTime = new ModelSystemTime(this);
		TabHost tabHost = getTabHost(); // The activity TabHost
		// Runs before setOnButtonClickEvent because it assigns buttonAddCityName from the first
		// tab's indicator view; that handler setup dereferences the field.
		addTabView(tabHost);
		tabHost.setCurrentTab(0);

		Intent intent = getIntent();
		// The widget id and the action must both be set before setListViewContent and the click
		// handlers run, because both of those compare against them.
		intWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		strActionName = intent.getAction();
		controllerHandleUserSettings = ControllerHandleUserSettings
				.getInstance(this, null);
		// setListViewContent fills the data (only on a fresh start), and renewListViewContent then
		// binds it to the list view, so the order matters.
		setListViewContent();
		renewListViewContent();
		setOnButtonClickEvent();
	}

	private boolean isPlaySound() {
		return ControllerHandleUserSettings.isBoolPlaySound();
	}

	private boolean canFetchLocalLocation() {
		LocationManager myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The Done button depends on this check; only the network provider is tested, not GPS.
		if (myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		} else {
			return false;
		}

	}

	private void goToLocationSetting() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	private void setOnButtonClickEvent() {
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.button_doneCity);
		frameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving is refused until network location is on. On success, a settings action
				// sends the user to the home screen, any other action returns RESULT_OK to the
				// caller, and the static flag is set true before finishing.
				if (!canFetchLocalLocation()) {
					showLocalSettingDialog();
				} else {
					saveCitySortResult();
					if (strActionName.contains(APPWIDGET_SETTING)) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
					} else {
						setResult(RESULT_OK);
					}

					isBeginSetting = true;

					finish();
				}
			}
		});

		buttonAddCityName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts the entries in the edited list, so with intMaxLocationNum at 15 the
				// sixteenth add is blocked before the picker opens.
				if (lstLocationNameToId.size() >= intMaxLocationNum) {
					Toast.makeText(ViewWeatherSettings.this,
							"only 15 cities", Toast.LENGTH_SHORT).show();
					return;
				} else if (!isNetworkAvaliable()) {
					showNoNetWrokDialog();
					return;
				} else {
					// 開啟新增城市視窗
					Intent itToBuildSettings = new Intent();
					itToBuildSettings.setClass(ViewWeatherSettings.this,
							ViewWeatherAddCity.class);
					// Request code 0 is the only case that onActivityResult handles.
					startActivityForResult(itToBuildSettings, 0);
				}
			}
		});

		buttonUpdateFrequency = (Button) findViewById(R.id.button_updateFrequency);
		// Each interval is an hour count that getAutoUpdateText turns into a label; the stored
		// index picks the label shown, so it must lie within the interval array.
		int[] lstUpdateInterval = controllerHandleUserSettings
				.getUpdateInterval();
		intIndexOfUpdateInterval = controllerHandleUserSettings
				.getIndexOfUpdateInterval();
		lstUpdateItems = new CharSequence[lstUpdateInterval.length];
		for (int i = 0; i < lstUpdateInterval.length; i++) {
			lstUpdateItems[i] = getAutoUpdateText(lstUpdateInterval[i]);
		}
		buttonUpdateFrequency.setText(lstUpdateItems[intIndexOfUpdateInterval]);
		buttonUpdateFrequency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnUpdateFrequency();
			}
		});

		txtViewWindUnit = (TextView) findViewById(R.id.textView_windunit_result);
		// The dialog labels are built from the unit codes, while the shown text comes from
		// DataSettings by option index; bindWindUnit changes that index.
		final int[] lstWindUnit = controllerHandleUserSettings.getWindUnits();
		lstWindItems = new CharSequence[lstWindUnit.length];
		intIndexOfWindOption = controllerHandleUserSettings
				.getIndexOfWindOption();
		for (int i = 0; i < lstWindItems.length; i++) {
			lstWindItems[i] = getWindUnitOption(lstWindUnit[i]);
		}
		txtViewWindUnit.setText(DataSettings.getWindUnitString(intIndexOfWindOption));
		txtViewWindUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bindWindUnit();
			}
		});

		// Maps the scale letter to its switch drawable; the click handler flips between C and F
		// and redraws from the same map.
		final HashMap<String, Integer> dicTempScaleToDrawableId = new HashMap<String, Integer>();
		dicTempScaleToDrawableId.put("C", R.drawable.setting_icon_switch_c);
		dicTempScaleToDrawableId.put("F", R.drawable.setting_icon_switch_f);
		strTempScale = ControllerHandleUserSettings.getTemperatureScaleByLocalCountry();
		final Button buttonTempScale = (Button) findViewById(R.id.button_tempScale);
		buttonTempScale.setBackgroundResource(dicTempScaleToDrawableId
				.get(strTempScale));
		buttonTempScale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (strTempScale.equals("F")) {
					strTempScale = "C";
				} else if (strTempScale.equals("C")) {
					strTempScale = "F";
				}

				buttonTempScale.setBackgroundResource(dicTempScaleToDrawableId
						.get(strTempScale));
			}
		});

		// The sound flag and the temperature scale are only kept in fields here;
		// saveCitySortResult passes them to the controller.
		boolPlaySound = isPlaySound();
		buttonSoundEffect = (Button) findViewById(R.id.button_soundEffect);
		buttonSoundEffect
				.setBackgroundResource(boolPlaySound ? R.drawable.setting_icon_switch_on
						: R.drawable.setting_icon_switch_off);
		buttonSoundEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolPlaySound = !boolPlaySound;
				buttonSoundEffect
						.setBackgroundResource(boolPlaySound ? R.drawable.setting_icon_switch_on
								: R.drawable.setting_icon_switch_off);
			}
		});
	}

	private void setListViewContent() {
		listViewDragList = (ListView) findViewById(R.id.listView_dragList);

		// The rebuild runs only on a fresh start; otherwise the static list and map left by an
		// earlier instance are reused as they are.
		if (isBeginSetting) {

			isBeginSetting = false;
			lstLocationNameToId = new ArrayList<HashMap<String, String>>();

			lstLocationIds = controllerHandleUserSettings.getLocaitonIds();

			// Works on a clone so edits stay local until save; the current widget gets position 0
			// if it has no entry, and a configure action always resets it to 0.
			dicWidgetIdToNum = (HashMap<Integer, Integer>) ControllerHandleUserSettings
					.getDicWidgetIdToNum().clone();
			if (!dicWidgetIdToNum.keySet().contains(intWidgetId)) {
				dicWidgetIdToNum.put(intWidgetId, 0);
			}
			if (strActionName.contains(APPWIDGET_CONFIGURE)) {
				dicWidgetIdToNum.put(intWidgetId, 0);
			}
			// Builds one map per stored location id, in stored order, so list position i matches
			// index i of lstLocationIds.
			for (int i = 0; i < lstLocationIds.size(); i++) {

				HashMap<String, String> dicLocationTypeToValue = new HashMap<String, String>();
				String strLocationId = lstLocationIds.get(i);
				DataWeather dataWeather = ControllerHandleUserSettings
						.getDataWeather(strLocationId);
				String strLocationName = dataWeather.strCity;
				// The local-location entry takes its time from the system clock model; every other
				// city takes the controller's stored time.
				String strLocationTime = Constants.strUserInLocation
						.equals(strLocationId) ? modelSystemTime
						.getLocationTime(strLocationId)
						: ControllerHandleUserSettings
								.getLocationTime(strLocationId);

				// Records the local entry's index under key -1, so getView can label that row and
				// hide its delete button.
				if (strLocationId.equals(Constants.strUserInLocation)) {
					dicWidgetIdToNum.put(-1, i);
				}
				dicLocationTypeToValue.put("strWeatherLocationId",
						strLocationId);
				dicLocationTypeToValue.put("strWeatherLocationName",
						strLocationName);
				dicLocationTypeToValue.put("strWeatherLocationTime",
						strLocationTime);

				// Fallback icon codes used when the location has no day forecasts; when it has
				// some, the codes come from the first day.
				String strForecastDay = "03";
				String strForecastNight = "00";
				DataDays dataDays = dataWeather.dataDays;

				if (dataDays != null && dataDays.size() > 0) {
					DataDay dataDay = dataDays.get(0);
					strForecastDay = dataDay.strWeathericon;
					strForecastNight = dataDay.strNightWeathericon;
				}

				String strWeatherMoonIcon = dataWeather.strNighticon;
				String strWeather = dataWeather.strWeathericon;

				String strSunRise = "7:00 AM";
				String strSunSet = "7:00 PM";
				if (dataWeather.dataDays != null
						&& dataWeather.dataDays.size() > 0) {
					DataDay dataDay = dataWeather.dataDays.get(0);
					strSunRise = dataDay.strSunRise;
					strSunSet = dataDay.strSunSet;
				}
				// Sunrise and sunset fall back to 7:00 AM and 7:00 PM when there are no days and
				// also when the first day's values are null or empty.
				if (strSunRise == null || "".equals(strSunRise)) {
					strSunRise = "7:00 AM";
				}
				if (strSunSet == null || "".equals(strSunSet)) {
					strSunSet = "7:00 PM";
				}
				dicLocationTypeToValue.put("strForecastDay", strForecastDay);
				dicLocationTypeToValue.put("strForecastNight", strForecastNight);
				dicLocationTypeToValue.put("strWeatherIcon", strWeather);
				dicLocationTypeToValue.put("strWeatherMoonIcon",
						strWeatherMoonIcon);
				dicLocationTypeToValue.put("strSunRise", strSunRise);
				dicLocationTypeToValue.put("strSunSet", strSunSet);

				lstLocationNameToId.add(dicLocationTypeToValue);
			}

		}

	}

	private boolean isNetworkAvaliable() {
		// Returns true as soon as Wi-Fi or mobile reports CONNECTED; a missing connectivity
		// service counts as no network.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			return false;
		}

		if (isNetworkConnected(conMan, ConnectivityManager.TYPE_WIFI)) {
			return true;
		}
		if (isNetworkConnected(conMan, ConnectivityManager.TYPE_MOBILE)) {
			return true;
		}
		return false;
	}

	private boolean isNetworkConnected(ConnectivityManager conMan, int intType) {
		// Check for network connections
		NetworkInfo aNetworkInfo = conMan.getNetworkInfo(intType);
		boolean isConnect = false;
		// A device without the given network type yields null info, which counts as not connected.
		if (aNetworkInfo != null) {
			State state = aNetworkInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				isConnect = true;
			}
		}
		return isConnect;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 0, from ViewWeatherAddCity, is handled; a cancelled or non-OK result
		// changes nothing.
		switch (requestCode) {
		case 0: // 確認
			if (resultCode == Activity.RESULT_OK) {
				HashMap<String, String> dicSelectedItem = (HashMap<String, String>) data
						.getSerializableExtra(Constants.strBundleSelectedCityName);

				if (dicSelectedItem != null) {
					String strLocationID = dicSelectedItem
							.get("strWeatherLocationId");
					// 防止重複加入
					if (!isLocationIdInList(strLocationID)) {
						String strTimeZone;
						// The local location uses the marker constant itself as its time zone,
						// while other cities use the GMT value from the picker; the resolved time
						// is stored in the entry under the key that getView reads.
						if (Constants.strUserInLocation.equals(strLocationID)) {
							strTimeZone = Constants.strUserInLocation;
						} else {
							strTimeZone = dicSelectedItem
									.get("strWeatherLocationGmt");
						}
						String strLocationTime = modelSystemTime
								.getLocationTime(strTimeZone);
						dicSelectedItem.put("strWeatherLocationTime",
								strLocationTime);
						ControllerHandleUserSettings.dicStrLocationToStrTimeZone
								.put(strLocationID, strTimeZone);
						// The new city goes last, so its index is size minus one;
						// updateWidgetIdToNum points the current widget at it and refreshes the
						// list.
						lstLocationNameToId.add(dicSelectedItem);
						this.updateWidgetIdToNum(UPDATE_ADD,
								lstLocationNameToId.size() - 1);
					}

				}

			}
			break;
		}
	}

	/**
	 * Linear scan comparing ids; strLocationID must not be null, because equals is called on it.
	 */
	private boolean isLocationIdInList(String strLocationID) {
		boolean isInList = false;
		for (HashMap<String, String> map : lstLocationNameToId) {
			String strLocID = map.get("strWeatherLocationId");
			if (strLocationID.equals(strLocID)) {
				isInList = true;
				break;
			}
		}
		return isInList;
	}

	/**
	 * Marks that weather must be reloaded on save, then adjusts positions. A select, or an add for
	 * a widget id above zero, just points the current widget at the position. Otherwise every
	 * entry is visited: on a delete, indexes after the removed row drop by one and an index equal
	 * to it becomes 0. For example, {5:2, 7:3, -1:0} with position 2 deleted becomes {5:0, 7:2,
	 * -1:0}. An add for a widget id of zero or below rewrites each value unchanged.
	 */
	private void updateWidgetIdToNum(String operation, int position) {
		isNeedToLoadWeather = true;
		if (operation.equals(UPDATE_SELECT)
				|| (operation.equals(UPDATE_ADD) && intWidgetId > 0)) {
			dicWidgetIdToNum.put(intWidgetId, position);
		} else {
			// shift the stored positions of all widgets after a deletion
			for (int intWidgetId : dicWidgetIdToNum.keySet()) {
				int i = dicWidgetIdToNum.get(intWidgetId);

				if (operation.equals(UPDATE_DELETE)) {
					if (i > position) {
						i--;
					} else if (i == position) {
						// Subtracting i from itself sets the index to 0, so a widget that showed
						// the deleted city now points at the first entry.
						i -= i;
					}
				}

				// Putting an existing key only replaces its value, so the map is not structurally
				// changed during the keySet loop.
				dicWidgetIdToNum.put(intWidgetId, i);
			}

		}
		renewListViewContent();
	}

	private boolean renewListViewContent() {
		// 获取ListView的第一条可视数据
		// rememeber the scroll offset
		int index = listViewDragList.getFirstVisiblePosition();

		View v = listViewDragList.getChildAt(0);
		// The first visible row and its pixel offset are read before the adapter is replaced, and
		// setSelectionFromTop restores them; for example, row 4 scrolled up by 12 pixels (top -12)
		// comes back at the same place.
		int top = (v == null) ? 0 : v.getTop();

		// A new adapter is built over the same static list each time, so every row is redrawn from
		// the current list and widget map.
		arrayAdapterCityList = new ArrayAdapterCityList(this,
				R.layout.listview_sort_city_new, lstLocationNameToId);
		listViewDragList.setAdapter(arrayAdapterCityList);

		// set the scroll offset
		listViewDragList.setSelectionFromTop(index, top);

		return true;
	}

	/*
	 * 設定更動頻率
	 */
	private void setOnUpdateFrequency() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string._autoupdate);
		// Picking a choice changes intIndexOfUpdateInterval at once, even if the dialog is then
		// dismissed without OK; OK only refreshes the button label.
		alert.setSingleChoiceItems(lstUpdateItems, intIndexOfUpdateInterval,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						intIndexOfUpdateInterval = item;
					}
				});
		alert.setPositiveButton(R.string._ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						buttonUpdateFrequency
								.setText(lstUpdateItems[intIndexOfUpdateInterval]);
					}
				});
		AlertDialog ad = alert.create();
		ad.show();
	}

	private void bindWindUnit() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.wind_unit);
		// Same pattern as the update dialog: the index field changes on each choice, and OK only
		// refreshes the label text.
		alert.setSingleChoiceItems(lstWindItems, intIndexOfWindOption,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						intIndexOfWindOption = item;
					}
				});
		alert.setPositiveButton(R.string._ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						txtViewWindUnit.setText(DataSettings
								.getWindUnitString(intIndexOfWindOption));
					}
				});
		AlertDialog ad = alert.create();
		ad.show();
	}

	/**
	 * Maps an hour count to a label. -1 gives the close text and 24 gives the once-a-day text. 1
	 * gives a fixed literal for Ukrainian, Italian or Russian locales, and otherwise the
	 * every-hour text with its (n) placeholder removed. Any other value replaces (n) with the
	 * number, so 3 puts 3 in place of (n).
	 */
	private String getAutoUpdateText(int inthour) {
		String strAutoUpdate;
		if (inthour == -1) {
			strAutoUpdate = getResources().getText(R.string._close).toString();
		} else if (inthour == 1) {
			String strLanguage = Locale.getDefault().getLanguage();
			if (strLanguage.contains("uk")) {
				strAutoUpdate = "кожну годину";
			} else if (strLanguage.contains("it")) {
				strAutoUpdate = "ogni ora";
			} else if (strLanguage.contains("ru")) {
				strAutoUpdate = "каждый час";
			} else {
				strAutoUpdate = getResources().getText(R.string._every_hour)
						.toString().replace("(n)", "");
			}
		} else if (inthour == 24) {
			strAutoUpdate = getResources().getText(R.string._once_a_day)
					.toString();
		} else {
			strAutoUpdate = getResources().getText(R.string._every_hour)
					.toString().replace("(n)",
							String.valueOf(inthour));
		}

		return strAutoUpdate;
	}

	private String getWindUnitOption(int index) {
		String strWindUnit = "";

		// Code 0 gives the mph label; every other code gives km/h.
		if (index == 0) {
			strWindUnit = getResources().getText(R.string.mph).toString();
		} else {
			strWindUnit = getResources().getText(R.string.kmh).toString();
		}

		return strWindUnit;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not key repeats. A configure launch returns
		// RESULT_CANCELED and finishes; a settings launch opens the home screen; other actions
		// fall through to the default handling. Nothing is passed to the controller on this path.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (!strActionName.contains(APPWIDGET_CONFIGURE)) {
				if (strActionName.contains(APPWIDGET_SETTING)) {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			// Set for every action on back, matching the Done path.
			isBeginSetting = true;
		}
		return super.onKeyDown(keyCode, event); // 注意 是return super.onKeyDown
												// super不能省
	}

	private void saveCitySortResult() {
		// Location ids are collected in the current list order, which is how the sort is
		// persisted; the names come from the adapter over the same list, so both sequences line up
		// index by index.
		ArrayList<String> lstNewLocationIds = new ArrayList<String>();
		for (int i = 0; i < lstLocationNameToId.size(); i++) {
			lstNewLocationIds.add(lstLocationNameToId.get(i).get(
					"strWeatherLocationId"));
		}
		Vector<String> lstStrLocationName = arrayAdapterCityList
				.getLocationName();
		controllerHandleUserSettings.save(lstStrLocationName, intWidgetId,
				dicWidgetIdToNum, intTransparentDegree,
				intIndexOfUpdateInterval, intIndexOfWindOption,
				strTempScale, lstNewLocationIds, boolPlaySound,
				isNeedToLoadWeather);
	}

	/**
	 * Row adapter over the shared city list; each row's name view carries its position as a tag,
	 * and the delete and select listeners read that tag back to act on the right entry.
	 */
	@SuppressWarnings("deprecation")
	private class ArrayAdapterCityList extends
			ArrayAdapter<HashMap<String, String>> {

		private int intLayoutId;
		private ArrayList<HashMap<String, String>> lstContent;
		private Context context;
		ModelBitmapFactory modelBitmapFactory = null;

		public ArrayAdapterCityList(Context context, int intTextViewResourceId,
				ArrayList<HashMap<String, String>> lstArrayList) {
			super(context, intTextViewResourceId, lstArrayList);
			this.context = context;
			this.intLayoutId = intTextViewResourceId;
			this.lstContent = lstArrayList;
			modelBitmapFactory = new ModelBitmapFactory(this.context);
		}

		final View.OnClickListener onClickListener_delLocation = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The delete button and the name view share a FrameLayout parent, and the name
				// view must be its second child for this cast and the tag lookup to work.
				final TextView textViewCityName = (TextView) ((FrameLayout) view
						.getParent()).getChildAt(1);
				AlertDialog.Builder alert = new AlertDialog.Builder(
						ViewWeatherSettings.this);

				String strDelete = getResources().getString(R.string._delete);
				alert.setTitle(strDelete);
				alert.setMessage(new StringBuilder(strDelete).append(" ")
						.append(textViewCityName.getText()).toString());

				alert.setPositiveButton(R.string._ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Removes the entry first, then shifts the widget positions past
								// it and rebuilds the list.
								int pos = (Integer) textViewCityName.getTag();
								lstLocationNameToId.remove(pos);
								updateWidgetIdToNum(UPDATE_DELETE, pos);

							}
						});
				alert.setNegativeButton(R.string._cancel, null);
				alert.show();

			}
		};

		final View.OnClickListener onClickListener_selectLocation = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Clicks can come from the radio button, the time, date or name views; a view
				// nested in a LinearLayout climbs one more level to reach the FrameLayout that
				// holds the name view.
				View vParent = (View) view.getParent();

				if (vParent instanceof LinearLayout) {
					vParent = (View) vParent.getParent();
				}
				final TextView textViewCityName = (TextView) ((FrameLayout) vParent)
						.getChildAt(1);

				int intPosition = (Integer) textViewCityName.getTag();
				updateWidgetIdToNum(UPDATE_SELECT, intPosition);
			}
		};

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			// A fresh row is inflated on every call and rowView is not reused, so no state carries
			// over from a recycled row.
			View view = layoutInflater.inflate(this.intLayoutId, null);
			final RadioButton radioButtonSelectedLocation = (RadioButton) view
					.findViewById(R.id.radio_selectedLocation);
			radioButtonSelectedLocation
					.setOnClickListener(onClickListener_selectLocation);
			radioButtonSelectedLocation.setChecked(false);

			final Button buttonDelCityName = (Button) view
					.findViewById(R.id.button_delCityName);
			buttonDelCityName.setOnClickListener(onClickListener_delLocation);
			buttonDelCityName.setVisibility(View.VISIBLE);
			final TextView textViewLocationTime = (TextView) view
					.findViewById(R.id.textView_sortLocationTime);
			textViewLocationTime
					.setOnClickListener(onClickListener_selectLocation);
			final TextView textViewLocationDate = (TextView) view
					.findViewById(R.id.textView_sortLocationDate);
			textViewLocationDate
					.setOnClickListener(onClickListener_selectLocation);
			HashMap<String, String> map = lstContent.get(position);
			String strLocationTime = map.get("strWeatherLocationTime");
			// The time string is underscore-separated: part 0 is the date, part 2 the time, and an
			// optional part 3 the AM/PM marker. With a marker, an AM time starting with 12 is cut
			// to hours and minutes, so 12:30:15 becomes 12:30. Without a marker, an hour of 24
			// becomes 00, so 24:15 shows as 00:15.
			String[] lstLocationTime = strLocationTime.split("_");
			String strDate = lstLocationTime[0];
			String strTime = lstLocationTime[2];
			if (lstLocationTime.length > 3) {
				if ("am".equalsIgnoreCase(lstLocationTime[3])
						&& strTime.startsWith("12")) {
					strTime = "12:" + strTime.split(":")[1];
				}
			} else {
				if (strTime.startsWith("24")) {
					strTime = "00:" + strTime.split(":")[1];
				}
			}
			// The marker is placed before the time, giving text such as AM12:30; with no marker
			// the time stands alone.
			String strAMPM = "";
			if (lstLocationTime.length > 3) {
				strAMPM = lstLocationTime[3];
			}
			StringBuilder sb = new StringBuilder();
			String lstLocationDate[] = strLocationTime.split("_");
			// Drops everything up to the first slash of the date part, so a date written as
			// MM/dd/yyyy shows as dd/yyyy.
			String strLocationDate = lstLocationDate[0].substring(
					strDate.indexOf("/") + 1, strDate.length());
			textViewLocationTime.setText(sb.append(strAMPM).append(strTime)
					.toString());
			textViewLocationDate.setText(strLocationDate);
			TextView textViewLocationName = (TextView) view
					.findViewById(R.id.textView_sortLocationName);
			textViewLocationName
					.setOnClickListener(onClickListener_selectLocation);
			textViewLocationName.setTag(position);

			String strLocationName = map.get("strWeatherLocationName");

			// Every widget entry that points at this row is checked: the -1 entry appends the
			// local label and hides the delete button, and the current widget's entry checks the
			// radio button. Several widgets can point at the same row.
			Iterator<Integer> iterator = dicWidgetIdToNum.keySet().iterator();
			while (iterator.hasNext()) {
				int intWidgetIdTemp = iterator.next();
				if (position == dicWidgetIdToNum
						.get(intWidgetIdTemp)) {
					if (intWidgetIdTemp == -1) {
						strLocationName = strLocationName
								+ "("
								+ context.getString(R.string._local)
								+ ")";
						buttonDelCityName.setVisibility(View.INVISIBLE);
					}
					if (intWidgetIdTemp == intWidgetId) {

						radioButtonSelectedLocation.setChecked(true);

					}

				}

			}

			textViewLocationName.setText(strLocationName);
			return view;
		}

		public Vector<String> getLocationName() {
			// Names in list order, for saveCitySortResult to save beside the ids.
			Vector<String> lstStrLocationName = new Vector<String>();
			for (HashMap<String, String> map : lstContent) {
				lstStrLocationName.add(map.get("strWeatherLocationName"));
			}
			return lstStrLocationName;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private int getScreenOrientation() {
		// Returns the Configuration orientation constant, which initActivity stores in
		// intOrientation.
		return this.getResources().getConfiguration().orientation;
	}

	/**
	 * Builds two tabs from the same indicator layout; the add-city button and its image live only
	 * in the first indicator.
	 */
	private void addTabView(final TabHost tabHost) {
		LayoutInflater inflater = LayoutInflater.from(this);
		TabWidget viewGroup = tabHost.getTabWidget();
		View tabIndicatorView1 = inflater.inflate(R.layout.tab_indicator,
				viewGroup, false);
		TextView textName1 = (TextView) tabIndicatorView1
				.findViewById(R.id.tab_name);
		textName1.setText(R.string._citylist);
		final ImageView imageView1 = (ImageView) tabIndicatorView1
				.findViewById(R.id.tab_background);
		imageView1.setBackgroundResource(R.drawable.tab_selected);

		buttonAddCityName = (Button) tabIndicatorView1
				.findViewById(R.id.button_addCity);
		buttonAddCityName.setVisibility(View.VISIBLE);

		_imageViewAddCity = (ImageView) tabIndicatorView1
				.findViewById(R.id.imageView_addCity);
		_imageViewAddCity.setVisibility(View.VISIBLE);
		TabSpec tabSpec1 = tabHost.newTabSpec("OneTab");
		tabSpec1.setIndicator(tabIndicatorView1);
		tabSpec1.setContent(R.id.setting_addcity);
		tabHost.addTab(tabSpec1);

		View tabIndicatorView2 = inflater.inflate(R.layout.tab_indicator,
				viewGroup, false);
		TextView textName2 = (TextView) tabIndicatorView2
				.findViewById(R.id.tab_name);
		textName2.setText(R.string._config);
		final ImageView imageView2 = (ImageView) tabIndicatorView2
				.findViewById(R.id.tab_background);
		imageView2.setBackgroundResource(R.drawable.tab_unselected);
		TabSpec tabSpec2 = tabHost.newTabSpec("TwoTab");
		tabSpec2.setIndicator(tabIndicatorView2);
		tabSpec2.setContent(R.id.setting_config);
		tabHost.addTab(tabSpec2);

		// Clicks on the background images switch tabs by hand, so these two handlers keep the tab
		// backgrounds and the add-city controls in step with the current tab, hiding the add
		// controls while the settings tab is shown.
		imageView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				buttonAddCityName.setVisibility(View.VISIBLE);
				_imageViewAddCity.setVisibility(View.VISIBLE);
				imageView1.setBackgroundResource(R.drawable.tab_selected);
				imageView2.setBackgroundResource(R.drawable.tab_unselected);
				tabHost.setCurrentTab(0);

			}
		});

		imageView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				buttonAddCityName.setVisibility(View.INVISIBLE);
				_imageViewAddCity.setVisibility(View.INVISIBLE);
				imageView2.setBackgroundResource(R.drawable.tab_selected);
				imageView1.setBackgroundResource(R.drawable.tab_unselected);
				tabHost.setCurrentTab(1);
			}
		});
	}

}
