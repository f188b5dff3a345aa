/*
 * Reads go straight to the preferences file. Puts and removes collect on the one editor made in
 * the constructor and reach storage only when commit() writes them, synchronously. Each instance
 * has its own editor, so changes not committed are lost with that instance.
 */
package com.dorratia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file; puts take effect on commit(). */
public class SharedPrenfenceUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPrenfenceUtil(Context context) {
		sp = context.getSharedPreferences(ApplicationGlobal.SHARED_PRENFENCE_NAME,
				Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getStringValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putStringValue(String key, String value) {
		editor.putString(key, value);
	}

	public boolean getBleanValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	public void removeValue(String key) {
		editor.remove(key);
	}

	public boolean commit() {
		// Returns whether the write to storage succeeded.
		return editor.commit();
	}
}
