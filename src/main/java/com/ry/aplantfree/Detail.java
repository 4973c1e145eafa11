/*
 * Shows one plant's full record, found by the _id passed in SQL_ITEM_ID, and lets the user toggle
 * its collection mark. onCreate queries the provider for that single row, binds the views, and
 * showDetail fills them from fixed column indexes. Numeric code columns become text through string
 * resources named by a prefix plus the number. showBigImage hands the image resource id on to
 * bigimage.
 */
package com.ry.aplantfree;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class Detail extends Activity {
	/**
	 * showDetail reads these by index 0 to 20, so the order must match.
	 */
	private static final String[] mContent = new String[] { "_id", "name",
			"lname", "img", "selected", "tmin", "tmax", "phmin", "phmax",
			"prim", "fam", "region", "heg", "wig", "sunmin", "sunmax", "grow",
			"diff", "jestmin", "jestmax", "lfam" };
	TextView tvName;
	TextView tvLName;
	CheckBox cbSelected;
	ImageView ivImage;
	TextView tvTemp;
	TextView tvPH;
	TextView tvText;
	TextView tvFam;
	TextView tvReg;
	TextView tvHeg;
	TextView tvWig;
	TextView tvSun;
	TextView tvGrow;
	TextView tvDiff;
	TextView tvJest;
	TextView tvLFam;

	String cm;
	private int id;
	private int imgIntKod;
	private Cursor mCursor;

	public static final String IMG_INT_KOD = "ImgIntKod";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Detail", "Show Detail");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);
		// Only the _id extra is used here; CURSOR_POSITION is not read.
		id = getIntent().getExtras()
				.getInt(AplantActivity.SQL_ITEM_ID);
		cm = getString(R.string.cm);

		String sel_item = "_ID=" + this.id;
		mCursor = managedQuery(PlantProvider.CONTENT_URI, mContent, sel_item,
				null, null);

		// Expects the query to return the row; showDetail reads from this first position.
		mCursor.moveToFirst();

		tvName = (TextView) findViewById(R.id.name);
		tvLName = (TextView) findViewById(R.id.lname);
		cbSelected = (CheckBox) findViewById(R.id.selected);
		ivImage = (ImageView) findViewById(R.id.img);
		tvTemp = (TextView) findViewById(R.id.d_temp);
		tvPH = (TextView) findViewById(R.id.d_ph);
		tvText = (TextView) findViewById(R.id.d_text);
		tvFam = (TextView) findViewById(R.id.d_fam);
		tvReg = (TextView) findViewById(R.id.d_reg);
		tvHeg = (TextView) findViewById(R.id.d_h);
		tvWig = (TextView) findViewById(R.id.d_w);
		tvSun = (TextView) findViewById(R.id.d_sun);
		tvGrow = (TextView) findViewById(R.id.d_grow);
		tvDiff = (TextView) findViewById(R.id.d_diff);
		tvJest = (TextView) findViewById(R.id.d_jest);
		tvLFam = (TextView) findViewById(R.id.d_lfam);

		cbSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save the selection state to the plant database.
				ContentValues values = new ContentValues(1);
				// Writes the checkbox state for this plant's _id; the requery refreshes mCursor,
				// while the checkbox itself already shows the new state.
				values.put("selected", cbSelected.isChecked());
				getContentResolver()
						.update(PlantProvider.CONTENT_URI, values, "_ID=" + id,
								null);
				mCursor.requery();
			}
		});

		showDetail();
	}

	public void showDetail() {
		String name = mCursor.getString(1);
		String lname = mCursor.getString(2);

		// The img column holds a drawable resource id, used directly by setImageResource and
		// passed to bigimage.
		imgIntKod = mCursor.getInt(3);

		int selected = mCursor.getInt(4);

		tvName.setText(name);
		tvLName.setText(lname);
		ivImage.setImageResource(imgIntKod);
		cbSelected.setChecked(selected != 0);
		// Temperatures 10 and 25 give "10°-25°C".
		String s_temp = mCursor.getInt(5) + "\u00B0-" + mCursor.getInt(6)
				+ "\u00B0C";
		tvTemp.setText(s_temp);
		// Values 6.0 and 7.5 give "6.0-7.5 pH"; String.format uses the default locale, so the
		// decimal separator may differ.
		String re = String.format("%.1f", mCursor.getFloat(7)) + "-"
				+ String.format("%.1f pH", mCursor.getFloat(8));
		tvPH.setText(re);
		String text = mCursor.getString(9);
		tvText.setText(text);
		String txFam = mCursor.getString(10);
		tvFam.setText(txFam);
		String txReg = mCursor.getString(11);
		tvReg.setText(txReg);
		String txHeg = mCursor.getString(12) + cm;
		tvHeg.setText(txHeg);
		String txWig = mCursor.getString(13) + cm;
		tvWig.setText(txWig);

		// Each end of the sun range is looked up separately, e.g. "sun1" and "sun3", and joined
		// with a dash.
		String txSun = getStringRes("sun", mCursor.getInt(14)) + "-"
				+ getStringRes("sun", mCursor.getInt(15));
		tvSun.setText(txSun);
		String txGrow = getStringRes("grow", mCursor.getInt(16));
		tvGrow.setText(txGrow);
		String txDiff = getStringRes("diff", mCursor.getInt(17));
		tvDiff.setText(txDiff);
		String txJest = getStringRes("jest", mCursor.getInt(18)) + "-"
				+ getStringRes("jest", mCursor.getInt(19));
		tvJest.setText(txJest);
		String txLFam = mCursor.getString(20);
		tvLFam.setText(txLFam);

	}

	/**
	 * Looks up the string resource named suff followed by num, e.g. ("diff", 2) reads the string
	 * named diff2. getIdentifier returns 0 for a missing name, and getString then throws
	 * Resources.NotFoundException.
	 */
	public String getStringRes(String suff, int num) {
		String ret = suff + num;
		int strint = getApplicationContext().getResources().getIdentifier(ret,
				"string", "com.ry.aplantfree");
		return getString(strint);
	}

	/**
	 * Takes a View so it can serve as a click handler; passes the current plant's image resource
	 * id under IMG_INT_KOD.
	 */
	public void showBigImage(View v) {
		Log.d("Detail", "showBigImage");
		Intent intent = new Intent();
		intent.setClass(this, bigimage.class);
		intent.putExtra(IMG_INT_KOD, imgIntKod);
		Log.d("Detail", "Start bigimage");
		startActivity(intent);
	}
}
