/*
 * One app entry from the JSON: its name and allowed models.
 */
package com.obraro.manufacturer;

public class DataGSonApp
{
	public String StrAppName;
	public String[] LstStrModel;
}
