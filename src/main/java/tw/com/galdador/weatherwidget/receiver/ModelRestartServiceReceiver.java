/*
 * On any broadcast it receives, starts the widget update service with a user-present action and
 * flags asking it to refresh alarm, time, background transparency and weather on all widgets.
 */
package tw.com.galdador.weatherwidget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.obraro.acer.library.Constants;
import tw.obraro.acer.widget.ControllerUpdateWidget;

public class ModelRestartServiceReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		//對全部的 Widget 為這些項目進行更新
		Intent intentService = new Intent(  context, ControllerUpdateWidget.class );
		// Unlike the package receiver, this sends a fixed action string instead of the shared
		// update action constant.
		intentService.setAction( "com.galdador.weather.userpresent" );
		
		intentService.putExtra( "UPDATE_ALL_WIDGET", true );
		intentService.putExtra( Constants.actionAlarmChanged, true );
		intentService.putExtra( Constants.actionUpdateTime, true );
		intentService.putExtra( Constants.actionUpdateBackgroundTransparent, true );
		intentService.putExtra( Constants.actionUpdateWeather, true );
		
		context.startService( intentService );
	}
}
