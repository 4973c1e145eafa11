/*
 * Checks the list screen on a fresh start: all six seeded plants sorted by name, the all-plants
 * caption, and the first row's view bound to its name, Latin name and thumbnail.
 */
package com.ry.aplantfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlantListTest {
	@Test
	public void firstStartListsEveryPlantSortedByName() {
		AplantActivity a = App.launch();
		assertEquals(Arrays.asList("African violet", "Devil's ivy", "Monstera", "Peace lily",
				"Snake plant", "Weeping fig"), App.rows(a, "name"));
		assertEquals(a.getString(R.string.sel_all), App.caption(a));
		ListView list = (ListView) a.findViewById(R.id.list);
		// getView(0) builds the first row straight from the adapter, so its views can be checked
		// without layout or scrolling.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("African violet", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Saintpaulia ionantha", ((TextView) row.findViewById(R.id.lname)).getText().toString());
		assertEquals(R.drawable.pimg014,
				shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
	}
}
