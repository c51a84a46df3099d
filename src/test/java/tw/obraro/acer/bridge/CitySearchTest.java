/*
 * Checks city search through the text-search bridge. A German query returns one city keyed by id,
 * with a name, a higher region and a country. A Portuguese query merges results into three ids,
 * with "" where no higher region exists. The raw loader's rows carry a fractional GMT offset.
 */
package tw.obraro.acer.bridge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import tw.obraro.acer.TestPhone;
import tw.obraro.acer.gson.DataGSonTextSearchRow;
import tw.obraro.acer.gson.ModelGSonLoader;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

	@Test
	public void searchMergesDeviceLanguageWithEnglishAndGivesGmtOffsets() {
		TestPhone.online();
		AccuweatherTextSearch search = new AccuweatherTextSearch();

		// Each id maps to exactly these three keys; equality with Map.of fails on any extra key.
		HashMap<String, HashMap<String, String>> localOnly = search.getTextSearchResult("Mü", "de");
		assertEquals(1, localOnly.size());
		assertEquals(Map.of("strWeatherLocationName", "München", "strWeatherLocationNameHigher", "Bavaria",
				"strWeatherCountry", "Germany"), localOnly.get("10003"));

		HashMap<String, HashMap<String, String>> merged = search.getTextSearchResult("S", "pt");
		// TreeSets make the comparison ignore order.
		assertEquals(new TreeSet<>(List.of("10005", "10006", "10008")), new TreeSet<>(merged.keySet()));
		assertEquals("Sao Paulo", merged.get("10006").get("strWeatherLocationName"));
		// A missing higher region is stored as an empty string, not left out.
		assertEquals("", merged.get("10008").get("strWeatherLocationNameHigher"));

		ArrayList<DataGSonTextSearchRow> rows = new ModelGSonLoader().getTextSearchResult("Mumbai", "en");
		assertEquals(1, rows.size());
		assertEquals("10004", rows.get(0).Key);
		// The offset stays a float, 5.5, rather than being rounded to whole hours.
		assertEquals(5.5f, rows.get(0).TimeZone.GmtOffset, 0f);
	}
}
