/*
 * Wires the widget's shortcut buttons to launch intents through pending intents set on a
 * RemoteViews. packWidgetButtonWithIntent pairs each button id with a name by index and asks
 * getUpperLimit how many of the four buttons the layout has. For each of those buttons, getIntent
 * builds an intent that goes to the app's main screen, its settings screen, the clock app or the
 * calendar app. The name fields serve both as lookup keys and as intent actions.
 */
package tw.com.galdador.weatherwidget.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.galdador.android.widget.weatherwidget.R;

import tw.obraro.acer.app.ViewWeatherAppMain;
import tw.obraro.acer.app.ViewWeatherSettings;

public class ModelIntentButton 
{
	private String strButtonOpenApp = "ViewWeatherApp";
	private String strButtonOpenSettings = "ViewWeatherSettings";
	private String strButtonOpenClock = "ButtonOpenClock";
	private String strButtonOpenCalendar = "ButtonOpenCalendar";
	
	public void packWidgetButtonWithIntent(Context context, RemoteViews remoteViews, int appWidgetId, int intLayoutId)
	{
		//區分出圖形，如果Widget的尺寸有所不同則
		//如果有捷徑則須進行封裝掛載
		
		//要配對出 Item 跟 Button 來源的 Array
		String[] lstStrIntentName = new String[]{ strButtonOpenApp, strButtonOpenSettings, strButtonOpenClock, strButtonOpenCalendar };
		// Order must match the name array above, since index i links name i to button i.
		int[] lstIntButtonId = new int[]{ R.id.button_widgetOpenApp, R.id.button_widgetOpenSettings, R.id.button_widgetOpenClock, R.id.button_widgetOpenCalendar };
		
		// The 5x1 and 4x1 layouts get only the first three entries, so the calendar button is
		// skipped for them.
		int intUpper = getUpperLimit( intLayoutId ) ;
		for( int i=0; i<intUpper; i++ )
		{
			Intent intent = getIntent( context, appWidgetId, lstStrIntentName[ i ] );
			
			// Using the widget id as request code keeps pending intents of different widgets
			// apart, and FLAG_UPDATE_CURRENT replaces the extras of an existing matching one.
			PendingIntent pendingIntent =
					PendingIntent.getActivity( context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
			
			remoteViews.setOnClickPendingIntent( lstIntButtonId[ i ], pendingIntent );
		}
	}
	
	private int getUpperLimit( int intLayoutId )
	{
		boolean isDoubleLineWidget = ( ( R.layout.widget5x1 == intLayoutId ) || ( R.layout.widget4x1 == intLayoutId ) );
		
		return isDoubleLineWidget  ? 3 : 4;
		
	}
	
	private Intent getIntent( Context context, int appWidgetId, String strIntentName )
	{
		Intent intent = null;
		
		if ( strButtonOpenApp.equals( strIntentName ) )
		{
			intent = new Intent( context, ViewWeatherAppMain.class );
			intent.setAction(strIntentName);

			intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId );

			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ); 
		}
		else if ( strButtonOpenSettings.equals( strIntentName ) )
		{
			intent = new Intent( context, ViewWeatherSettings.class );
			intent.putExtra( "isBeginSetting", true );
			intent.setAction( strIntentName );
			intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId );

			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK ); 
		}
		else if ( strButtonOpenCalendar.equals( strIntentName ) )
		{
			intent = openCalendar();
		}
		else if ( strButtonOpenClock.equals( strIntentName ) )
		{
			intent = openClock( context );
		}
		
		// Stays null for any name that no branch matches.
		return intent;
	}
	
	private Intent openClock( Context context )
	{
		Intent alarmClockIntent = 
			new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER );
		// Targets the stock desk clock launcher activity by explicit component.
		ComponentName cn = new ComponentName( "com.android.deskclock", "com.android.deskclock.DeskClock" );
		alarmClockIntent.setComponent( cn );
		
		return alarmClockIntent;
	}
	
	private Intent openCalendar()
	{
		Intent calendarIntent = new Intent();
		ComponentName cn = new ComponentName( "com.google.android.calendar", "com.android.calendar.LaunchActivity" );
		calendarIntent.setComponent( cn );
		
		return calendarIntent;
	}
}
