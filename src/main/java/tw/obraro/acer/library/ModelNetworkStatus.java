/*
 * Reports whether the device has a connected Wi-Fi or mobile network by asking ConnectivityManager
 * about each of those two types.
 */
package tw.obraro.acer.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ModelNetworkStatus {

	/**
	 * check network status
	 */
	public static boolean checkNetworkIsAvailable(Context context){
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) 
		{ 
			// Wi-Fi is checked first, and mobile is only queried when Wi-Fi is not connected.
			// Other network types are never checked.
			if (isNetworkConnected(conMan,ConnectivityManager.TYPE_WIFI) || isNetworkConnected(conMan,ConnectivityManager.TYPE_MOBILE)) {
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	 * check network status by the type
	 * type should be ConnectivityManager.TYPE_WIFI or ConnectivityManager.TYPE_MOBILE
	 */
	private static boolean isNetworkConnected(ConnectivityManager conMan,int type){
		// getNetworkInfo returns null when the device lacks that network type, which counts as
		// disconnected. Only CONNECTED counts as connected; CONNECTING does not.
		NetworkInfo info = conMan.getNetworkInfo(type);
		if (info != null) 
		{ 
			NetworkInfo.State state = info.getState();
			if (NetworkInfo.State.CONNECTED == state) { 
				return true;
			}  else { 
				return false;
			}
		}
		return false;
	}
}
