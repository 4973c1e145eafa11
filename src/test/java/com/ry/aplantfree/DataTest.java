package com.ry.aplantfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private static List<String> names(ContentResolver r, String where) {
		Cursor c = r.query(PlantProvider.CONTENT_URI, new String[] { "name" }, where, null, null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	@Test
	public void startInAnotherLanguageOffersTheRebuild() {
		App.launch();
		RuntimeEnvironment.setQualifiers("ru");
		AplantActivity a = App.launch();
		assertEquals(a.getString(R.string.t_need_update), ShadowToast.getTextOfLatestToast());
		assertTrue(App.openMenu(a).findItem(R.id.list_remakedb).isVisible());
		App.choose(a, R.id.list_remakedb);
		assertEquals(Arrays.asList("Монстера", "Сансевиерия", "Сенполия", "Спатифиллум",
				"Сциндапсус золотистый", "Фикус Бенджамина"), names(a.getContentResolver(), null));
		assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(a).getString("lang", null));
		assertFalse(App.openMenu(a).findItem(R.id.list_remakedb).isVisible());
	}

	@Test
	public void providerInsertsQueriesUpdatesAndDeletes() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "Aloe");
		Uri uri = r.insert(PlantProvider.CONTENT_URI, v);
		long id = ContentUris.parseId(uri);
		assertEquals(PlantProvider.CONTENT_URI + "/" + id, uri.toString());
		assertEquals(Arrays.asList("African violet", "Aloe", "Devil's ivy", "Monstera", "Peace lily",
				"Snake plant", "Weeping fig"), names(r, null));

		v.put("name", "Aloe vera");
		assertEquals(1, r.update(PlantProvider.CONTENT_URI, v, "_id=" + id, null));
		assertEquals(Arrays.asList("Aloe vera"), names(r, "_id=" + id));
		assertEquals(1, r.delete(PlantProvider.CONTENT_URI, "_id=" + id, null));
		assertEquals(0, names(r, "_id=" + id).size());

		v.put("colour", "green");
		assertThrows(SQLException.class, () -> r.insert(PlantProvider.CONTENT_URI, v));
	}
}
