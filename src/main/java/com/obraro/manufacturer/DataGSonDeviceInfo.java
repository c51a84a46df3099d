/*
 * Root object from the JSON asset: version, message and app entries.
 */
package com.obraro.manufacturer;

public class DataGSonDeviceInfo
{
	public String StrVersionFile;
	public String StrUnAuthorizedMessage;
	public DataGSonApp[] LstDataGSonApp;
}
