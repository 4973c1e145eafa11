/*
 * Checks the plant data rather than a single screen. Starting under a new locale should offer a
 * database rebuild and perform it in that language. The database helper should store an empty
 * description for a plant element with no text. The content provider should support insert, query,
 * update and delete, and reject unknown columns.
 */
package com.ry.aplantfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDebug;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Xml;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private static List<String> names(ContentResolver r, String where) {
		// Returns the names of the rows matching a raw where clause, in the provider's default
		// order; the cursor is closed before returning.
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
		// The first launch under the default locale creates the database, so the relaunch in
		// Russian finds data built in another language.
		App.launch();
		RuntimeEnvironment.setQualifiers("ru");
		AplantActivity a = App.launch();
		assertEquals(a.getString(R.string.t_need_update), ShadowToast.getTextOfLatestToast());
		assertTrue(App.openMenu(a).findItem(R.id.list_remakedb).isVisible());
		App.choose(a, R.id.list_category);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Counts open database connections before the rebuild; the equal count afterwards shows
		// that the rebuild leaves no extra connection open.
		int connections = SQLiteDebug.getDatabaseInfo().dbStats.size();
		App.choose(a, R.id.list_remakedb);
		assertEquals(connections, SQLiteDebug.getDatabaseInfo().dbStats.size());
		assertEquals(Arrays.asList("Монстера", "Сансевиерия", "Сенполия", "Спатифиллум",
				"Сциндапсус золотистый", "Фикус Бенджамина"), App.rows(a, "name"));
		App.choose(a, R.id.list_category);
		assertEquals(Arrays.asList("Ароидные", "Геснериевые", "Спаржевые", "Тутовые"),
				App.column(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter(), "fam"));
		// The rebuild records the new language in the default preferences, and once it is recorded
		// the rebuild item is hidden again.
		assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(a).getString("lang", null));
		assertFalse(App.openMenu(a).findItem(R.id.list_remakedb).isVisible());
	}

	@Test
	public void aPlantWithoutTextLoadsAnEmptyDescription() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new StringReader(
				"<plants><plant Name=\"A\" img=\"img001\">Text</plant><plant Name=\"B\" img=\"img005\"/></plants>"));
		Resources base = app.getResources();
		// These Resources ignore the id in getXml and hand back the inline document. A pull parser
		// is not an XmlResourceParser, so a dynamic proxy adapts it. close is answered with null
		// because XmlPullParser has no close method, and invoking it on xml would throw.
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { XmlResourceParser.class },
						(p, m, args) -> m.getName().equals("close") ? null : m.invoke(xml, args));
			}
		};
		// The helper sees these Resources through the wrapped context, so creating the database
		// parses the two inline plants.
		Cursor c = new PlantDbHelper(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		}).getReadableDatabase().rawQuery("SELECT prim FROM plant WHERE name='B'", null);
		c.moveToFirst();
		// Plant B is a self-closing element, and its prim column is expected to be an empty
		// string, not null.
		assertEquals("", c.getString(0));
		c.close();
	}

	@Test
	public void providerInsertsQueriesUpdatesAndDeletes() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "Aloe");
		Uri uri = r.insert(PlantProvider.CONTENT_URI, v);
		long id = ContentUris.parseId(uri);
		// The returned uri is the content uri with the new row id appended.
		assertEquals(PlantProvider.CONTENT_URI + "/" + id, uri.toString());
		// names passes no sort order, yet the new row is expected in its alphabetical place among
		// the six seeded plants.
		assertEquals(Arrays.asList("African violet", "Aloe", "Devil's ivy", "Monstera", "Peace lily",
				"Snake plant", "Weeping fig"), names(r, null));

		v.put("name", "Aloe vera");
		assertEquals(1, r.update(PlantProvider.CONTENT_URI, v, "_id=" + id, null));
		assertEquals(Arrays.asList("Aloe vera"), names(r, "_id=" + id));
		assertEquals(1, r.delete(PlantProvider.CONTENT_URI, "_id=" + id, null));
		assertEquals(0, names(r, "_id=" + id).size());

		// v still holds the renamed name; adding a column that the table lacks makes the insert
		// fail with SQLException.
		v.put("colour", "green");
		assertThrows(SQLException.class, () -> r.insert(PlantProvider.CONTENT_URI, v));
	}
}
