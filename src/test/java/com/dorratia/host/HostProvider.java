/*
 * Backs the contacts and call-log authorities with two providers that share one implementation
 * over static row lists. Tests seed rows through contact and call, and the app reads and changes
 * them through query, insert, update and delete. All four filter rows with the same one-column
 * equality check.
 */
package com.dorratia.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The host's data for the app under test: the phone's contacts and call log, as providers that
 * keep their rows in memory (Robolectric has none). Selections "col=?" are honoured.
 */
public abstract class HostProvider extends ContentProvider {

	/**
	 * Each subclass returns its own static list, so every instance of a provider class sees the
	 * same rows.
	 */
	protected abstract List<Map<String, Object>> rows();

	public static class Contacts extends HostProvider {
		/**
		 * The list is static so rows added by a test before the provider is created are still
		 * there; install empties it for each test.
		 */
		public static final List<Map<String, Object>> ROWS = new ArrayList<Map<String, Object>>();

		protected List<Map<String, Object>> rows() {
			return ROWS;
		}
	}

	public static class Calls extends HostProvider {
		public static final List<Map<String, Object>> ROWS = new ArrayList<Map<String, Object>>();

		protected List<Map<String, Object>> rows() {
			return ROWS;
		}
	}

	/** Registers both providers with no rows. */
	public static void install() {
		Contacts.ROWS.clear();
		Calls.ROWS.clear();
		// Registering in each test gives the app new provider instances over the same static
		// lists.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
	}

	public static void contact(int id, String name, String number, String sortKey) {
		Map<String, Object> row = new HashMap<String, Object>();
		// _id is the row count plus one, so the third contact added gets 3. contact_id is the id
		// the test passes and may repeat across rows.
		row.put("_id", Contacts.ROWS.size() + 1);
		row.put("contact_id", id);
		row.put("display_name", name);
		// data1 holds the number exactly as the test gives it, spaces included.
		row.put("data1", number);
		row.put("sort_key", sortKey);
		Contacts.ROWS.add(row);
	}

	public static void call(String number, int type, long date, int duration) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("_id", Calls.ROWS.size() + 1);
		row.put("number", number);
		row.put("type", type);
		row.put("date", date);
		row.put("duration", duration);
		Calls.ROWS.add(row);
	}

	private boolean matches(Map<String, Object> row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		// The column is the text before the first "=", trimmed, so "number = ?" and "number=?"
		// both work, but a selection must contain "=". Only args[0] is compared, against the row's
		// value as a string, so a column the row lacks compares as "null".
		String column = selection.substring(0, selection.indexOf('=')).trim();
		return String.valueOf(row.get(column)).equals(args[0]);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : rows()) {
			if (matches(row, selection, args)) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (String key : values.keySet()) {
			row.put(key, values.get(key));
		}
		// _id is set after the values are copied, so it replaces any _id the caller passed, and
		// the returned Uri ends with it.
		row.put("_id", rows().size() + 1);
		rows().add(row);
		return Uri.withAppendedPath(uri, String.valueOf(row.get("_id")));
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
		// A null selection updates every row, and the number of changed rows is returned.
		int n = 0;
		for (Map<String, Object> row : rows()) {
			if (matches(row, selection, args)) {
				for (String key : values.keySet()) {
					row.put(key, values.get(key));
				}
				n++;
			}
		}
		return n;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		int before = rows().size();
		// Matching rows are dropped by rebuilding the list, because removing from it during the
		// for-each loop would throw. For example, deleting one of three rows leaves two and
		// returns 1.
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows()) {
			if (!matches(row, selection, args)) {
				kept.add(row);
			}
		}
		rows().clear();
		rows().addAll(kept);
		return before - kept.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
