/*
 * A process-wide manager, set up once by initManager, that hands out read-only SQLiteDatabase
 * handles by asset name. On the first request the asset is copied byte for byte to the database
 * path, then opened and cached; later calls return the cached handle while it is still open.
 * getManager returns null before initManager is called.
 */
package com.dorratia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the databases shipped in assets, copied once into the app's database folder. */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager instance;
	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (instance == null) {
			// The application context is kept, so the static instance holds no activity.
			instance = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase(String assetFileName) {
		SQLiteDatabase db = databases.get(assetFileName);
		// A cached handle that has been closed is opened again from the file instead of being
		// returned.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(assetFileName);
		try {
			// An existing file is reused as it is, so the asset is copied only once.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(assetFileName);
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Deletes a partial copy, so the next call copies again instead of opening a truncated
			// file.
			file.delete();
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(assetFileName, db);
		return db;
	}
}
