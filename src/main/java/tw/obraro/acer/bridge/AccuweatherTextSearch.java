/*
 * Runs the autocomplete search twice, once in the given language and once in English, and merges
 * the results into one map keyed by location id. Each kept row is turned into a small map with the
 * city name, administrative area name and country name. Only rows whose key is all digits are
 * kept. When an id appears in both searches, the English entry replaces the localized one.
 */
package tw.obraro.acer.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import tw.obraro.acer.gson.DataGSonAutoCompleteRow;
import tw.obraro.acer.gson.ModelGSonLoader;

public class AccuweatherTextSearch {
	/**
	 * One loader is shared by both searches of a call.
	 */
	private ModelGSonLoader modelGSonLoader = new ModelGSonLoader();

	/**
	 * get textSearch result, merged from the given language and English
	 */
	public HashMap<String, HashMap<String, String>> getTextSearchResult(final String strText,
			final String strLanguage) {
		HashMap<String, HashMap<String, String>> dicLocationIdToName = new HashMap<String, HashMap<String, String>>();

		HashMap<String, HashMap<String, String>> dicLocalizedResult = getTextSearchResultFromAccuweather(strText, strLanguage);
		HashMap<String, HashMap<String, String>> dicEnglishResult = getTextSearchResultFromAccuweather(strText, "en");

		if (dicLocalizedResult != null && dicLocalizedResult.size() > 0) {
			// Localized rows go in first so that English rows added next overwrite any with the
			// same id; ids found only in the localized search keep their localized names.
			dicLocationIdToName.putAll(dicLocalizedResult);
		}
		if (dicEnglishResult != null && dicEnglishResult.size() > 0) {
			dicLocationIdToName.putAll(dicEnglishResult);
		}
		return dicLocationIdToName;
	}

	/**
	 * get textSearch result from AccuWeather auto complete search
	 * 
	 * @param strText
	 *            : user typed text
	 * @param strLanguage
	 *            : query language setting
	 * @return dicLocationIdToName : key is locationId, value is dictionary
	 */
	private HashMap<String, HashMap<String, String>> getTextSearchResultFromAccuweather(final String strText,
			final String strLanguage) {

		HashMap<String, HashMap<String, String>> dicLocationIdToName = new HashMap<String, HashMap<String, String>>();

		ArrayList<DataGSonAutoCompleteRow> lstSearchResult = modelGSonLoader.getAutoCompleteSearch(strText, strLanguage);
		if (lstSearchResult != null) {
			for (DataGSonAutoCompleteRow row : lstSearchResult) {
				HashMap<String, String> dicRow = new HashMap<String, String>();
				// matches() must cover the whole key, so only all-digit keys such as "12345" pass;
				// other rows are dropped.
				if (row.Key.matches("[0-9]*$")) {
					dicRow.put("strWeatherLocationName", row.LocalizedName);
					dicRow.put("strWeatherLocationNameHigher", row.AdministrativeArea.LocalizedName);
					dicRow.put("strWeatherCountry", row.Country.LocalizedName);
					dicLocationIdToName.put(row.Key, dicRow);
				}
			}
		}
		return dicLocationIdToName;
	}

}
