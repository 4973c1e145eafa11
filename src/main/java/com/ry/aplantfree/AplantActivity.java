/*
 * Shows a list of plants from PlantProvider and narrows it by family, region, collection mark,
 * free text, temperature and pH, with every filter held in the activity's fields. Each change of a
 * filter ends in showAtMenu: getWhereString builds a WHERE clause, reQuery runs a managed query
 * and rebinds the list, and reFreshScreen sets the caption. Tapping a row starts Detail with the
 * row's position and _id. Family and region choices come from GROUP BY cursors on a database
 * opened lazily and closed in onDestroy. A stored "lang" preference, compared with the locale's
 * lang string, decides whether a toast and a menu item offer to rebuild the database.
 */
package com.ry.aplantfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class AplantActivity extends Activity {
	/**
	 * Columns asked of the provider; the row click handler reads _id, name and lname by index 0, 1
	 * and 2, so this order must stay.
	 */
	private static final String[] mContent = new String[] { "_id", "name",
			"lname", "imgp", "selected" };
	/**
	 * Set by getLangDB when the stored language differs from the locale's; drives the start-up
	 * toast and the visibility of the rebuild menu item.
	 */
	private boolean needUpdateDB = false;
	/**
	 * While show_fam or show_reg is true, getWhereString ignores this flag and all search filters,
	 * so only the family or region filter applies.
	 */
	private boolean show_collect = false;
	private boolean show_fam = false;
	private boolean show_reg = false;
	private String like_find = ""; // search
	private String like_fam = "";
	private String like_reg = "";
	/**
	 * Ranges set by the search dialog, which orders them so each min is never above its max.
	 */
	private boolean search_temp = false;
	private boolean search_ph = false;
	private int search_temp_min = 0;
	private int search_temp_max = 0;
	private float search_ph_min = 0;
	private float search_ph_max = 0;

	private ListAdapter mAdapter;
	private ListView lv1;

	private TextView tvCaption;
	private Cursor mCursor;
	private SQLiteDatabase catDB;
	private Cursor catCursor;
	private Cursor regCursor;

	static final int DIALOG_SEARCH_ID = 0;

	public static final String CURSOR_POSITION = "CursorPosition";
	public static final String SQL_ITEM_ID = "SQLItemID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list);
		lv1 = (ListView) findViewById(R.id.list);
		tvCaption = (TextView) findViewById(R.id.list_caption);

		showAtMenu();

		lv1.setTextFilterEnabled(true);
		lv1.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Log.d("Application",
						"--------- > position < --------------- " + position);
				// The position maps to a row of mCursor because reQuery builds the list's adapter
				// on that same cursor.
				mCursor.moveToPosition(position);
				int item_id = mCursor.getInt(0);
				String textName = mCursor.getString(1);
				String textLName = mCursor.getString(2);
				Log.d("Application", textName + " " + textLName);
				Log.d("Application", mCursor.getColumnNames().toString());
				Intent intent = new Intent();
				intent.setClass(AplantActivity.this, Detail.class);
				intent.putExtra(CURSOR_POSITION, position);
				intent.putExtra(SQL_ITEM_ID, item_id);
				Log.d("Application", "--------- > Start < --------------- ");
				startActivity(intent);
			}
		});
		Log.d("Application", "Application started");
		getLangDB();
		if (needUpdateDB)	Toast.makeText(getApplicationContext(),
				R.string.t_need_update, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the stored language against the locale's lang string and sets needUpdateDB.
	 */
	private void getLangDB() {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		String langLocale;
		String langDB;
		settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// On first run the key is created with the same fallback getString uses below, so
		// needUpdateDB is true unless R.string.lang holds that very value.
		if (settings.contains("lang") == false) {
			editor = settings.edit();
			editor.putString("lang", "***");
			editor.commit();
		}
		langLocale = getResources().getString(R.string.lang);
		langDB = settings.getString("lang", "***");
		needUpdateDB = ! langDB.equals(langLocale);
	}

	/**
	 * Builds the selection for reQuery from the filter fields, returning an empty string when none
	 * applies. Quotes in user text are doubled so they stay inside the SQL literal. Example:
	 * show_collect true and like_find "rose" give "selected=1 AND (searchstring like '%rose%')".
	 */
	public String getWhereString() {
		String ret = "";
		boolean categoryState = (show_fam || show_reg);
		if (show_fam && like_fam.length() > 0) {
			ret = addToWhere(ret, "(fam='" + like_fam.replace("'", "''") + "')");
		}
		if (show_reg && like_reg.length() > 0) {
			ret = addToWhere(ret, "(region='" + like_reg.replace("'", "''") + "')");
		}
		if (categoryState == false) {
			if (show_collect) {
				ret = addToWhere(ret, "selected=1");
			}
			if (like_find.length() > 0) {
				ret = addToWhere(ret, "(searchstring like '%"
						+ like_find.replace("'", "''") + "%')");
			}
			if (search_temp) {
				// Keeps plants whose tmin..tmax range lies inside the requested range: for 10..25,
				// a plant with tmin 12 and tmax 22 passes, one with tmax 28 does not.
				ret = addToWhere(ret, "(" + search_temp_min + "<=tmin) AND ("
						+ search_temp_max + ">=tmax)");
			}
			if (search_ph) {
				// Keeps plants whose pH range overlaps the requested one: for 6.0..7.0, a plant
				// with phmin 6.5 and phmax 8.0 passes because 6.0<=8.0 and 7.0>=6.5.
				ret = addToWhere(ret, "(" + search_ph_min + "<=phmax) AND ("
						+ search_ph_max + ">=phmin)");
			}
		}
		return ret;
	}

	/**
	 * Appends addS to s, joined by " AND " unless s is still the initial value from
	 * getWhereString; "a" and "b" give "a AND b".
	 */
	public String addToWhere(String s, String addS) {
		if (s != "") {
			s += " AND " + addS;
		} else {
			s += addS;
		}
		return s;
	}

	/**
	 * Replaces mCursor and the adapter on each call; the row click handler reads whichever cursor
	 * is current.
	 */
	public void reQuery() {
		String where_string = getWhereString();
		// get data from database
		mCursor = managedQuery(PlantProvider.CONTENT_URI, mContent,
				where_string, null, null);
		mAdapter = new SimpleCursorAdapter(this, R.layout.list_item, mCursor,
				new String[] { "name", "lname", "imgp" }, new int[] {
						R.id.name, R.id.lname, R.id.img });
		lv1.setAdapter(mAdapter);
	}

	/**
	 * Caption shows the chosen family or region name, otherwise the collection or all-plants
	 * label.
	 */
	public void reFreshScreen() {
		boolean showByDialog = (show_fam || show_reg);
		if (show_fam) {
			tvCaption.setText(like_fam);
		}
		if (show_reg) {
			tvCaption.setText(like_reg);
		}

		if (showByDialog == false) {
			if (show_collect) {
				tvCaption.setText(R.string.sel_col);
			} else {
				tvCaption.setText(R.string.sel_all);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInf = getMenuInflater();
		menuInf.inflate(R.menu.list_menu, menu);
		return true;
	}

	/**
	 * Runs each time the menu opens, so titles and visibility always follow the current flags. The
	 * "all" item appears only when a family, region or collection filter is set; search text alone
	 * does not show it.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		MenuItem mi_col = menu.findItem(R.id.list_collect);
		if (show_collect) {
			mi_col.setTitle(R.string.sel_all);
			mi_col.setIcon(R.drawable.m_all);
		} else {
			mi_col.setTitle(R.string.sel_col);
			mi_col.setIcon(R.drawable.m_coll);
		}

		MenuItem mi_all = menu.findItem(R.id.list_all);
		mi_all.setVisible(show_reg || show_fam || show_collect);
		
		MenuItem mi_langDB = menu.findItem(R.id.list_remakedb);
		mi_langDB.setVisible(needUpdateDB);
		
		return true; // preparing has finished
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Family and region are cleared so that getWhereString applies the search filters the
		// dialog sets.
		case R.id.list_search:
			Log.d("Menu", "--------------------- > list_search");
			show_fam = false;
			show_reg = false;
			doSearch();
			break;
		case R.id.list_collect:
			Log.d("Menu", "--------------------- > list_collect");
			// Toggling the collection leaves any search text and ranges in place, since
			// resetSearchStrings is not called.
			show_collect = !show_collect;
			show_fam = false;
			show_reg = false;
			showAtMenu();
			break;

		case R.id.list_all:
			Log.d("Menu", "--------------------- > list_all");
			show_fam = false;
			show_reg = false;
			show_collect = false;
			resetSearchStrings();
			showAtMenu();
			break;

		case R.id.list_category:
			Log.d("Menu", "--------------------- > list_category");
			showCateoryDialog();
			break;

		case R.id.list_region:
			Log.d("Menu", "--------------------- > list_region");
			showRegionDialog();
			break;

		case R.id.list_settings:
			Log.d("Menu", "--------------------- > list_settings");
			break;

		case R.id.list_remakedb:
			Log.d("Menu", "--------------------- > list_remakedb");
			chLanginDB();
			break;
			
		default:
			Log.d("Menu", "--------------------- > default");
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Rebuilds the database by calling PlantDbHelper.onUpgrade with versions 1 and 1 on a writable
	 * database from a second helper instance, then closes it. getLangDB afterwards recomputes
	 * needUpdateDB from the stored preference.
	 */
	private void chLanginDB() {
		Toast.makeText(getApplicationContext(),
				R.string.d_wait_update, Toast.LENGTH_LONG).show();
        SQLiteDatabase dbUp = new PlantDbHelper(getApplicationContext()).getWritableDatabase();
		PlantDbHelper upPDBH = new PlantDbHelper(getApplicationContext());
		upPDBH.onUpgrade(dbUp, 1, 1);
		dbUp.close();
		// The list and the cached family and region lists are read again, so they show the new
		// data.
		showAtMenu();
		if (catCursor != null) {
			catCursor.requery();
		}
		if (regCursor != null) {
			regCursor.requery();
		}
		getLangDB();		
	}

	/**
	 * Query first, then caption, so the screen matches the new filter.
	 */
	private void showAtMenu() {
		reQuery();
		reFreshScreen();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.d("Dialog", "--------------------- > onCreateDialog");
		View dialogView;
		final AlertDialog searchDialog;
		AlertDialog.Builder searchDialogBuilder;
		switch (id) {
		case DIALOG_SEARCH_ID: // Search Dialog

			dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_search,
					null);
			searchDialogBuilder = new AlertDialog.Builder(this);
			searchDialogBuilder.setTitle(R.string.m_l_search);
			searchDialogBuilder.setView(dialogView);
			searchDialog = searchDialogBuilder.create();
			String btn1text = getString(R.string.m_l_search);
			searchDialog.setButton(btn1text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog searchDialog = (AlertDialog) dialog;
							EditText et = (EditText) searchDialog
									.findViewById(R.id.searchText);
							CheckBox cbt = (CheckBox) searchDialog
									.findViewById(R.id.cbTemp);
							EditText etMin = (EditText) searchDialog
									.findViewById(R.id.tmin);
							EditText etMax = (EditText) searchDialog
									.findViewById(R.id.tmax);
							CheckBox cbph = (CheckBox) searchDialog
									.findViewById(R.id.cbPH);
							EditText etphmin = (EditText) searchDialog
									.findViewById(R.id.phmin);
							EditText etphmax = (EditText) searchDialog
									.findViewById(R.id.phmax);
							// Lowercased before it is placed in the LIKE pattern.
							like_find = et.getText().toString().toLowerCase();
							search_temp = cbt.isChecked();
							search_ph = cbph.isChecked();
							int tmi = 0;
							int tmx = 0;
							float phmi = 0;
							float phmx = 0;
							// An empty or unparsable field leaves the value at 0.
							try {
								tmi = Integer
										.parseInt(etMin.getText().toString());
							} catch (NumberFormatException e) {
							}
							try {
								tmx = Integer
										.parseInt(etMax.getText().toString());
							} catch (NumberFormatException e) {
							}
							try {
								phmi = Float.valueOf(etphmin.getText()
										.toString());
							} catch (NumberFormatException e) {
							}
							try {
								phmx = Float.valueOf(etphmax.getText()
										.toString());
							} catch (NumberFormatException e) {
							}

							// Entries may come in either order: typing 30 and 5 yields the range
							// 5..30.
							search_temp_min = Math.min(tmi, tmx);
							search_temp_max = Math.max(tmi, tmx);
							search_ph_min = Math.min(phmi, phmx);
							search_ph_max = Math.max(phmi, phmx);

							reQuery();
							reFreshScreen();
						}
					});
			String btn2text = getString(R.string.reset);
			searchDialog.setButton2(btn2text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AlertDialog searchDialog = (AlertDialog) dialog;
							EditText et = (EditText) searchDialog
									.findViewById(R.id.searchText);
							CheckBox cbt = (CheckBox) searchDialog
									.findViewById(R.id.cbTemp);
							EditText etMin = (EditText) searchDialog
									.findViewById(R.id.tmin);
							EditText etMax = (EditText) searchDialog
									.findViewById(R.id.tmax);
							CheckBox cbph = (CheckBox) searchDialog
									.findViewById(R.id.cbPH);
							EditText etphmin = (EditText) searchDialog
									.findViewById(R.id.phmin);
							EditText etphmax = (EditText) searchDialog
									.findViewById(R.id.phmax);

							// Fields are reset so the reused dialog shows defaults when opened
							// again.
							et.setText("");
							etMin.setText("0");
							etMax.setText("0");
							etphmin.setText("0");
							etphmax.setText("0");

							cbt.setChecked(false);
							cbph.setChecked(false);

							// Only the search filters are cleared; the family, region and
							// collection flags keep their values.
							resetSearchStrings();
							reQuery();
							reFreshScreen();
						}
					});

			dialog = searchDialog;

			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	public void resetSearchStrings() {
		like_find = "";
		search_temp = false;
		search_ph = false;
		search_temp_min = 0;
		search_temp_max = 0;
		search_ph_min = 0;
		search_ph_max = 0;
	}

	public void doSearch() {
		showDialog(DIALOG_SEARCH_ID);
	}

	/**
	 * The region cursor is cached and reused on later calls. The constant 0 aliased as _id
	 * supplies the _id column the dialog's cursor list needs, and the tapped index is used as the
	 * cursor position in showTextReg.
	 */
	public void showRegionDialog() {
		if (catDB == null) {
			catDB = (new PlantDbHelper(getApplicationContext()))
					.getWritableDatabase();
		}
		if (regCursor == null) {
			regCursor = catDB.rawQuery(
					"SELECT 0 _id, region FROM plant GROUP BY region", null);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.m_l_region);
		builder.setCursor(regCursor, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				showTextReg(item);
			}
		}, "region");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same as showRegionDialog but over families, with its own cached cursor and showText as the
	 * handler.
	 */
	public void showCateoryDialog() {
		if (catDB == null) {
			catDB = (new PlantDbHelper(getApplicationContext()))
					.getWritableDatabase();
		}
		if (catCursor == null) {
			catCursor = catDB.rawQuery(
					"SELECT 0 _id, fam FROM plant GROUP BY fam", null);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.m_l_category);
		builder.setCursor(catCursor, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				showText(item);
			}
		}, "fam");
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Selects family i and clears the region filter; an index the cursor cannot reach changes
	 * nothing.
	 */
	private void showText(int i) {
		if (catCursor.moveToPosition(i)) {
			like_fam = catCursor.getString(1);
			show_fam = true;
			show_reg = false;
			showAtMenu();
		}
	}

	/**
	 * Selects region i and clears the family filter; an index the cursor cannot reach changes
	 * nothing.
	 */
	private void showTextReg(int i) {
		if (regCursor.moveToPosition(i)) {
			like_reg = regCursor.getString(1);
			show_fam = false;
			show_reg = true;
			showAtMenu();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (catCursor != null) {
			catCursor.close();
		}
		if (regCursor != null) {
			regCursor.close();
		}
		if (catDB != null) {
			catDB.close();
		}
	}
}
