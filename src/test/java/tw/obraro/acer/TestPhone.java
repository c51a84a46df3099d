/*
 * Static helpers that set up Robolectric's device for the app's tests. online() prepares storage,
 * a connected Wi-Fi, an enabled network location provider and the weather service, and networkFix
 * then feeds locations. makeDeviceFolder and removeMade pair up to create and later remove folders
 * outside the sandbox, and await polls a condition while running the main looper.
 */
package tw.obraro.acer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.WeatherServiceStandIn;

/**
 * Plays the phone's part that Robolectric's stand-in device lacks: the external storage folder,
 * a connected Wi-Fi, a network location provider with a fix, and the weather service stand-in.
 */
public final class TestPhone {

	private TestPhone() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The folder a device has and the app writes its files under. */
	public static void prepareStorage() {
		// mkdirs creates any missing parents and changes nothing when the folder exists, so
		// repeated calls are fine.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
	}

	public static void connectWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same NetworkInfo is registered as the Wi-Fi entry and as the active network, so a
		// query either way sees a connected Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
	}

	public static LocationManager locationManager() {
		return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
	}

	public static void networkLocationOn() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Gives the network provider a fix, delivered to whoever listens for one. */
	public static void networkFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Both timestamps are set to now; left unset they would stay 0.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
	}

	/**
	 * Makes a folder a device has and this machine may lack (e.g. /mnt/sdcard); returns the topmost
	 * folder it made, or null when the folder was there already.
	 */
	public static File makeDeviceFolder(String path) {
		File top = null;
		// Walks upward while the folder is missing, so top ends as the highest missing ancestor.
		// For example, with only /mnt present, /mnt/sdcard/x gives /mnt/sdcard.
		for (File folder = new File(path); !folder.exists(); folder = folder.getParentFile()) {
			top = folder;
		}
		// mkdirs runs only after the walk, because creating the folders first would leave nothing
		// missing to record.
		new File(path).mkdirs();
		return top;
	}

	/** Removes the folders makeDeviceFolder made or, when it made none, the given files. */
	public static void removeMade(File top, File... files) {
		// When top is null the given files are removed instead; otherwise only top and everything
		// under it are removed.
		for (File file : top == null ? files : new File[] {top}) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Depth first: listFiles is null for plain files, and File.delete removes only
					// empty folders, so children go before their parent.
					removeMade(child);
				}
			}
			file.delete();
		}
	}

	/** Idles the main looper and waits (10 s at most) until the condition holds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds with 100 ms sleeps bound the wait at about 10 s. The condition is checked
		// after each idle, so anything the looper had queued has run first.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Storage, Wi-Fi, network location on and the weather service stand-in running. */
	public static void online() {
		prepareStorage();
		connectWifi();
		networkLocationOn();
		WeatherServiceStandIn.start(80);
	}
}
