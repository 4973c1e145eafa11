/*
 * Exercises the detail screen reached by tapping the Peace lily row. It checks every field the
 * screen shows, the collection checkbox that writes straight to the provider, and the full-screen
 * picture that one tap opens and a second tap closes. Each test starts from a fresh launch through
 * openPeaceLily.
 */
package com.ry.aplantfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/** Taps the Peace lily row of the list and opens the Detail screen that the tap starts. */
	private static Activity openPeaceLily() {
		AplantActivity list = App.launch();
		ListView lv = (ListView) list.findViewById(R.id.list);
		// The row is found by name, not by position, so the tap follows whatever order the list
		// uses; the item id passed along is the list's id for that row.
		int row = App.rows(list, "name").indexOf("Peace lily");
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getItemIdAtPosition(row));
		return App.next(list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a plant's stored selected flag straight from the provider, independent of what the
	 * screen shows.
	 */
	private static int selected(Activity a, int id) {
		Cursor c = a.getContentResolver().query(PlantProvider.CONTENT_URI, new String[] { "selected" },
				"_id=" + id, null, null);
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void rowTapShowsEveryFieldOfThatPlant() {
		Activity d = openPeaceLily();
		assertEquals("Peace lily", text(d, R.id.name));
		assertEquals("Spathiphyllum wallisii", text(d, R.id.lname));
		assertEquals(R.drawable.img005,
				shadowOf(((ImageView) d.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		// The expected strings fix the detail formatting: each temperature bound carries a degree
		// sign and the range ends in C, while the pH bounds are joined by a hyphen.
		assertEquals("18\u00B0-27\u00B0C", text(d, R.id.d_temp));
		assertEquals("5.8-6.5 pH", text(d, R.id.d_ph));
		assertTrue(text(d, R.id.d_text).startsWith("A shade-tolerant plant"));
		assertEquals("Arum family", text(d, R.id.d_fam));
		assertEquals("Araceae", text(d, R.id.d_lfam));
		assertEquals("South America", text(d, R.id.d_reg));
		assertEquals("60cm", text(d, R.id.d_h));
		assertEquals("60cm", text(d, R.id.d_w));
		assertEquals("shade-bright diffused light", text(d, R.id.d_sun));
		assertEquals("humid air-high humidity", text(d, R.id.d_jest));
		assertEquals("moderate growth", text(d, R.id.d_grow));
		assertEquals("easy", text(d, R.id.d_diff));
	}

	@Test
	public void checkboxSavesTheCollectionMark() {
		Activity d = openPeaceLily();
		// The detail intent carries the plant's row id under SQL_ITEM_ID; the -1 default would
		// mean it is missing.
		int id = d.getIntent().getIntExtra(AplantActivity.SQL_ITEM_ID, -1);
		CheckBox box = (CheckBox) d.findViewById(R.id.selected);
		assertFalse(box.isChecked());
		// A single click writes 1 at once, without leaving the screen.
		box.performClick();
		assertEquals(1, selected(d, id));
		// Reopening the same intent builds a new activity, and its checkbox state is read back
		// from the database.
		CheckBox again = (CheckBox) App.open(d.getIntent()).findViewById(R.id.selected);
		assertTrue(again.isChecked());
		again.performClick();
		assertEquals(0, selected(d, id));
	}

	@Test
	public void pictureTapShowsItFullScreenAndATapCloses() {
		Activity d = openPeaceLily();
		d.findViewById(R.id.img).performClick();
		Activity big = App.next(d);
		ImageView image = (ImageView) big.findViewById(R.id.bigimage);
		assertEquals(R.drawable.img005, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		// A tap on the full-screen image finishes its activity.
		assertTrue(big.isFinishing());
	}
}
