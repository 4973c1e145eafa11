/*
 * Covers the list screen's options menu: the collection toggle and the show-all item, the search
 * dialog with its text, temperature and pH filters, and the family and region pickers. The helpers
 * select plants through the provider, fill and submit the search dialog, and open a picker to read
 * its items and tap one. Each helper idles the main looper so the list is refreshed before the
 * test reads it.
 */
package com.ry.aplantfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private static void select(AplantActivity a, String name) {
		ContentValues v = new ContentValues();
		v.put("selected", true);
		// Marks a plant as collected by name through the provider, without opening its detail
		// screen.
		a.getContentResolver().update(PlantProvider.CONTENT_URI, v, "name=?", new String[] { name });
	}

	private static EditText field(AlertDialog d, int id) {
		return (EditText) d.findViewById(id);
	}

	/** Fills the search dialog; a null range leaves its checkbox off. */
	private static AlertDialog search(AplantActivity a, String text, String[] temp, String[] ph) {
		// Each call reopens the dialog and sets both checkboxes every time, so ranges from a
		// previous search do not carry over.
		App.choose(a, R.id.list_search);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		field(d, R.id.searchText).setText(text);
		((CheckBox) d.findViewById(R.id.cbTemp)).setChecked(temp != null);
		((CheckBox) d.findViewById(R.id.cbPH)).setChecked(ph != null);
		if (temp != null) {
			field(d, R.id.tmin).setText(temp[0]);
			field(d, R.id.tmax).setText(temp[1]);
		}
		if (ph != null) {
			field(d, R.id.phmin).setText(ph[0]);
			field(d, R.id.phmax).setText(ph[1]);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		// The dialog is returned so that a caller can inspect it or press its buttons again after
		// reopening.
		return d;
	}

	/** Opens the family or region dialog, returns its items and picks the one named. */
	private static List<String> pick(AplantActivity a, int item, String column, String value) {
		App.choose(a, item);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = App.column(d.getListView().getAdapter(), column);
		// The item is clicked by its position in the adapter, which matches the order the dialog
		// shows.
		shadowOf(d).clickOnItem(items.indexOf(value));
		shadowOf(a.getMainLooper()).idle();
		return items;
	}

	@Test
	public void collectionTogglesAndShowAllClearsIt() {
		AplantActivity a = App.launch();
		select(a, "Monstera");
		// Show-all stays hidden until the collection is shown.
		assertFalse(App.openMenu(a).findItem(R.id.list_all).isVisible());
		App.choose(a, R.id.list_collect);
		assertEquals(Arrays.asList("Monstera"), App.rows(a, "name"));
		assertEquals(a.getString(R.string.sel_col), App.caption(a));
		Menu menu = App.openMenu(a);
		MenuItem collect = menu.findItem(R.id.list_collect);
		// While the collection is shown, the collect item becomes the way back: its title and icon
		// switch to the all-plants ones.
		assertEquals(a.getString(R.string.sel_all), collect.getTitle().toString());
		assertEquals(R.drawable.m_all, shadowOf(collect.getIcon()).getCreatedFromResId());
		assertTrue(menu.findItem(R.id.list_all).isVisible());
		App.choose(a, R.id.list_all);
		// Show-all returns all six plants and restores the collect item's title.
		assertEquals(6, App.rows(a, "name").size());
		assertEquals(a.getString(R.string.sel_all), App.caption(a));
		assertEquals(a.getString(R.string.sel_col),
				App.openMenu(a).findItem(R.id.list_collect).getTitle().toString());
	}

	@Test
	public void searchMatchesTextTemperatureAndPh() {
		AplantActivity a = App.launch();
		// An upper-case Latin name still finds Peace lily, so the text match ignores case and
		// covers the Latin name.
		search(a, "SPATHIPHYLLUM", null, null);
		assertEquals(Arrays.asList("Peace lily"), App.rows(a, "name"));
		// The apostrophe in the search text must not break the query.
		search(a, "devil's", null, null);
		assertEquals(Arrays.asList("Devil's ivy"), App.rows(a, "name"));
		// The plant's whole range must lie inside, whichever bound is typed first.
		search(a, "", new String[] { "28", "18" }, null);
		// Bounds 28 and 18 are treated as 18..28, and Peace lily's 18-27 fits inside.
		assertEquals(Arrays.asList("African violet", "Peace lily"), App.rows(a, "name"));
		// A non-numeric bound counts as 0: 0..26.
		search(a, "", new String[] { "abc", "26" }, null);
		assertEquals(Arrays.asList("African violet", "Weeping fig"), App.rows(a, "name"));
		// pH ranges only need to overlap.
		search(a, "", null, new String[] { "7.2", "9" });
		assertEquals(Arrays.asList("Snake plant"), App.rows(a, "name"));
		// Text and pH filters combine here; an empty lower pH bound still leaves Devil's ivy.
		AlertDialog d = search(a, "ivy", null, new String[] { "", "6.2" });
		assertEquals(Arrays.asList("Devil's ivy"), App.rows(a, "name"));

		App.choose(a, R.id.list_search);
		// d is the dialog of the previous search, so pressing its negative button after reopening
		// assumes the activity shows the same dialog instance again. Cancel clears the fields and
		// checkboxes and drops every filter, so all six plants return.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		assertEquals("", field(d, R.id.searchText).getText().toString());
		assertFalse(((CheckBox) d.findViewById(R.id.cbPH)).isChecked());
		assertEquals(6, App.rows(a, "name").size());
	}

	@Test
	public void familyAndRegionFiltersOverrideTheOthers() {
		AplantActivity a = App.launch();
		App.choose(a, R.id.list_collect);
		// Collection mode with nothing selected shows no rows, which makes the override below
		// visible.
		assertEquals(0, App.rows(a, "name").size());
		assertEquals(Arrays.asList("Arum family", "Asparagus family", "Gesneriad family", "Mulberry family"),
				pick(a, R.id.list_category, "fam", "Arum family"));
		assertEquals(Arrays.asList("Devil's ivy", "Monstera", "Peace lily"), App.rows(a, "name"));
		assertEquals("Arum family", App.caption(a));
		assertEquals(Arrays.asList("Africa", "Central America", "Polynesia", "South America", "Southeast Asia"),
				pick(a, R.id.list_region, "region", "Africa"));
		assertEquals(Arrays.asList("African violet", "Snake plant"), App.rows(a, "name"));
		assertEquals("Africa", App.caption(a));
	}
}
