/*
 * Starts the ControllerHandleUserSettings service again only when the broadcast's data string
 * equals "package:" followed by this app's own package name. Broadcasts about any other package
 * are ignored.
 */
package tw.com.galdador.weatherapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.app.ControllerHandleUserSettings;
import tw.com.galdador.weatherapp.tools.ModelFunction;

public class ModelReceiverReplacePackage extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String strData = ModelFunction.getDefaultStringWhenEmptyNull("", intent.getData().toString());
		// The data is a "package:" URI naming the replaced package.
		if(strData.equals("package:" + context.getPackageName()))
		{
			Intent intentService = new Intent(context, ControllerHandleUserSettings.class);
			context.startService(intentService);
		}
		
	}

}
