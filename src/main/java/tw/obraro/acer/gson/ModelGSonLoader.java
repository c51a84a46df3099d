/*
 * Fetches weather and location data over HTTP and turns the JSON replies into the DataGSon classes
 * with Gson, which fills fields whose names match the JSON keys exactly. Every public method
 * follows one path: build a URL from a base string, the caller's input, the API key and sometimes
 * a language code; get a stream from retrieveStream; parse it; close the reader. retrieveStream
 * retries retrieveStreamReally, which treats any status other than 200 as a failure. Failures
 * never throw to the caller: each public method logs a numbered tag and returns null, so callers
 * must check for null.
 */
package tw.obraro.acer.gson;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import tw.obraro.acer.app.ModelLanguageCode;

public class ModelGSonLoader {
	/**
	 * Appended as the apikey query parameter to every request URL, and masked with asterisks in
	 * two debug logs.
	 */
	private static final String ACCUWEATHER_API_KEY = "YOUR_ACCUWEATHER_API_KEY";

	/**
	 * Bases ending in "?q=" take the query inline, so their methods add the key with "&apikey=";
	 * the others take a path segment followed by "?apikey=".
	 */
	private String hourly12HourUrl = "http://api.accuweather.com/forecasts/v1/hourly/12hour/";
	private String cityUrl = "http://api.accuweather.com/locations/v1/";
	private String lifeStyleUrl = "http://api.accuweather.com/indices/v1/daily/1day/";
	private String currentConditionUrl = "http://api.accuweather.com/currentconditions/v1/";
	private String dailyForecast5DayUrl = "http://api.accuweather.com/forecasts/v1/daily/5day/";
	private String cityByGeoUrl = "http://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=";
	private String textSearchUrl = "http://api.accuweather.com/locations/v1/search?q=";
	private String autoCompleteUrl = "http://api.accuweather.com/locations/v1/cities/autocomplete.json?q=";
	
	/**
	 * The query puts latitude before longitude, the reverse of the parameter order; for example
	 * longitude "121.5" and latitude "25.0" give "q=25.0,121.5". The coordinates are not
	 * URL-encoded.
	 */
	public DataGSonCity getCity(String strLongitude, String strLatitude) {     		
		DataGSonCity data = null;
		
		String languageCode = ModelLanguageCode.getLanguageCode();
		String url = cityByGeoUrl + strLatitude + "," + strLongitude + "&apikey=" + ACCUWEATHER_API_KEY + "&language=" + languageCode;       
		
		try {             
   	 		InputStream source = retrieveStream(url);		
	        Reader reader = new InputStreamReader(source);
	              
	        Gson gson = new Gson();
 			// Any exception, including the NullPointerException from wrapping a null stream after
 			// ten failed attempts, ends in the catch and a null result.
 			data = gson.fromJson(reader, DataGSonCity.class);   
 			reader.close(); 			        
 		} catch (Exception ex) {
 			Log.d("waetherapp", "05:" + ex.toString());
 			data = null;
 		}
		
 		return data;    	
    }  
	
	public DataGSonCity getCity(String strLocationId) {
		// The key is encoded because it becomes a path segment, so spaces or slashes cannot split
		// the URL.
		strLocationId = URLEncoder.encode(strLocationId);
		Log.d("loadtest", "getCity::strLocationId => " + strLocationId);
	
		DataGSonCity data = null;
		
		String languageCode = ModelLanguageCode.getLanguageCode();
		String url = cityUrl + strLocationId + "?apikey=" + ACCUWEATHER_API_KEY + "&language=" + languageCode;       
		// the API key is masked in the log output
		Log.d("testsearch", "{city url} " + url.replace(ACCUWEATHER_API_KEY, "***"));
		try {
			
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();
	              
	        Reader reader = new InputStreamReader(source);
 			data = gson.fromJson(reader, DataGSonCity.class);   
 			
 			reader.close(); 			        
 		} catch (Exception ex) {
 			Log.d("waetherapp", "06:" + ex.toString());
 			data = null;
 		}
		
 		return data; 
	}
	
	public DataGSonLifeStyle[] getDataLifeStyles(String strLocationId) {
		strLocationId = URLEncoder.encode(strLocationId);
		// No language parameter is sent here, unlike the city lookups.
		String url = lifeStyleUrl + strLocationId + "?apikey=" + ACCUWEATHER_API_KEY;
		
		DataGSonLifeStyle[] data = null;
		
		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			data = gson.fromJson(reader, DataGSonLifeStyle[].class);     
 			reader.close(); 	
			        
 		} catch (Exception ex) {
 			Log.d("weathertest", "exception 4 " + ex.toString());
 			data = null;
 		}
		 		
 		return data; 
	}
	
	public DataGSonCurrentCondition[] getCurrentCondition(String strLocationId) {
		strLocationId = URLEncoder.encode(strLocationId);
		// ".json" goes between the key and the query string, and details=true asks for the extra
		// fields such as wind and UV index.
		String url = currentConditionUrl + strLocationId + ".json?apikey=" + ACCUWEATHER_API_KEY + "&details=true";
		
		DataGSonCurrentCondition[] data = null;
		
		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			data = gson.fromJson(reader, DataGSonCurrentCondition[].class);     
 			reader.close(); 			        
 		} catch (Exception ex) {
 			Log.d("waetherapp", "07:" + ex.toString());
 			data = null;
 		}
		 		
 		return data; 
	}
	
	public DataGSon5DayForecast get5DayForecast(String strLocationId) {
		strLocationId = URLEncoder.encode(strLocationId);
		// details=true is sent so the daily entries carry sun, moon and day or night data.
		String url = dailyForecast5DayUrl + strLocationId + "?apikey=" + ACCUWEATHER_API_KEY + "&details=true";
		
		DataGSon5DayForecast data = null;
		
		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			data = gson.fromJson(reader, DataGSon5DayForecast.class);     
 			reader.close(); 			        
 		} catch (Exception ex) {
 			Log.d("waetherapp", "08:" + ex.toString());
 			data = null;
 		}
		 		
 		return data; 
	}
	
	public ArrayList<DataGSonHour> get12Hourly(String strLocationId) {		
		strLocationId = URLEncoder.encode(strLocationId);
		String url = hourly12HourUrl + strLocationId + "?apikey=" + ACCUWEATHER_API_KEY;		
		
		DataGSonHour[] dataSet = null;
		
		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			dataSet = gson.fromJson(reader, DataGSonHour[].class);    
 			reader.close(); 			
 			// Gson returns null for an empty reply body; returning early keeps the loop below from
 			// iterating a null array.
 			if (dataSet == null)
 				return null;
 		} catch (Exception ex) {
 			Log.d("waetherapp", "09:" + ex.toString());
 			return null;
 		}	
 		
 		// The array is copied in order into a new list, so an empty JSON array yields an empty
 		// list rather than null.
 		ArrayList<DataGSonHour> lstDataGSonHour = new ArrayList<DataGSonHour>();
		for (DataGSonHour data : dataSet) {
			lstDataGSonHour.add(data);					
		}
		
		return lstDataGSonHour;
	}	

	
	public ArrayList<DataGSonAutoCompleteRow> getAutoCompleteSearch(String strText, String strLanguage) {     	
    	strText = URLEncoder.encode(strText);      
    	
    	// The caller supplies the language code here instead of ModelLanguageCode.
    	String url = autoCompleteUrl + strText + "&apikey=" + ACCUWEATHER_API_KEY + "&details=false&language=" + strLanguage;  
    	
    	// the API key is masked in the log output
    	Log.d("testsearch", "{URL} " + url.replace(ACCUWEATHER_API_KEY, "***"));
    	
   		DataGSonAutoCompleteRow[] dataSet = null;
   		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			dataSet = gson.fromJson(reader, DataGSonAutoCompleteRow[].class);      
 			reader.close(); 			
 		} catch (Exception ex) {
 			Log.d("waetherapp", "10:" + ex.toString());
 			return null;
 		}
   		
 		// Null is returned both for a failed request and for an empty body, while an empty JSON
 		// array gives an empty list.
 		if (dataSet != null) {
	   		ArrayList<DataGSonAutoCompleteRow> lstDataGSonSearchResult = new ArrayList<DataGSonAutoCompleteRow>(); 		   		
	   		for (DataGSonAutoCompleteRow data : dataSet) {
	   			lstDataGSonSearchResult.add(data);
	   		}
	   		
	   		return lstDataGSonSearchResult; 
 		} else {
 			Log.d("testsearch", "dataSet is null data");
 			return null; 
 		}
    }
	
	public ArrayList<DataGSonTextSearchRow> getTextSearchResult(String strText, String strLanguage) {    	
    	strText = URLEncoder.encode(strText);
    	
    	// Same shape as the autocomplete request, but against the free-text search base.
    	String url = textSearchUrl + strText + "&apikey=" + ACCUWEATHER_API_KEY + "&details=false&language=" + strLanguage;  
		
   		DataGSonTextSearchRow[] dataSet = null;
   		try {             
   	 		InputStream source = retrieveStream(url);		
	        Gson gson = new Gson();             
	        Reader reader = new InputStreamReader(source);
 			dataSet = gson.fromJson(reader, DataGSonTextSearchRow[].class);    
 			reader.close(); 			
 		} catch (Exception ex) {
 			Log.d("waetherapp", "11:" + ex.toString());
 			return null;
 		}    		 		
   		// As with autocomplete, null means failure or an empty body, and an empty list means no
   		// matches.
   		if (dataSet != null) {
	   		ArrayList<DataGSonTextSearchRow> lstDataGSonSearchResult = new ArrayList<DataGSonTextSearchRow>();   		
	   		
	   		for (DataGSonTextSearchRow data : dataSet) {
	   			lstDataGSonSearchResult.add(data);
	   		}
	   		
	   		return lstDataGSonSearchResult;
 		} else {
 			Log.d("testsearch", "dataSet is null data");
 			return null; 
 		} 
    }
	
	// Retries the request up to intLimit times until a stream is obtained
	private InputStream retrieveStream(String url) {
		InputStream inputStream;
 		// Attempts run back to back with no pause, and each can wait up to 30 s to connect and 30
 		// s per read, so ten failures can hold the calling thread for several minutes before null
 		// comes back.
 		int intLimit = 10;
 		for (int i = 0; i < intLimit; i++) {
 			inputStream = retrieveStreamReally(url);	 			
 			if (inputStream != null) {
 				return inputStream;
 			}	 			
 		}
 		return null;
	}
	
	/**
	 * Builds a fresh client per call with its own timeouts and returns the entity's content stream
	 * unread; closing it falls to the caller, whose reader.close() does this.
	 */
	private InputStream retrieveStreamReally(String url) {    		
  		// Create an HTTP request to the URL
  		HttpGet getRequest = new HttpGet(url);
  		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		InputStream content = null;
		
		try {
  			  			
  			// Execute the request
  			HttpResponse getResponse = client.execute(getRequest);
  		
  			// Examine the response status
  			if (getResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
  				// Routing a non-200 status through IOException makes it take the same
  				// abort-and-null path as network errors, so a 404 or 503 is retried by
  				// retrieveStream like a timeout.
  				throw new IOException();  
  			}    					
  			// Get hold of the response entity (-> the data):
  			HttpEntity getResponseEntity = getResponse.getEntity();
  			content = getResponseEntity.getContent();	
  			
 		} catch (IOException e) {
 			Log.d("waetherapp", "12:" + e.toString());
 			// Aborting releases the connection the failed request holds before null is returned.
 			getRequest.abort();
 			content = null;
 		}
 		
 		return content;
		
    } 
    
}
