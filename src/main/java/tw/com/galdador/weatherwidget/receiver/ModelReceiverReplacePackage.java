/*
 * Handles a broadcast whose data is a package URI; when that URI names this app's own package, it
 * starts the widget update service and asks it to refresh alarm, time, background transparency and
 * weather on every widget.
 */
package tw.com.galdador.weatherwidget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.library.Constants;
import tw.obraro.acer.widget.ControllerUpdateWidget;
import tw.com.galdador.weatherapp.tools.ModelFunction;

public class ModelReceiverReplacePackage extends BroadcastReceiver 
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Blank URI text falls back to an empty string, which can never match the expected value
		// below.
		String strData = ModelFunction.getDefaultStringWhenEmptyNull( "", intent.getData().toString() );
		
		// Only react when the changed package URI names this app's package.
		if ( strData.equals( "package:" + context.getPackageName() ) )
		{
			//對全部的 Widget 為這些項目進行更新
			Intent intentService = new Intent( context, ControllerUpdateWidget.class );
			intentService.setAction( Constants.actionUpdateWidget );
			
			// Each boolean extra marks one refresh task for the service; all are set so every part
			// of every widget gets updated.
			intentService.putExtra( "UPDATE_ALL_WIDGET", true );
			intentService.putExtra( Constants.actionAlarmChanged, true );
			intentService.putExtra( Constants.actionUpdateTime, true );
			intentService.putExtra( Constants.actionUpdateBackgroundTransparent, true );
			intentService.putExtra( Constants.actionUpdateWeather, true );
			
			context.startService( intentService );
		}
	}
}
