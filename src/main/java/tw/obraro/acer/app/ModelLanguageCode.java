/*
 * Works out a language code from the device's default locale. Languages missing from a fixed list
 * fall back to "en". Chinese gets its country code appended, and a few codes are then rewritten to
 * other spellings.
 */
package tw.obraro.acer.app;

import java.util.Locale;

public class ModelLanguageCode {
	public static String getLanguageCode(){
		String strOriginLanguageCode;
        String strLanguageCode = Locale.getDefault().getLanguage();
        String strCountryCode = Locale.getDefault().getCountry();
        // An unsupported language returns "en" at once, skipping the country and rewrite steps
        // below.
        if(isSupportedLanguage(strLanguageCode) == false){
        	return "en";
        }

        // Only "zh" gets the country appended, lowercased as a whole. For example, language "zh"
        // with country "TW" becomes "zh-tw".
        if(isShouldAddCountryCode(strLanguageCode) == true){
        	strOriginLanguageCode = new StringBuilder(strLanguageCode)
        							.append("-").append(strCountryCode)
        							.toString().toLowerCase();
        }
        else{
        	strOriginLanguageCode = Locale.getDefault().getLanguage();
        }

        return getAdjustLanguageCodeForAccuWeather(strOriginLanguageCode);
    }
	
	private static boolean isShouldAddCountryCode(String strLanguageCode){
    	boolean boolShouldAddCountryCode = false;
			
		if("zh".equals(strLanguageCode)){
			boolShouldAddCountryCode = true;
		}
		return boolShouldAddCountryCode;
	}

    /**
     * Rewrites "in" to "id" and "nb" to "no". Any other code, including "zh-tw", is returned
     * unchanged.
     */
    private static String getAdjustLanguageCodeForAccuWeather(String strOriginLanguageCode){
        String strLanguageCode;
        if("in".equals(strOriginLanguageCode)){
            strLanguageCode = "id";
        }
        else if("nb".equals(strOriginLanguageCode)){
            strLanguageCode = "no";
        }
        else if("pt-pt".equals(strOriginLanguageCode)){
            strLanguageCode = "pt";
        }
        else{
        	strLanguageCode = strOriginLanguageCode;
        }

        return strLanguageCode;
    }
    
	private static boolean isSupportedLanguage(String strLanguageCode){
		boolean boolIsSupported = false;
		// The list is one comma-joined string, and membership is a plain substring test on it
		// rather than a match on separate entries.
		final String strSupportedLanguages = "ar,cs,da,de,el,en,es,"+
				  "fi,fr,hu,it,ja,jo,nl,pl,pt,ro,ru,sk,sv,th,tr,uk,zh"+
				  ",in,nb";		
		if(strSupportedLanguages.contains(strLanguageCode)){
			boolIsSupported = true;
		}
		return boolIsSupported;
	}
}
