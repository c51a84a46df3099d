package tw.obraro.acer.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galdador.android.widget.weatherwidget.R;

import tw.obraro.acer.app.ViewWeatherSettings;
import tw.obraro.acer.library.Constants;
import tw.com.galdador.weatherwidget.tools.ModelGCManager;

/**
 * Runs when a widget is placed. It counts placed widgets and refuses placement once the count
 * reaches intMaxWigetNum.
 */
public class ViewWidgetConfigure extends Activity
{
	private static final int EDIT = 1;
	private static String LOG = "ViewWidgetConfigure";
	
	
	private int intWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private String strActionName = null;
	private int intWidgetNum = 0;
	
	/**
	 * When 15 widgets are already counted, a new placement is cancelled.
	 */
	private int intMaxWigetNum = 15;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
        
        // Set the view layout resource to use.
        setContentView(R.layout.appwidget_configure);

        // Find the widget id from the intent. 
        Intent thisIntent = getIntent();
        intWidgetId = thisIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        strActionName = thisIntent.getAction();
        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (intWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
        	cancelWidget();
        	return;
        }
        
        // The stored count rises in this class; the providers lower it when a counted widget is removed.
        intWidgetNum  = loadWidgetNumPref(ViewWidgetConfigure.this);
        if(intWidgetNum >= intMaxWigetNum)
        {
        	cancelWidget();
        }
        else
        {
            // Passes the host's action and widget id on to the settings screen. "isBeginSetting"
            // marks this as the first setup.
            Intent intentOpenSetting = new Intent(this.getClass().getName());
            intentOpenSetting.setAction(strActionName);
            intentOpenSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intWidgetId);
            intentOpenSetting.setClass(this, ViewWeatherSettings.class);
            intentOpenSetting.putExtra("isBeginSetting", true);
            startActivityForResult(intentOpenSetting, EDIT);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case EDIT:
			if(RESULT_OK == resultCode) 
	     	{
				// The count is saved before RESULT_OK is returned, so only confirmed placements
				// are counted.
				saveWidgetNumPref(this, ++intWidgetNum);
	     		// Make sure we pass back the original appWidgetId
	    		Intent resultValue = new Intent();
	    		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intWidgetId);
	    		setResult(RESULT_OK, resultValue);
	   			finish();
	     	} 
	     	else 
	     	{
	     		cancelWidget();
	     	}
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Returns the widget id with RESULT_CANCELED so the host drops the pending widget.
	 */
	private void cancelWidget()
	{
		// Make sure we pass back the original appWidgetId
 		Intent resultValue = new Intent();
   		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, intWidgetId);
   		setResult(RESULT_CANCELED, resultValue);
  		finish();
		
	}

	/*
	 * Stores the number of placed widgets in the SharedPreferences.
	 */
	static void saveWidgetNumPref(Context context, int intNewWidgetNum)
	{
		 SharedPreferences.Editor prefs = context.getSharedPreferences(
		            context.getPackageName(), Activity.MODE_PRIVATE).edit();
		 prefs.putInt(Constants.sharePreferenceWidgetNumber, intNewWidgetNum);
	     // commit writes synchronously, so the new count is stored before the activity finishes.
	     prefs.commit();
	}

	/*
	 * Reads the number of placed widgets from the SharedPreferences, 0 if none is saved.
	 */
	 static int loadWidgetNumPref(Context context)
	{
		 
		 SharedPreferences prefs = context.getSharedPreferences(
		            context.getPackageName(), Activity.MODE_PRIVATE);
		 return prefs.getInt(Constants.sharePreferenceWidgetNumber, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 ModelGCManager modelGcManager = ModelGCManager.getInstance();
		 modelGcManager.executeGc();
	}

	@Override
	public void onPause() {
		super.onPause();
		ModelGCManager modelGcManager = ModelGCManager.getInstance();
		modelGcManager.executeGc();
	}

	@Override
	public void onStop() {
		super.onStop();
		ModelGCManager modelGcManager = ModelGCManager.getInstance();
		modelGcManager.executeGc();
	}
}
