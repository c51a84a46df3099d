package tw.obraro.acer.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Wraps the prebuilt "weather.db" file from assets. It is copied once into the app's data
 * directory and then opened directly by path on every query.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	// Database fields
	private String DB_PATH = null;

	private String DB_NAME = "weather.db";

	private String TABLE_NAME = "location";

	private Context myContext;

	public DataBaseHelper(Context context) {
		// onCreate and onUpgrade are empty, so the tables come only from the copied asset file.
		super(context, "weather.db", null, 1);
		this.myContext = context;
		// The copy and every open use DB_PATH + DB_NAME, so both always refer to this one file.
		DB_PATH = "/data/data/" + context.getPackageName() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public boolean createDataBase() throws IOException {

		// Returns true only when a copy was made. False means an existing, openable file was kept.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
			return false;

		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();
			// A copy failure is rethrown as an Error, so callers never receive the IOException
			// this method declares.
			try {

				copyDataBase(DB_NAME, DB_PATH + DB_NAME);
				return true;
			} catch (IOException e) {
				Log.d("waetherapp", e.toString());
				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		File file = new File(DB_PATH + DB_NAME);

		// An existing file must also open read-only before it counts as present.
		if (file.exists()) {
			SQLiteDatabase checkDB = null;
			try {
				String myPath = DB_PATH + DB_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);

			} catch (SQLiteCantOpenDatabaseException e) {
				// A file that cannot be opened is deleted, so the next createDataBase copies a
				// fresh one. Other SQLite errors keep the file but still return false.
				Log.d("waetherapp", e.toString());
				// database does't exist yet.
				file.delete();
				return false;
			} catch (SQLiteException e) {
				// database does't exist yet.
				Log.d("waetherapp", e.toString());
				return false;
			} finally {
				// The check handle is always closed. Only whether the open succeeded matters.
				if (checkDB != null) {
					checkDB.close();
				}
			}

			return checkDB != null ? true : false;

		} else {
			return false;
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase(String inFile, String outFile) throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(inFile);
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFile);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[4096];
		int length;
		// Copies in 4096-byte chunks until read returns -1 at end of stream.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Opens a new read-write handle on every call. Each select method below closes it through
	 * closeDataBase.
	 */
	public SQLiteDatabase openDataBase() {
		String myPath = DB_PATH + DB_NAME;
		return SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Accepts null. Also closes any database the helper itself holds open.
	 */
	public synchronized void closeDataBase(SQLiteDatabase sqliteDatabase) {
		if (sqliteDatabase != null) {
			sqliteDatabase.close();

		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Keeps the date of the last row returned, or an empty string when no row matches.
	 */
	public String selectDate() {
		String date = "";
		SQLiteDatabase myDataBase = this.openDataBase();

		Cursor cursor = myDataBase.query(TABLE_NAME, new String[] { "date" },
				"id = (select max(id) from " + TABLE_NAME + ")", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				date = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			this.closeDataBase(myDataBase);
		} else {
			this.closeDataBase(myDataBase);
			date = "";
		}
		return date;
	}

	/**
	 * select locations by given location name (LIKE in SQL), return locations
	 * with same id with multiple languages
	 */
	public HashMap<String, HashMap<Integer, String>> selectLocations(
			int intLangId, String strPartLocationName) {
		SQLiteDatabase myDataBase = this.openDataBase();
		HashMap<String, HashMap<Integer, String>> locationIdToName = new HashMap<String, HashMap<Integer, String>>();

		// first query is base on default language (en)
		// second language is based locale language (could be en)
		// after parsing, we'll merge local langId to english

		// seart by name
		String[] selectionArgs = new String[] { "1",
				String.valueOf(intLangId),
				new StringBuilder("%").append(strPartLocationName).append("%")
						.toString() };

		// The inner query matches the name in any language. The outer query then returns that
		// location's rows in English (langId 1) and in the requested language.
		String strQuery = new StringBuilder("SELECT locationId, langId, locationName FROM ")
				.append(TABLE_NAME)
				.append(" WHERE langId in (?, ?) AND locationId in (SELECT locationId FROM ")
				.append(TABLE_NAME).append(" WHERE locationName LIKE ?)")
				.toString();

		Cursor cursor = myDataBase.rawQuery(strQuery, selectionArgs);

		// The result maps locationId to (key to name). Requested-language names go under key 0 and
		// English names under key 1. Example: intLangId 3 gives {id: {0: local name, 1: English
		// name}}.
		while (cursor.moveToNext()) {
			String strLocationId = cursor.getString(0);
			int intNewLangId = cursor.getInt(1);
			if (intNewLangId == intLangId)
				intNewLangId = 0;
			String strLocationName = cursor.getString(2);
			HashMap<Integer, String> langIdToName;
			if (!locationIdToName.containsKey(strLocationId)) {
				langIdToName = new HashMap<Integer, String>();
			} else {
				langIdToName = locationIdToName.get(strLocationId);
			}
			langIdToName.put(intNewLangId, strLocationName);
			// When the requested language is English, each name is stored under both 0 and 1.
			if (intLangId == 1) {
				// if intLangId == 1, it means we need only one location per
				// locationId
				langIdToName.put(1, strLocationName);
			}
			locationIdToName.put(strLocationId, langIdToName);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		this.closeDataBase(myDataBase);
		return locationIdToName;
	}

	/**
	 * get location name on this language by given city id
	 */
	public String selectLocationName(int intLangId, String strLocationId) {
		// Returns null for a null id, for no match, or when the query throws.
		String strLocationName = null;
		if (strLocationId == null)
			return strLocationName;
		String[] selectionArgs = new String[] { String.valueOf(intLangId),
				strLocationId };
		String strQuery = new StringBuilder(
				"SELECT locationName FROM ").append(TABLE_NAME).append(
				" WHERE langId =? AND locationId =?").toString();
		SQLiteDatabase myDataBase = this.openDataBase();
		if (myDataBase != null) {
			try {
				Cursor cursor = myDataBase.rawQuery(strQuery, selectionArgs);
				if (cursor != null && cursor.moveToNext()) {
					strLocationName = cursor.getString(0);
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				this.closeDataBase(myDataBase);
			} catch (Exception e) {
				Log.d("waetherapp", e.toString());
				strLocationName = null;
			}

		}
		return strLocationName;
	}
}
