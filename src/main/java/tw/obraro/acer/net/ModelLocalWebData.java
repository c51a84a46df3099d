/*
 * Singleton that asks for one network-provider location fix, then on a new thread fetches weather
 * for that position and stores it in the user settings before refreshing widgets and the view. A
 * call that arrives while a load is running only raises a counter; after each fetch the loop
 * checks the counter, fetches once more for all queued calls, and finally clears the loading flag.
 */
package tw.obraro.acer.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.obraro.acer.app.DataWeather;
import tw.obraro.acer.bridge.ModelAccuweatherNewApi;
import tw.obraro.acer.library.Constants;

public class ModelLocalWebData implements LocationListener
{
	private static ModelLocalWebData _modelLocalWebData = new ModelLocalWebData();
	
	private ModelAccuweatherNewApi _modelAccuweatherNewApi = new ModelAccuweatherNewApi();
	private LocationManager _locaitonManager = null;
	
	/**
	 * True from the location request until the loader thread has finished every repeated fetch.
	 */
	private boolean _isLocalDataLoading = false;
	/**
	 * Count of calls made during a load; any positive value causes exactly one extra fetch,
	 * whatever its size.
	 */
	private int _intWaitRequestAccuweatherData = 0;
	
	private final int FLAG_ADD = 1;
	private final int FLAG_CLEAR = 0;
	private Object objectLock = new Object();
	
	private ModelLocalWebData()
	{
		
	}
	
	public static ModelLocalWebData getInstance()
	{
		return _modelLocalWebData;
	}
	
	public void getLocalWeatherData(Context context)
	{
		if (_isLocalDataLoading)
		{
			changeRequestAccuweatherData(FLAG_ADD, 1);
		}
		else
		{
			_isLocalDataLoading = true;
			if (_locaitonManager == null)
			{ 
				_locaitonManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			}
				
			// Zero minimum time and distance ask for the first fix at once; onLocationChanged then
			// removes the listener.
			_locaitonManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}
	
	/**
	 * FLAG_ADD adds intNumber and any other flag resets the count to zero, both under objectLock.
	 */
	private void changeRequestAccuweatherData(int intFlag, int intNumber)
	{
		synchronized (objectLock)
		{
			if (intFlag == FLAG_ADD)
			{
				_intWaitRequestAccuweatherData += intNumber;
			}
			else
			{
				_intWaitRequestAccuweatherData = 0;
			}
		}
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// Removed before the thread starts, so later fixes do not start more loaders.
		_locaitonManager.removeUpdates(this);
		startThreadLocalLoader(location);
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}
	
	private void startThreadLocalLoader(Location location)
	{
		new ThreadLocalLoader(location).start();
	}
	
	private class ThreadLocalLoader extends Thread
	{
		private Location _Location = null;
		
		protected ThreadLocalLoader(Location location)
		{
			_Location = location;
		}
		
		@Override
		public void run()
		{
			startToLoadLocalWeatherData(_Location);
		}
	}
	
	private void startToLoadLocalWeatherData(Location location)
	{
		do
		{
			// The same fix is reused on every repeat, formatted as "longitude;latitude".
			String strPosition = String.valueOf(location.getLongitude()) + ";" + String.valueOf(location.getLatitude());
			getLocalWeatherData(strPosition);
		}
		while (isLoadDataAgain());
		
		_isLocalDataLoading = false;
	}
	
	private void getLocalWeatherData(String strUserPosistion)
	{
		// Locking on this keeps one fetch and settings update running at a time.
		synchronized (this)
		{
			DataWeather dataWeather = _modelAccuweatherNewApi.getWeatherResult(strUserPosistion, false);
			// A null result leaves the settings untouched and notifies nothing.
			if (dataWeather != null)
			{
				// The returned instance is ignored; the code then works through the static
				// dataSettings and static methods.
				ControllerHandleUserSettings.getInstance(null, null);
				ControllerHandleUserSettings.dataSettings.setDataWeathers(Constants.strUserInLocation, dataWeather, false);
				ControllerHandleUserSettings.dataSettings.setLastUpdateTime();
				boolean isNotifyWidgetsForTempeatureScale = ControllerHandleUserSettings.dataSettings.setTemperatureScaleByLocalCountry(dataWeather.strCountry);
				
				ControllerHandleUserSettings.sendUpdateWidgetNotificationForLocal(isNotifyWidgetsForTempeatureScale);
				ControllerHandleUserSettings.updateWeatherViewAfterLoadData();
			}
		}
	}
	
	/**
	 * Returns true at most once per batch of queued calls, because it clears the count while
	 * answering.
	 */
	private boolean isLoadDataAgain()
	{
		boolean isLoadLocalWeatherAgain = false;
		if (_intWaitRequestAccuweatherData > 0)
		{
			isLoadLocalWeatherAgain = true;
			changeRequestAccuweatherData(FLAG_CLEAR, 0);
		}
		
		return isLoadLocalWeatherAgain;
	}
}
