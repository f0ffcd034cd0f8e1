/*
 * Keeps a small SQLite history of recordings, one row per saved file holding its path and the fps,
 * quality, resolution and length text stored for it. A single shared instance opens the database
 * once through the inner helper and keeps that writable handle for its whole life. The inserts,
 * the lookup and the delete all go through this handle and match rows by file path. Each public
 * method catches its own exceptions, so callers get -1, null or false instead of a thrown error.
 */
package us.pelvalix.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.idragonit.utils.Utils;

import us.pelvalix.recorder.model.MediaInfo;

public class RecorderDatabase {
	private final String DB_NAME = "recorder_history";
	private final int DB_VERSION = 1;
	
	private static final String TAG = "RecorderDatabase";
	
	private static RecorderDatabase instance;
	private SQLiteDatabase mDb;
	
	private final long TIME_LIMIT = 7 * 1000;
	
	private final String PREFIX = "sr_";
	private final String TABLE = PREFIX + "history";
	
	/** Database fields */
	private final String FIELD_ID = "history_id";
	private final String FIELD_PATH = "file_path";
	private final String FIELD_FPS = "h_fps";
	private final String FIELD_QUALITY = "h_quality";
	private final String FIELD_RESOLUTION = "h_resolution";
	private final String FIELD_LENGTH = "h_length";
	
	/**
	 * Builds the single instance lazily on the first call. Passing the application context means
	 * the helper refers to the application, not to the calling activity.
	 */
	public static RecorderDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new RecorderDatabase(
					context.getApplicationContext());
		}
		return instance;
	}
	
	private RecorderDatabase(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		
		// Opening here, through the overriding method in the helper below, makes its fallbacks
		// apply before any insert or query runs.
		mDb = dbHelper.getWritableDatabase();
		
	}
	
	/** Inserting a local file */
	public int insert(String path, String fps, String quality, String resolution, String length) {
		// Stays -1 if anything throws. SQLiteDatabase.insert also returns -1 on failure, and a new
		// row id is narrowed to int.
		int id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_PATH, path);
			values.put(FIELD_FPS, fps);
			values.put(FIELD_LENGTH, length);
			values.put(FIELD_QUALITY, quality);
			values.put(FIELD_RESOLUTION, resolution);
			id = (int) mDb.insert(TABLE, "NULL", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	/** Inserting a local file */
	public int insert(MediaInfo data) {
		// Same as the string version, with the values read from the MediaInfo getters. The result
		// is -1 when an insert fails or throws.
		int id = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(FIELD_PATH, data.getPath());
			values.put(FIELD_FPS, data.getFps());
			values.put(FIELD_LENGTH, data.getLength());
			values.put(FIELD_QUALITY, data.getQuality());
			values.put(FIELD_RESOLUTION, data.getResolution());
			id = (int) mDb.insert(TABLE, "NULL", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	/** Get the stored media info for a given path, or null if there is none */
	public MediaInfo get(String path) {
		MediaInfo info = new MediaInfo();
				
		try{
			String selection = FIELD_PATH + "=?";
			String[] selectionArgs = new String[] { path};
			// The column order fixes the indices read below: 0 path, 1 fps, 2 resolution, 3
			// quality, 4 length.
			Cursor cursor = mDb.query(TABLE, new String[] {FIELD_PATH, FIELD_FPS, FIELD_RESOLUTION, FIELD_QUALITY, FIELD_LENGTH},
					selection, selectionArgs, null, null, null, null);
			
			cursor.moveToFirst();
			
			// The break makes the body run at most once, so when several rows share the path only
			// the first returned is used. With no rows, isAfterLast is already true and nothing is
			// copied.
			while (!cursor.isAfterLast()) {
				info.setPath(Utils.checkNull(cursor.getString(0)));
				info.setFps(Utils.checkNull(cursor.getString(1)));
				info.setResolution(Utils.checkNull(cursor.getString(2)));
				info.setQuality(Utils.checkNull(cursor.getString(3)));
				info.setLength(Utils.checkNull(cursor.getString(4)));
				break;
	        }
			
			cursor.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Whatever fields the lookup left behind, a null or empty path turns the result into null.
		if (info.getPath() == null || info.getPath().length() <= 0){
			info = null;
		}
		
		return info;
	}
	
	/** Delete a history by path */
	public boolean delete(String path){
		boolean returnValue = false;
		try {
			String selection = FIELD_PATH + "=?";
			String[] selectionArgs = new String[] { path };
			// Removes every row with this path. The count only reaches the check when the call
			// completes, and a row count is at least 0, so the result is true even when nothing
			// matched and false only when the call throws.
			int count = mDb.delete(TABLE, selection, selectionArgs);
			if (count >= 0) {
				returnValue = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/** Sub-class for updating the SQLite database */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context){
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				/** Create table for storing the recording history */
				String CREATE_TABLE_HISTORY = "  CREATE TABLE " + TABLE + " ( " + 
						FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
						FIELD_PATH + " TEXT, " + 
						FIELD_FPS + " TEXT, " + 
						FIELD_LENGTH + " TEXT, " + 
						FIELD_QUALITY + " TEXT, " + 
						FIELD_RESOLUTION + " TEXT " + 
						" ); ";
				// Creates history_id as an auto-incremented primary key and every other column as
				// TEXT.
				db.execSQL(CREATE_TABLE_HISTORY);
			} catch(Exception e){
				e.printStackTrace();	
			}
		}

		@Override
		public void onUpgrade(
				SQLiteDatabase db, 
				int oldVersion, 
				int newVersion) {
		}
		
		@Override
		public SQLiteDatabase getWritableDatabase() {
			SQLiteDatabase db;
			try {
			    db = super.getWritableDatabase();
			} catch (Exception e) {
			    try {
			    	db = SQLiteDatabase.openOrCreateDatabase(RecorderApplication.getAppContext().getDatabasePath(DB_NAME), null);
			    } catch (SQLiteException e1) {
			        Log.w(TAG, "SQLite database could not be created! Media library cannot be saved.");
			        db = SQLiteDatabase.create(null);
			    }

			    int version = db.getVersion();
			    if (version != DB_VERSION) {
			        db.beginTransaction();
			        try {
			            if (version == 0) {
			                onCreate(db);
			            }
			            else {
			                onUpgrade(db, version, DB_VERSION);
			            }
			            db.setVersion(DB_VERSION);
			            db.setTransactionSuccessful();
			        } finally {
			            db.endTransaction();
			        }
			    }
			}
			
			return db;
		}
		
	}
}
