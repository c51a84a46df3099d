/*
 * Decides whether a named app may run on the current device, using an "authorized.json" asset that
 * Gson parses into DataGSonDeviceInfo. getInstance loads the asset into static state and tries
 * again on each call while that data is still null. isAuthorized needs that data and an "acer"
 * manufacturer or brand, then passes each app entry to isAuthorizedCheckApp, which matches the
 * name and then the device model. A failed load or check leaves text for getErrorMEssage.
 */
package com.obraro.manufacturer;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class AcerDeviceInfo
{
	private static AcerDeviceInfo _acerDeviceInfo = new AcerDeviceInfo();
	private static DataGSonDeviceInfo _dataGSonDeviceInfo = null;
	private static String _strErrorMessage = "";

	private  AcerDeviceInfo()
	{
		// JUST NEED TO IN getInstance TO LOAD ONCE
	}

	// GET
	public static AcerDeviceInfo getInstance(Context context)
	{
		// load only once 
		if (_dataGSonDeviceInfo == null)
		{
			loadAssetJson(context);
		}

		return _acerDeviceInfo;
	}

	private static void loadAssetJson(Context context)
	{
		try
		{
			/*
			 * Define Asset File Name & Read It
			 */
			InputStream assetsJson = context.getAssets().open("authorized.json");
			
			// read json
			Gson gSon = new Gson();
			Reader reader = new InputStreamReader(assetsJson);
			_dataGSonDeviceInfo = gSon.fromJson(reader, DataGSonDeviceInfo.class);

		} catch (IOException e)
		{
			e.printStackTrace();
			// The data stays null after this, so the next getInstance call tries the load again.
			_strErrorMessage = "[LoadJson] " + e.toString();
		}
	}

	/*
	 * AppName+Device?
	 */
	private int intAppNumber = 0;
	public boolean isAuthorized(String strAppName)
	{
		boolean _boolTmp = false;

		// 1) null ?
		if (strAppName == null || strAppName.trim().length() == 0)
		{
			return _boolTmp;
		}

		// 2) For GM BUILD, MAKE SURE strManufacturer is acer
		boolean boolIsGMBuild = false;
		// Both values are trimmed and lowercased, so " Acer " also counts.
		if("acer".equals(Build.MANUFACTURER.trim().toLowerCase()) || "acer".equals(Build.BRAND.trim().toLowerCase()))
		{
			boolIsGMBuild = true;
		}
		 
		// 3) require an acer device and loaded data
		if (false == boolIsGMBuild || null == _dataGSonDeviceInfo)
		{
			return _boolTmp;
		}

		// 4) loops to match
		intAppNumber = _dataGSonDeviceInfo.LstDataGSonApp.length;
		// Reset on every call: it counts the entries whose name did not match.
		intCounter = 0;
		// Only the request is lowercased, and entry names are compared exactly, so an entry name
		// with capitals never matches.
		String _strAppNameLowerCase = strAppName.toLowerCase();
		
		for (DataGSonApp dataGSonApp : _dataGSonDeviceInfo.LstDataGSonApp)
		{
			if (isAuthorizedCheckApp(_strAppNameLowerCase, dataGSonApp))
			{
				return true;
			}
		}
		
		/*
		 * Set Error Message
		 */
		if (intCounter == intAppNumber) _strErrorMessage = "Not Found AppName - " + _strAppNameLowerCase;
		else _strErrorMessage = "Not Found Suitable Model";
			
		// If all 3 of 3 names differed, the message names the app; otherwise a name matched but no
		// model did.
		return _boolTmp;
	}
	
	private int intCounter = 0;
	private boolean isAuthorizedCheckApp(String strAppName, DataGSonApp dataGSonApp)
	{
		boolean _boolTmp = false;
		
		if (false == strAppName.equals(dataGSonApp.StrAppName))
		{
			intCounter++;
			return _boolTmp;
		}

		// if it is empty, get a TRUE
		if (0 == dataGSonApp.LstStrModel.length)
		{
			// An empty model list allows every acer model.
			return true;
		}

		// check model in LstStrModel
		String _strModel = Build.MODEL.trim().toLowerCase();
		for (String strModel : dataGSonApp.LstStrModel)
		{
			// Both models are trimmed and lowercased before comparing.
			if (_strModel.equals(strModel.trim().toLowerCase()))
			{
				return true;
			}
		}

		return _boolTmp;
	}
	
	/*
	 * Public Method
	 */
	public String getErrorMEssage()
	{
		return _strErrorMessage;
	}
	
	public String getVersionFile()
	{
		if (_dataGSonDeviceInfo == null) return "";
		
		return _dataGSonDeviceInfo.StrVersionFile;
	}
	public String getUnAuthorizedMessage()
	{
		if (_dataGSonDeviceInfo == null) return "";

		return _dataGSonDeviceInfo.StrUnAuthorizedMessage;
	}
}
