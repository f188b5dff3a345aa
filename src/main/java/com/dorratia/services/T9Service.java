/*
 * Each start spawns a worker thread that queries contacts and the call log, then posts to the main
 * thread, which stores both lists in MyApplication and sends the two refresh broadcasts in that
 * order. Contacts become one bean per phone row, sorted case-insensitively by sort key. Calls are
 * sorted newest first and grouped by number; each group copies the fields of its newest call and
 * holds every call of that number. Starts that overlap run in parallel, and whichever posts last
 * overwrites the stored lists.
 */
package com.dorratia.services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dorratia.base.Constants;
import com.dorratia.base.MyApplication;
import com.dorratia.bean.CallLogBean;
import com.dorratia.bean.ContactBean;
import com.dorratia.utils.Numbercity;

/**
 * Loads the phone's contacts (one bean per number, by sort key) and call log (newest first, one
 * bean per number holding its calls) into MyApplication on every start, then announces both.
 */
public class T9Service extends Service {

	/**
	 * Bound to the main looper, so the application's lists are replaced and the broadcasts sent on
	 * the UI thread, not on the worker.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Content queries block, so they run off the main thread that calls onStartCommand.
		new Thread() {
			public void run() {
				final List<ContactBean> contacts = loadContacts(getContentResolver());
				final List<CallLogBean> calls = loadCallLog(getContentResolver());
				handler.post(new Runnable() {
					public void run() {
						MyApplication app = (MyApplication) getApplication();
						app.setContactBeanList(contacts);
						sendBroadcast(new Intent(Constants.BroadCast_refreshContactsList));
						app.setCallLoglist(calls);
						sendBroadcast(new Intent(Constants.BroadCast_refreshCallLogList));
					}
				});
			}
		}.start();
		// Not restarted if the process is killed; the content observers start it again on the next
		// change.
		return START_NOT_STICKY;
	}

	static List<ContactBean> loadContacts(ContentResolver resolver) {
		List<ContactBean> list = new ArrayList<ContactBean>();
		Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, ContactsContract.Contacts.SORT_KEY_PRIMARY }, null, null, null);
		// A null cursor gives an empty list, which still replaces the stored contact list.
		if (c == null) {
			return list;
		}
		Numbercity numbercity = new Numbercity();
		while (c.moveToNext()) {
			ContactBean bean = new ContactBean();
			// One bean per phone row, so a contact with two numbers appears twice, once for each
			// number.
			bean.setContactId(c.getInt(0));
			bean.setDisplayName(c.getString(1) == null ? "" : c.getString(1));
			// The phone's editor keeps spaces and dashes; the app compares plain digits.
			bean.setPhoneNum(c.getString(2) == null ? "" : c.getString(2).replaceAll("[ -]", ""));
			String sortKey = c.getString(3);
			// An empty or missing sort key falls back to the display name, which is never null
			// here, so the comparator never sees null.
			bean.setSortKey(sortKey == null || sortKey.length() == 0 ? bean.getDisplayName() : sortKey);
			bean.setPlace(numbercity.getCityByNum(bean.getPhoneNum()));
			list.add(bean);
		}
		c.close();
		Collections.sort(list, new Comparator<ContactBean>() {
			public int compare(ContactBean a, ContactBean b) {
				return a.getSortKey().compareToIgnoreCase(b.getSortKey());
			}
		});
		return list;
	}

	static List<CallLogBean> loadCallLog(ContentResolver resolver) {
		Map<String, CallLogBean> groups = new LinkedHashMap<String, CallLogBean>();
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE,
				CallLog.Calls.DURATION }, null, null, CallLog.Calls.DATE + " DESC");
		if (c == null) {
			return new ArrayList<CallLogBean>();
		}
		Numbercity numbercity = new Numbercity();
		// Fixed-width fields with ASCII digits make plain string comparison of these texts follow
		// time order, which the sort below relies on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		List<CallLogBean> calls = new ArrayList<CallLogBean>();
		while (c.moveToNext()) {
			CallLogBean call = new CallLogBean();
			call.setId(c.getInt(0));
			// A null number becomes "", so all calls without a number share one group.
			call.setNumber(c.getString(1) == null ? "" : c.getString(1));
			call.setName(c.getString(2));
			call.setType(c.getInt(3));
			call.setDate(format.format(new Date(c.getLong(4))));
			call.setDuration(c.getInt(5));
			call.setPlace(numbercity.getCityByNum(call.getNumber()));
			calls.add(call);
		}
		c.close();
		// Compares the formatted texts newest first; Collections.sort is stable, so calls in the
		// same second keep the query's DATE DESC order.
		Collections.sort(calls, new Comparator<CallLogBean>() {
			public int compare(CallLogBean a, CallLogBean b) {
				return b.getDate().compareTo(a.getDate());
			}
		});
		// LinkedHashMap keeps first-seen order, so groups come out newest first, and the first
		// call seen for a number is its newest and supplies the group's fields.
		for (CallLogBean call : calls) {
			CallLogBean group = groups.get(call.getNumber());
			if (group == null) {
				group = new CallLogBean();
				group.setId(call.getId());
				group.setNumber(call.getNumber());
				group.setName(call.getName());
				group.setType(call.getType());
				group.setDate(call.getDate());
				group.setDuration(call.getDuration());
				group.setPlace(call.getPlace());
				groups.put(call.getNumber(), group);
			}
			// The group's list also holds the call it copied, so a number called three times has
			// three entries.
			group.getCallLog().add(call);
		}
		return new ArrayList<CallLogBean>(groups.values());
	}
}
