/*
 * Serves the plant table through a ContentProvider backed by one writable SQLiteDatabase, opened
 * in onCreate through PlantDbHelper. query, insert, update and delete all act on that table with
 * the caller's own selection and arguments; the URI passed in does not pick rows. After each
 * write, observers of a URI are notified, and query registers returned cursors on the query URI so
 * they can refresh. insert returns CONTENT_URI with the new row id appended.
 */
package com.ry.aplantfree;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class PlantProvider extends ContentProvider {      
    
	/**
	 * The same file name that PlantDbHelper passes to SQLiteOpenHelper.
	 */
	public final static String DB_PLANTSS 		= "plants.db";
    public final static Uri CONTENT_URI = Uri.parse(     
            "content://com.ry.aplantfree/plant");
	
    public final static int URI_CODE = 1;
    public final static int URI_CODE_ID = 2;
    private final static UriMatcher mUriMatcher;
    private static HashMap<String, String> mPlantMap;    
    
    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
 
        mUriMatcher.addURI("com.ry.aplantfree.plantprovider", "plant", URI_CODE);
        mUriMatcher.addURI("com.ry.aplantfree.plantprovider", "plant/#", URI_CODE_ID);

        mPlantMap = new HashMap<String, String>();

        mPlantMap.put(PlantDbHelper._ID, PlantDbHelper._ID);
        mPlantMap.put(PlantDbHelper.NAME, PlantDbHelper.NAME);
        mPlantMap.put(PlantDbHelper.LNAME, PlantDbHelper.LNAME);
        mPlantMap.put(PlantDbHelper.IMG, PlantDbHelper.IMG);
        mPlantMap.put(PlantDbHelper.SELECTED, PlantDbHelper.SELECTED);
    }
    
    private SQLiteDatabase db;
	
	public String getDbName() {
		Log.d("PlantProvider","getDbName---------------------------------------");
		return DB_PLANTSS;
	}

	@Override
	public boolean onCreate() {
		Log.d("PlantProvider","onCreate---------------------------------------");
		PlantDbHelper dbHelper = new PlantDbHelper(getContext());
		// On first run this opens the database, which calls PlantDbHelper.onCreate and parses the
		// whole XML resource before the provider is ready.
		db = dbHelper.getWritableDatabase();
		
		if(db == null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
		Log.d("PlantProvider","query---------------------------------------");
		//selection. Selection clause; missing param => return all rows.
		//selectionArgs. missing param => null
		if (selection != null)
			Log.d("PlantProvider","[WHERE] " + selection);
		else Log.d("PlantProvider","selection is NULL");
		
		String orderBy;
		// деффолное поведение - по имени
		if(TextUtils.isEmpty(sort)) orderBy = PlantDbHelper.NAME;
		else orderBy = sort;
		// A null projection returns all columns and a null selection returns all rows.
		Cursor c = db.query(PlantDbHelper.TABLE_NAME, projection, selection, selectionArgs, null, null, orderBy);
		// Ties the cursor to url, so a notifyChange on that URI from a write tells the cursor's
		// observers the data changed.
		c.setNotificationUri(getContext().getContentResolver(), url);
			
		return c;
	}
	
	@Override
	public Uri insert(Uri url, ContentValues inValues) {
		Log.d("PlantProvider","insert---------------------------------------");
		// Works on a copy of the caller's values.
		ContentValues values = new ContentValues(inValues);
		long rowId = db.insert(PlantDbHelper.TABLE_NAME, PlantDbHelper.NAME, values);
		// SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1, so any
		// value of 0 or less is treated as a failed insert.
		if(rowId <= 0) {
			throw new SQLException("Failed to insert row into " + url);			
		}
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}
	
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		Log.d("PlantProvider","delete---------------------------------------");
		// A null where deletes every row; the number of rows removed is returned.
		int retVal = db.delete(PlantDbHelper.TABLE_NAME, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return retVal;
	}
	
	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		Log.d("PlantProvider","update---------------------------------------");
		// As with delete, a null where updates every row, and the count of changed rows is
		// returned.
		int retVal = db.update(PlantDbHelper.TABLE_NAME, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return retVal;
	}
	
	@Override
	public String getType(Uri url) {
		Log.d("PlantProvider","getType---------------------------------------");
		return null;
	}
}
