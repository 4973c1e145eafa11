/*
 * Creates the SQLite database "plants.db" with one plant table and fills it from the XML resource
 * R.xml.data the first time the database is opened. onCreate reads the XML one event at a time:
 * each plant start tag sets the row's columns from its attributes, any text event sets the
 * comment, and the plant end tag inserts the row. It then saves the language string from resources
 * into the default shared preferences. onUpgrade drops the table and runs onCreate again, so every
 * row, including its selected flag, is rebuilt from the XML.
 */
package com.ry.aplantfree;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementing BaseColumns brings in _ID ("_id"), which matches the primary key column created in
 * onCreate, and the column constants here are also used by PlantProvider.
 */
public class PlantDbHelper extends SQLiteOpenHelper implements BaseColumns {
	
	public static final String TABLE_NAME 		= "plant";
	public static final String NAME 			= "name";			// [английское] наименование
	public static final String LNAME 			= "lname";			// [латинское] наименование
	public static final String SEARCHSTRING 	= "searchstring";	// строка для поиска
	public static final String IMG 				= "img";			// рисунок
	public static final String IMGP 			= "imgp";			// рисунок цветка
	public static final String PRIM 			= "prim";			// коментарий
	public static final String TMAX 			= "tmax";			// температура
	public static final String TMIN 			= "tmin";			// температура
	public static final String PHMIN 			= "phmin";			// ph минимальное
	public static final String PHMAX 			= "phmax";			// ph максимальное
	public static final String FAM 				= "fam";			// семейство
	public static final String LFAM 			= "lfam";
	public static final String REGION 			= "region";			// родина
	public static final String HEG 				= "heg";			// высота
	public static final String WIG 				= "wig";			// ширина
	public static final String SUNMIN 			= "sunmin";			// % света минимальное
	public static final String SUNMAX 			= "sunmax";			// % света максимальное
	public static final String JESTMIN 			= "jestmin";		// влажность минимальное
	public static final String JESTMAX 			= "jestmax";		// влажность максимальное
	public static final String GROW 			= "grow";			// скорость роста
	public static final String DIFF 			= "diff";			// сложность
	public static final String SELECTED 		= "selected";

	/**
	 * Kept because onCreate and setLang need resources, and they run later, when the database is
	 * first opened, not in the constructor.
	 */
	private Context gettedContext;
	
	public PlantDbHelper(Context context) {
		// Version 1; raising this number makes SQLiteOpenHelper call onUpgrade on existing
		// installs, which wipes and reloads the table.
		super(context, "plants.db", null, 1);
		gettedContext = context;
		Log.d("PlantDbHelper", "-----------------------   Context -------------------");		
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("PlantDbHelper", "Create TABLE plant");
		// SQLite accepts these type names as affinities: TINYINT UNSIGNED and BOOLEAN give numeric
		// or integer affinity, and DECIMAL(3,1) gives numeric, so numeric text stored in them is
		// converted.
		db.execSQL("CREATE TABLE "+ TABLE_NAME +" (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lname TEXT, searchstring TEXT, img INT, imgp INT, prim TEXT, tmax TINYINT UNSIGNED, tmin TINYINT UNSIGNED, phmin DECIMAL(3,1), phmax DECIMAL(3,1), fam TEXT, lfam TEXT, region TEXT, heg TEXT, wig TEXT, sunmin TINYINT, sunmax TINYINT, jestmin TINYINT, jestmax TINYINT, grow TINYINT, diff TINYINT, selected BOOLEAN)");
		
		// One ContentValues is reused for every plant; each start tag sets every column, prim to
		// empty until the element's text arrives.
		ContentValues values = new ContentValues();
		
		try {
			XmlResourceParser xrp = gettedContext.getResources().getXml(R.xml.data); 
		    // The current event is read with getEventType and handled, then xrp.next() at the
		    // bottom of the loop moves to the next one until END_DOCUMENT.
		    while (xrp.getEventType()!=XmlResourceParser.END_DOCUMENT) { 	    	
		    	if(xrp.getEventType()==XmlResourceParser.START_TAG){  
		    		if(xrp.getName().equals("plant")) {
		    			values.put(NAME, xrp.getAttributeValue(null, "Name"));
		    			values.put(PRIM, "");
		    			values.put(LNAME, xrp.getAttributeValue(null, "Lname"));
		    			// Attribute values go in as strings, and column affinity converts
		    			// well-formed numbers on insert; an attribute that is absent gives null,
		    			// so that column is stored as NULL.
		    			values.put(TMIN, xrp.getAttributeValue(null, "Tmin"));
		    			values.put(TMAX, xrp.getAttributeValue(null, "Tmax"));
		    			values.put(PHMIN, xrp.getAttributeValue(null, "PHMin"));
		    			values.put(PHMAX, xrp.getAttributeValue(null, "PHMax"));
		    			values.put(SELECTED, false);
		    			values.put(FAM, xrp.getAttributeValue(null, "Fam"));
		    			values.put(LFAM, xrp.getAttributeValue(null, "Lfam"));
		    			values.put(REGION, xrp.getAttributeValue(null, "Reg"));
		    			values.put(HEG, xrp.getAttributeValue(null, "Heg"));
		    			values.put(WIG, xrp.getAttributeValue(null, "Wig"));
		    			values.put(SUNMIN, xrp.getAttributeValue(null, "SunMin"));
		    			values.put(SUNMAX, xrp.getAttributeValue(null, "SunMax"));
		    			values.put(JESTMIN, xrp.getAttributeValue(null, "JestMin"));
		    			values.put(JESTMAX, xrp.getAttributeValue(null, "JestMax"));
		    			values.put(GROW, xrp.getAttributeValue(null, "Grow"));
		    			values.put(DIFF, xrp.getAttributeValue(null, "Diff"));
		    			// The search text is the name, a space and the Latin name, lowercased,
		    			// e.g. "Aloe" and "Aloe Vera" give "aloe aloe vera"; a missing attribute
		    			// appears as the text "null".
		    			values.put(SEARCHSTRING, (xrp.getAttributeValue(null, "Name")+" "+xrp.getAttributeValue(null, "Lname")).toLowerCase());
		    			String imgName = xrp.getAttributeValue(null, "img");
		    			// getIdentifier returns 0 when no drawable with that name exists in the
		    			// package, and the placeholder noimage is used instead.
		    			int imgint = gettedContext.getResources().getIdentifier(imgName, "drawable", "com.ry.aplantfree");
		    			if(imgint==0) imgint = R.drawable.noimage;
		    			// The flower picture uses the same name with a "p" prefix, e.g. "aloe"
		    			// becomes "paloe", with the same fallback.
		    			imgName = "p"+imgName;
		    			int imgpint = gettedContext.getResources().getIdentifier(imgName, "drawable", "com.ry.aplantfree");
		    			if(imgpint==0) imgpint = R.drawable.noimage;
		    			values.put(IMG, imgint);
		    			values.put(IMGP, imgpint);
		    		}	    			    			
	    		} else if(xrp.getEventType()==XmlResourceParser.END_TAG){  
	    			if(xrp.getName().equals("plant")) {
	    				// Inserting at the end tag, not the start tag, lets the text read between
	    				// the tags go in as prim; NAME is the null-column hack for an empty row.
	    				db.insert(TABLE_NAME, NAME, values);
	    			}	    			
	    		} else if (xrp.getEventType()==XmlResourceParser.TEXT) {
	    			// Each text event overwrites prim, so the last text seen before the plant end
	    			// tag is the one stored.
	    			values.put(PRIM, xrp.getText());
	    		}
		    	xrp.next(); 
		    }
		    xrp.close();
		} catch (XmlPullParserException xppe) {
			xppe.toString();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		// Runs even when parsing failed, because both exceptions are caught above.
		setLang();
	}
	
	/**
	 * R.string.lang resolves for the device's current locale; commit writes it synchronously under
	 * the key "lang".
	 */
	private void setLang() {
		//получаем текущий язык по умолчанию
		String lang = gettedContext.getResources().getString(R.string.lang);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(gettedContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lang", lang);
		editor.commit();		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("PlantDbHelper", "onUpgrade (DROP TABLE)");
		// Every row and every user selection is lost here; the data comes back from the XML and
		// the language preference is written again.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);		
	}
}
