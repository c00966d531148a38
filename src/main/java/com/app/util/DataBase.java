/*
 * Wraps a SQLiteOpenHelper over one file that holds tbl_transaction. Call open before any query,
 * insert or delete, because those use the db field that open sets, and call close afterwards, as
 * DbManager does.
 */
package com.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's database: the offer wall's transactions in tbl_transaction. */
public class DataBase {

	/**
	 * Every query returns these columns in this order, so callers can read them by index.
	 */
	static final String[] TRANSACTION_COLUMNS = { "_id", "t_id", "points", "type", "app_install_type", "pkg_name", "status" };

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// The version is 1 and onUpgrade is empty, so raising the version would run no
			// migration and keep the old table.
			super(context, "pokkt.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE tbl_transaction (_id INTEGER PRIMARY KEY AUTOINCREMENT, t_id TEXT, points TEXT, "
					+ "type TEXT, app_install_type TEXT, pkg_name TEXT, status TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Helper helper;
	private SQLiteDatabase db;

	public DataBase(Context context) {
		helper = new Helper(context);
	}

	public DataBase open() {
		// The first call creates the file and the table through onCreate. Before this call db is
		// null and every data method fails.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/** the table's rows, columns in TRANSACTION_COLUMNS' order; the int is kept for the callers */
	public Cursor fetchAllAlerts(String table, int type) {
		return fetchAlert(table, type, null);
	}

	public Cursor fetchAlert(String table, int type, String where) {
		// Rows come back ordered by _id, which is insertion order under AUTOINCREMENT. The int
		// argument is ignored.
		return db.query(table, TRANSACTION_COLUMNS, where, null, null, null, "_id");
	}

	public long createAlert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(table, null, values);
	}

	public boolean deleteAlert(String table, int type, long id) {
		// The int argument is ignored. The result is true only if a row with that _id existed and
		// was removed.
		return db.delete(table, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}
}
