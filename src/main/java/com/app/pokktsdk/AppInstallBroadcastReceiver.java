/*
 * Reacts to a package-install broadcast. It starts a CheckTransactionOperation with the stored
 * transaction id, type and points only when an app-install or web-direct offer is pending, the
 * installed package matches the stored one, and the manager exists. printAllDbRecords logs every
 * tbl_transaction row.
 */
package com.app.pokktsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.app.util.DataBase;
import com.app.util.Logger;
import com.app.util.Settings;

/** Hears an app's install; when it is the app that the offer wall offered, asks the server for its coins. */
public class AppInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package is the scheme-specific part of the data URI, so package:com.example.app
		// gives com.example.app. With no data the value is "", which matches only when the stored
		// package is also "".
		String installed = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
		Settings setting = Settings.getInstance(context);
		Logger.e("AppInstallBroadcastReceiver installed " + installed + ", offered " + setting.getPackage_install());
		// All three checks must pass; without a live manager the install is only logged.
		if ((setting.isAppInstall() || setting.isWebdirect()) && installed.equals(setting.getPackage_install())
				&& PokktManager.pokktManager != null) {
			PokktManager.pokktManager.new CheckTransactionOperation(setting.getT_id(), "0", setting.getAPPINSTALLED_TYPE(),
					setting.getPoints(), true, false, installed, "").execute();
		}
	}

	/**
	 * Opens the database, logs each row, then closes the cursor before the database.
	 */
	static void printAllDbRecords(Context context) {
		DataBase db = new DataBase(context).open();
		Cursor cursor = db.fetchAllAlerts("tbl_transaction", 0);
		while (cursor.moveToNext()) {
			Logger.e("tbl_transaction", DatabaseUtils.dumpCurrentRowToString(cursor));
		}
		cursor.close();
		db.close();
	}
}
