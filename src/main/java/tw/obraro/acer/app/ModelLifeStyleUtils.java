/*
 * Holds fixed lookup tables for lifestyle items, built once when the class loads. Each item id
 * maps to a display string resource and a drawable image name. Each status word maps to a string
 * resource, and each colour name maps to an RGB int. getLifeColor looks a status word up in one of
 * three five-step scales and turns its position into "red", "yellow" or "green";
 * getLifeStyleColorRgb can then turn that name into a colour. The int getters unbox the map
 * result, so a key missing from a table throws NullPointerException instead of returning a
 * default.
 */
package tw.obraro.acer.app;

import android.graphics.Color;

import com.galdador.android.widget.weatherwidget.R;

import java.util.HashMap;

public class ModelLifeStyleUtils {
	public static final String STR_COLOR_RED = "red";
	public static final String STR_COLOR_YELLOW = "yellow";
	public static final String STR_COLOR_GREEN = "green";
	
	/**
	 * Sentinel that getPosition returns when the word is not in the array.
	 */
	private final int INT_NOT_FOUND = -1;
	/**
	 * Keyed only by the three STR_COLOR_* names that getLifeColor can return.
	 */
	private static final HashMap<String, Integer> dicStrColorToIntRgb = new HashMap<String, Integer>();
	/**
	 * Ids are not contiguous and include -2 and -1. Gaps such as 0, 16, 19, 22 and 30–32 have no
	 * entry.
	 */
	private static HashMap<Integer, Integer> dicIntIdToIntResourceId = new HashMap<Integer, Integer>();
	/**
	 * Uses exactly the same id keys as the string-resource table, so an id that is valid for one
	 * is valid for the other.
	 */
	private static final HashMap<Integer, String> _dicIntIdToStrImageName = new HashMap<Integer, String>();
	/**
	 * Holds three groups of five status words, the same words getLifeColor classifies. Keys must
	 * match exactly, including case and spacing.
	 */
	private static final HashMap<String, Integer> _dicStrStatusToIntResourceId = new HashMap<String, Integer>();
	
	private static final int INT_COLOR_YELLOW = Color.rgb(214, 186, 90);
	private static final int INT_COLOR_RED = Color.rgb(225, 0, 78);
	private static final int INT_COLOR_GREEN = Color.rgb(106, 161, 53);
	
	static {
		// All tables are filled here, once at class load, before any static getter can run.
		dicStrColorToIntRgb.put(STR_COLOR_YELLOW, INT_COLOR_YELLOW);
		dicStrColorToIntRgb.put(STR_COLOR_RED,    INT_COLOR_RED);
		dicStrColorToIntRgb.put(STR_COLOR_GREEN,  INT_COLOR_GREEN);
		
		dicIntIdToIntResourceId.put(-2, R.string._indoor_activity);	//室內活動
		dicIntIdToIntResourceId.put(-1, R.string._dog_walking);	//溜狗
		dicIntIdToIntResourceId.put( 1, R.string._running);	//跑步
		dicIntIdToIntResourceId.put( 2, R.string._jogging);	//慢跑
		dicIntIdToIntResourceId.put( 3, R.string._hiking);	//健行
		dicIntIdToIntResourceId.put( 4, R.string._cycling);	//單車
		dicIntIdToIntResourceId.put( 5, R.string._golf);	//打高爾夫
		dicIntIdToIntResourceId.put( 6, R.string._tennis);	//打網球
		dicIntIdToIntResourceId.put( 7, R.string._skateboarding);	//玩滑板
		dicIntIdToIntResourceId.put( 8, R.string._outdoor_concert);	//戶外音樂會
		dicIntIdToIntResourceId.put( 9, R.string._kite_flying);	//放風箏
		dicIntIdToIntResourceId.put(10, R.string._beach_activity);	//海灘遊樂
		dicIntIdToIntResourceId.put(11, R.string._sailing);	//航海
		dicIntIdToIntResourceId.put(12, R.string._stargazing);	//觀賞星星
		dicIntIdToIntResourceId.put(13, R.string._fishing);	//釣魚
		dicIntIdToIntResourceId.put(14, R.string._construction);	//建構
		dicIntIdToIntResourceId.put(15, R.string._ski);	//出去滑雪
		dicIntIdToIntResourceId.put(17, R.string._mosquito);	//蚊子
		dicIntIdToIntResourceId.put(18, R.string._dust);	//灰塵
		dicIntIdToIntResourceId.put(20, R.string._hunting);	//狩獵
		dicIntIdToIntResourceId.put(21, R.string._arthritis_pain);	//關節痛
		dicIntIdToIntResourceId.put(23, R.string._asthma);	//哮喘
		dicIntIdToIntResourceId.put(24, R.string._outdoor_barbecue);	//戶外燒烤
		dicIntIdToIntResourceId.put(25, R.string._cold);	//感冒
		dicIntIdToIntResourceId.put(26, R.string._flu);	//流行感冒
		dicIntIdToIntResourceId.put(27, R.string._migraine_headache);	//偏頭痛
		dicIntIdToIntResourceId.put(28, R.string._lawn_mowing);	//割草
		dicIntIdToIntResourceId.put(29, R.string._outdoor_activity);	//戶外活動
		dicIntIdToIntResourceId.put(33, R.string._grassing);	//生長(草)
		dicIntIdToIntResourceId.put(38, R.string._composting);	//堆肥
		dicIntIdToIntResourceId.put(39, R.string._shopping);	//購物
		dicIntIdToIntResourceId.put(40, R.string._driving_travel);	//開車旅遊
		
		_dicIntIdToStrImageName.put(-2, "indooractivity");
		_dicIntIdToStrImageName.put(-1, "dogwalking");
		_dicIntIdToStrImageName.put( 1, "running");
		_dicIntIdToStrImageName.put( 2, "jogging");
		_dicIntIdToStrImageName.put( 3, "hiking");
		_dicIntIdToStrImageName.put( 4, "biking");
		_dicIntIdToStrImageName.put( 5, "golf");
		_dicIntIdToStrImageName.put( 6, "tennis");
		_dicIntIdToStrImageName.put( 7, "skateboarding");
		_dicIntIdToStrImageName.put( 8, "outdoorconcert");
		_dicIntIdToStrImageName.put( 9, "kiteflying");
		_dicIntIdToStrImageName.put(10, "beachgoing");
		_dicIntIdToStrImageName.put(11, "sailing");
		_dicIntIdToStrImageName.put(12, "stargazing");
		_dicIntIdToStrImageName.put(13, "fishing");
		_dicIntIdToStrImageName.put(14, "construction");
		_dicIntIdToStrImageName.put(15, "skiing");
		_dicIntIdToStrImageName.put(17, "mosquito");
		_dicIntIdToStrImageName.put(18, "dustdander");
		_dicIntIdToStrImageName.put(20, "hunting");
		_dicIntIdToStrImageName.put(21, "arthritispain");
		_dicIntIdToStrImageName.put(23, "asthma");
		_dicIntIdToStrImageName.put(24, "barbeque");
		_dicIntIdToStrImageName.put(25, "cold");
		_dicIntIdToStrImageName.put(26, "flu");
		_dicIntIdToStrImageName.put(27, "migraine");
		_dicIntIdToStrImageName.put(28, "lawnmowing");
		_dicIntIdToStrImageName.put(29, "outdoor");
		_dicIntIdToStrImageName.put(33, "grassgrowing");
		_dicIntIdToStrImageName.put(38, "composting");
		_dicIntIdToStrImageName.put(39, "shopping");
		_dicIntIdToStrImageName.put(40, "drivingtravel");
		
		// Each block of five mirrors, in the same order, one array in getLifeColor.
		_dicStrStatusToIntResourceId.put("Poor", R.string.poor); //不佳
		_dicStrStatusToIntResourceId.put("Fair", R.string.fair); //普通
		_dicStrStatusToIntResourceId.put("Good", R.string.good); //好
		_dicStrStatusToIntResourceId.put("Very Good", R.string.verygood); //很好
		_dicStrStatusToIntResourceId.put("Excellent", R.string.excellent); //極佳
		
		_dicStrStatusToIntResourceId.put("Low", R.string.low); //低
		_dicStrStatusToIntResourceId.put("Moderate", R.string.moderate); //中
		_dicStrStatusToIntResourceId.put("High", R.string.high); //高
		_dicStrStatusToIntResourceId.put("Very High", R.string.veryhigh); //很高
		_dicStrStatusToIntResourceId.put("Extreme", R.string.extreme); //極

		_dicStrStatusToIntResourceId.put("Beneficial", R.string.beneficial); //有益
		_dicStrStatusToIntResourceId.put("Neutral", R.string.neutral);	//中性
		_dicStrStatusToIntResourceId.put("At Risk", R.string.atrisk);	//有風險
		_dicStrStatusToIntResourceId.put("At High Risk", R.string.athighrisk);	//高風險
		_dicStrStatusToIntResourceId.put("At Extreme Risk", R.string.atextremerisk);	//極端風險
	}

	/**
	 * Any name other than the three constants gives null from the map, and unboxing it throws.
	 */
	public static int getLifeStyleColorRgb(String strColor) {
		return dicStrColorToIntRgb.get(strColor);
	}
	
	/**
	 * Unlike the int getters, an unknown id simply returns null here.
	 */
	public String getItemName(int intIconId) {
		return _dicIntIdToStrImageName.get(intIconId);		
	}

	/**
	 * An id with no entry, e.g. 16, throws on unboxing.
	 */
	public int getItemNameResourceId(int intIconId) {
		return dicIntIdToIntResourceId.get(intIconId);
	}
	
	/**
	 * An unknown or differently cased status word, e.g. "good", throws on unboxing.
	 */
	public int getStatusStringId(String strStatus) {
		return _dicStrStatusToIntResourceId.get(strStatus);
	}
	
	/**
	 * The first scale runs from bad to good: index 0 is red, 1–2 are yellow and 3–4 are green, so
	 * "Poor" is red and "Excellent" is green. The other two scales run from good to bad and use
	 * the reverse colours: "Low" is green, "High" is yellow and "Very High" is red.
	 */
	public String getLifeColor(String strLifeStatus) {
        final String[] lstArrayRed    = new String[] { "Poor", "Fair", "Good", "Very Good", "Excellent" };
        final String[] lstArrayBlue   = new String[] { "Low", "Moderate", "High", "Very High", "Extreme" };
        final String[] lstArrayOrange = new String[] { "Beneficial", "Neutral", "At Risk", "At High Risk", "At Extreme Risk" };

        String strColor;
        int intIndex = getPosition(lstArrayRed, strLifeStatus);
        if (INT_NOT_FOUND != intIndex) {
            strColor = getStrColor(intIndex, STR_COLOR_RED, STR_COLOR_YELLOW, STR_COLOR_GREEN);
        } else {
            // The third scale is searched only if the second misses. If both miss, the index stays
            // -1.
            intIndex = getPosition(lstArrayBlue, strLifeStatus);
            if (INT_NOT_FOUND ==intIndex) {
                intIndex = getPosition(lstArrayOrange, strLifeStatus);
            }
            // With index -1, getStrColor picks its middle argument, so an unknown word comes back
            // "yellow".
            strColor = getStrColor(intIndex, STR_COLOR_GREEN, STR_COLOR_YELLOW, STR_COLOR_RED);
        }

        return strColor;
	}

    /**
     * Linear search that returns the first exact, case-sensitive match. A null target never equals
     * an element, so it gives -1.
     */
    private int getPosition(String[] lstStrData, String strTarget) {
    	int intIndex = INT_NOT_FOUND;
    	
        for (int i = 0; i < lstStrData.length; i++) {
            if (lstStrData[i].equals(strTarget)) {
               intIndex = i;
               break;
            }
        }
        
        return intIndex;
    } 
    
    /**
     * Index 0 picks the first colour and 3 or more picks the third. Everything else, including 1,
     * 2 and -1, picks the second.
     */
    private String getStrColor(int intIndex, String strColor1, String strColor2, String strColor3) {
    	return (0 == intIndex) ? strColor1 : (intIndex > 2) ? strColor3 : strColor2;
    }
}
