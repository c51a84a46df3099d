/*
 * Robolectric test of the main screen's lifestyle panel. After the panel opens, every grid item
 * must have a unique non-empty name, an icon, and a status whose text and colour match the
 * categories in the service's index answer. Both sides are reduced to sorted strings of category
 * and hex colour, so item order does not matter.
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdador.android.widget.weatherwidget.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LifestylePanelTest {
	/**
	 * Ordered from worst to best; the position in this list picks the expected colour.
	 */
	private static final List<String> GOOD = Arrays.asList("Poor", "Fair", "Good", "Very Good", "Excellent");
	private static final int RED = Color.rgb(225, 0, 78), YELLOW = Color.rgb(214, 186, 90), GREEN = Color.rgb(106, 161, 53);

	@Test
	public void lifestylePanelShowsEachIndexWithNameIconAndStatusInItsColour() throws Exception {
		String before = MainScreen.service("indices/v1/daily/1day/10001");
		ViewWeatherAppMain activity = MainScreen.open();
		String after = MainScreen.service("indices/v1/daily/1day/10001");
		activity.findViewById(R.id.btn_lifStyle).performClick();
		assertTrue(MainScreen.shows(activity.viewLifeStyle));

		ListAdapter grid = activity.gridview.getAdapter();
		List<String> statuses = new ArrayList<>();
		Set<String> names = new HashSet<>();
		for (int i = 0; i < grid.getCount(); i++) {
			View item = grid.getView(i, null, activity.gridview);
			names.add(((TextView) item.findViewById(R.id.textView_lifeName)).getText().toString());
			assertNotNull(((ImageView) item.findViewById(R.id.imageView_lifeIcon)).getDrawable());
			TextView status = item.findViewById(R.id.textView_lifeStatus);
			// The hex form of the ARGB colour; GREEN, for example, is ff6aa135.
			statuses.add(status.getText().toString().toLowerCase(Locale.ROOT) + " " + Integer.toHexString(status.getCurrentTextColor()));
		}
		Collections.sort(statuses);
		// Compared with the answer fetched after opening if it matches, otherwise with the one
		// fetched before.
		assertEquals(statuses.equals(statuses(after)) ? statuses(after) : statuses(before), statuses);
		// Equal counts mean that no two items share a name.
		assertEquals(grid.getCount(), names.size());
		assertTrue(!names.contains(""));
	}

	/** Each index's category with its colour: Poor red to Excellent green; Low/Beneficial green to Extreme/At Extreme Risk red. */
	private static List<String> statuses(String answer) throws Exception {
		JSONArray indices = new JSONArray(answer);
		List<String> statuses = new ArrayList<>();
		for (int i = 0; i < indices.length(); i++) {
			String category = indices.getJSONObject(i).getString("Category");
			int good = GOOD.indexOf(category);
			// Poor (0) is red, Fair and Good (1, 2) are yellow, and Very Good and Excellent (3, 4)
			// are green. Any other category (-1) goes by the risk words, and one that matches
			// none, such as Moderate, is yellow.
			int colour = good == 0 ? RED : good > 2 ? GREEN : good > 0 ? YELLOW
					: category.matches("Low|Beneficial") ? GREEN : category.matches("Very High|Extreme|At High Risk|At Extreme Risk") ? RED : YELLOW;
			statuses.add(category.toLowerCase(Locale.ROOT) + " " + Integer.toHexString(colour));
		}
		Collections.sort(statuses);
		return statuses;
	}
}
