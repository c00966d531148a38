/*
 * Copies the last offer's id, points, install type and package from Settings into a new
 * tbl_transaction row, together with the given type and an empty status. The database is opened
 * and closed around the single insert.
 */
package com.app.util;

import android.content.ContentValues;
import android.content.Context;

/** Stores the offer that the offer wall left in Settings as a transaction. */
public class DbManager {

	public static void add(Context context, Settings setting, String type) {
		ContentValues values = new ContentValues();
		values.put("t_id", setting.getT_id());
		values.put("points", setting.getPoints());
		values.put("type", type);
		values.put("app_install_type", setting.getAPPINSTALLED_TYPE());
		values.put("pkg_name", setting.getPackage_install());
		values.put("status", "");
		DataBase db = new DataBase(context).open();
		db.createAlert("tbl_transaction", values);
		db.close();
		Logger.e("DbManager add t_id " + setting.getT_id());
	}
}
