/*
 * Opens the "actif_quran" SQLite database, which stores verse text in the quran table keyed by
 * DatabaseID, SuraID and VerseID, and string values in meta_data keyed by meta_id and meta_key.
 * Both save methods look up the row's id first, then insert when none exists or update that row,
 * so each key normally keeps one row. Reads and writes go through the synchronized getReadableDB
 * and getWritableDB, and backup copies the database file itself to external storage.
 */
package com.bravivex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class QuranDBHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	public static final int DATABASE_VERSION = 1;
	/**
	 * Set by onUpgrade to the version it upgraded from; stays 0 when no upgrade ran in this
	 * process.
	 */
	public static int previousVersion;

	// Database Name
	private static final String DATABASE_NAME = "actif_quran";

	private static final String KEY_ID = "id";

	private static final String DATABASE_CREATE9 = "create table if not exists meta_data( id integer primary key autoincrement, meta_id varchar(150), meta_key varchar(150), meta_value blob);" +
			"CREATE INDEX meta_data_meta_id ON meta_data(meta_id);" +
			"CREATE INDEX meta_data_meta_key ON meta_link(meta_key);";

	private static final String DATABASE_CREATE11 = "create table if not exists quran( id integer primary key autoincrement, DatabaseID integer, SuraID integer, VerseID integer, AyahText blob);" +
			"CREATE INDEX quran_DatabaseID ON quran(DatabaseID);" +
			"CREATE INDEX quran_SuraID ON quran(SuraID);" +
			"CREATE INDEX quran_VerseID ON quran(VerseID);";

	private Context mContext;

	public QuranDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("WS", "Create db!");
		db.execSQL(DATABASE_CREATE9);

		db.execSQL(DATABASE_CREATE11);

		Log.d("WS", "creating db okay");

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if they exist
		Log.d("actif", "onUpgrade:oldVersion:" + oldVersion + " newVersion:" + newVersion);
		// Drops meta_link and specialist only for versions below the listed thresholds, then calls
		// onCreate, whose create-if-not-exists statements leave quran and meta_data with their
		// rows.
		previousVersion=oldVersion;
		if (oldVersion < 41) {
			db.execSQL("DROP TABLE IF EXISTS meta_link");
		}
		if(oldVersion < 55){
			Log.d("actif","Dropping specialist");
			db.execSQL("DROP TABLE IF EXISTS specialist");
		}

		// Create tables again
		onCreate(db);
	}


	/**
	 * Copies the database file in 1024-byte chunks to quran.db under the external path, deleting
	 * any earlier copy first. It returns silently when the database file does not exist, and any
	 * exception is swallowed, so the caller never learns of a failed copy.
	 */
	public void backup() {
		try {
			String currentDBPath = "/data/data/" + mContext.getPackageName() + "/databases/" + DATABASE_NAME;
			File currentDB = new File(currentDBPath);

			if (currentDB.exists() == false)
				return;
			File sd = BravivexApplication.get_external_path();
			File to = new File(sd, "quran.db");
			if (to.exists())
				to.delete();

			InputStream in = new FileInputStream(currentDB);
			try {
				FileOutputStream out = new FileOutputStream(to);
				try {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// io exception
		}
	}


	/**
	 * Returns the number of verses stored for one DatabaseID and SuraID, or 0 when there are none;
	 * the ints are joined into the SQL text, so only numbers reach the query.
	 */
	public int is_exist(int databaseID, int chapterID) {
		int ret = 0;
		SQLiteDatabase db = getReadableDB();


		String query = "Select count(VerseID) as total from quran where DatabaseID='" + databaseID + "' and SuraID='" + chapterID + "'";
		Cursor cursor = db.rawQuery(query, null);
		int columnIndex;

		if (cursor.moveToFirst()) {
			columnIndex = cursor.getColumnIndex("total");

			if (columnIndex >= 0) {
				ret = (cursor.getInt(columnIndex));
			}
		}
		cursor.close();
		return ret;
	}

	public void clear_surah(int databaseID, int chapterID) {
		String query = "Delete from quran where DatabaseID='" + databaseID + "' and SuraID='" + chapterID + "'";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(query);
	}

	/**
	 * newId 0 means no matching row, since autoincrement ids start at 1, so a row is inserted; a
	 * found row has only AyahText rewritten; -1, left when the id column is missing, does nothing.
	 * Saving a verse twice updates it in place.
	 */
	public void save_quranic_verse(int databaseID, int chapterID, int verseID, String text) {
		SQLiteDatabase db = getWritableDB();
		Cursor cursor = db.rawQuery("Select id from quran where DatabaseID='" + databaseID + "' and SuraID='" + chapterID + "' and VerseID='" + verseID + "'", null);
		if (cursor != null) {
			int newId = -1;
			if (cursor.getCount() == 0) {
				newId = 0;
			} else {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(KEY_ID);

				if (columnIndex >= 0)
					newId = cursor.getInt(columnIndex);
			}

			cursor.close();

			if (newId == 0) {
				ContentValues values1 = new ContentValues();

				values1.put("DatabaseID", databaseID);
				values1.put("SuraID", chapterID);
				values1.put("VerseID", verseID);
				values1.put("AyahText", text);
				db.insert("quran", null, values1);
			} else if (newId != -1) {

				String whereclause = "id='" + newId + "'";
				ContentValues values1 = new ContentValues();

				values1.put("AyahText", text);
				db.update("quran", values1, whereclause, null);
			}
		}


	}

	/**
	 * A missing, null or empty value all return def, including a stored "".
	 */
	public String get_meta_data(String meta_id, String meta_key, String def) {
		String temp = get_meta_data(meta_id, meta_key);
		if (temp == null)
			temp = "";
		if (temp.length() == 0)
			return def;
		return temp;
	}

	/**
	 * Returns "" when no row matches and the first row's value when several do; getString gives
	 * null for a NULL meta_value, which the overload above handles.
	 */
	public String get_meta_data(String meta_id, String meta_key) {
		SQLiteDatabase db = getReadableDB();
		Cursor c = db.rawQuery("Select meta_value from meta_data where meta_id=? and meta_key=?",
				new String[] { String.valueOf(meta_id), String.valueOf(meta_key) });
		String value = "";
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				int columnIndex = c.getColumnIndex("meta_value");

				if (columnIndex >= 0)
					value = c.getString(columnIndex);
			}
			c.close();
		}
		return value;
	}

	/**
	 * Both accessors synchronize on this handler, so threads opening the database at once take
	 * turns.
	 */
	synchronized public SQLiteDatabase getWritableDB() {
		return getWritableDatabase();
	}

	synchronized public SQLiteDatabase getReadableDB() {
		return getReadableDatabase();
	}

	/**
	 * Follows the look-up-then-insert-or-update steps of save_quranic_verse, but binds the keys as
	 * ? arguments and rewrites all three columns on update.
	 */
	public void save_meta_data(String meta_id, String meta_key, String meta_value) {
		SQLiteDatabase db = getWritableDB();
		Cursor cursor = db.rawQuery("Select id from meta_data where meta_id=? and meta_key=?",
				new String[] { String.valueOf(meta_id), String.valueOf(meta_key) });
		if (cursor != null) {
			int newId = -1;
			if (cursor.getCount() == 0) {
				newId = 0;
			} else {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(KEY_ID);

				if (columnIndex >= 0)
					newId = cursor.getInt(columnIndex);
			}

			cursor.close();

			if (newId == 0) {
				ContentValues values1 = new ContentValues();

				values1.put("meta_id", meta_id);
				values1.put("meta_key", meta_key);
				values1.put("meta_value", meta_value);
				db.insert("meta_data", null, values1);
			} else if (newId != -1) {

				String whereclause = "id='" + newId + "'";
				ContentValues values1 = new ContentValues();

				values1.put("meta_id", meta_id);
				values1.put("meta_key", meta_key);
				values1.put("meta_value", meta_value);
				db.update("meta_data", values1, whereclause, null);
			}
		}

	}
}
