/*
 * Runs the dial pad tab. Each key press plays its tone and appends its character to the number
 * shown in phone_view. setNumber then refilters T9Adapter, swaps the call log list for the match
 * list, and tells the host activity when the number turns empty or non-empty. Scrolling either
 * list hides the pad, and the activity's footerAndDialing call shows it again. A broadcast
 * receiver refreshes both lists when the call log or the contacts change, and onDestroy
 * unregisters it and releases the tones.
 */
package com.dorratia.activity.dialing;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity._other.FragmentCallListener;
import com.dorratia.base.Constants;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.bean.ContactBean;

/**
 * The dial pad tab: keys with their tones type the number into phone_view; while a number is
 * typed the contacts whose number or name keys (T9) match it are listed, else the call log.
 */
public class Dialing extends RootBaseFragment implements FragmentCallListener, View.OnClickListener {

	/**
	 * KEY_IDS, KEYS and TONES are matched index for index, so the three arrays must keep the same
	 * order; by that order, dialx types '*' and dialj types '#'.
	 */
	private static final int[] KEY_IDS = { R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3,
			R.id.dialNum4, R.id.dialNum5, R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9,
			R.id.dialx, R.id.dialj };
	private static final String KEYS = "0123456789*#";
	private static final int[] TONES = { R.raw.dtmf0, R.raw.dtmf1, R.raw.dtmf2, R.raw.dtmf3, R.raw.dtmf4,
			R.raw.dtmf5, R.raw.dtmf6, R.raw.dtmf7, R.raw.dtmf8, R.raw.dtmf9, R.raw.dtmf11, R.raw.dtmf12 };
	/** The key of each letter a-z on a phone pad. */
	private static final String T9 = "22233344455566677778889999";

	private Button phone_view;
	private View bohaopan;
	private ListView call_log_list, contact_list;
	private CallLogAdapter callLogAdapter;
	private T9Adapter t9Adapter;
	private SoundPool soundPool;
	/**
	 * Filled in onCreateView with the SoundPool id of each tone, index for index with TONES.
	 */
	private int[] soundIds = new int[TONES.length];
	private BroadcastReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialing, container, false);
		phone_view = (Button) view.findViewById(R.id.phone_view);
		bohaopan = view.findViewById(R.id.bohaopan);
		call_log_list = (ListView) view.findViewById(R.id.call_log_list);
		contact_list = (ListView) view.findViewById(R.id.contact_list);
		for (int id : KEY_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.delete).setOnClickListener(this);
		view.findViewById(R.id.delete).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Holding delete clears the whole number through setNumber, so the lists and the
				// activity follow the change.
				setNumber("");
				return true;
			}
		});
		// At most one stream plays, so a new tone cuts off the one before it. Tones use the DTMF
		// stream's volume.
		soundPool = new SoundPool(1, AudioManager.STREAM_DTMF, 0);
		for (int i = 0; i < TONES.length; i++) {
			soundIds[i] = soundPool.load(getActivity(), TONES[i], 1);
		}
		callLogAdapter = new CallLogAdapter(getActivity());
		call_log_list.setAdapter(callLogAdapter);
		AbsListView.OnScrollListener hidePad = new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the touch-scroll state hides the pad.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					bohaopan.setVisibility(View.GONE);
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		};
		call_log_list.setOnScrollListener(hidePad);
		contact_list.setOnScrollListener(hidePad);
		t9Adapter = new T9Adapter(getActivity());
		contact_list.setAdapter(t9Adapter);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), CallLog_Details.class);
				intent.putExtra("isCallLog", false);
				// position indexes the same list the adapter shows. ContactBean is Serializable,
				// which lets it travel in the Intent.
				intent.putExtra("contactBean", t9Adapter.matches.get(position));
				startActivity(intent);
			}
		});
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				callLogAdapter.notifyDataSetChanged();
				// Refiltering with the current number picks up changed contacts without clearing
				// what was typed.
				t9Adapter.filter(phone_view.getText().toString());
			}
		};
		IntentFilter filter = new IntentFilter(Constants.BroadCast_refreshCallLogList);
		filter.addAction(Constants.BroadCast_refreshContactsList);
		// Registered here and unregistered in onDestroy.
		getActivity().registerReceiver(refreshReceiver, filter);
		return view;
	}

	@Override
	public void onClick(View v) {
		String number = phone_view.getText().toString();
		if (v.getId() == R.id.delete) {
			// Delete on an empty number does nothing.
			if (number.length() > 0) {
				setNumber(number.substring(0, number.length() - 1));
			}
			return;
		}
		for (int i = 0; i < KEY_IDS.length; i++) {
			if (KEY_IDS[i] == v.getId()) {
				// Plays at full volume on both channels, priority 0, with no loop, at normal rate.
				soundPool.play(soundIds[i], 1, 1, 0, 0, 1);
				setNumber(number + KEYS.charAt(i));
			}
		}
	}

	private void setNumber(String number) {
		// The old and new states are compared so the activity hears only about a change. Typing
		// the first digit into "" shows the call control, typing a second digit makes no call, and
		// deleting the last digit hides it.
		boolean had = phone_view.getText().length() > 0;
		phone_view.setText(number);
		boolean has = number.length() > 0;
		if (had != has) {
			((FragmentCallListener) getActivity()).footerAndDialing(has ? ControlCall_show : ControlCall_hide, has);
		}
		// Filtering by "" empties the matches, and the call log list shows instead.
		t9Adapter.filter(number);
		contact_list.setVisibility(has ? View.VISIBLE : View.GONE);
		call_log_list.setVisibility(has ? View.GONE : View.VISIBLE);
	}

	/**
	 * Control 1 shows the dial pad again. The activity hides its call button after this call, so
	 * a typed number asks for it back by the "show_footer_call" broadcast, received after that.
	 */
	@Override
	public void footerAndDialing(byte control, boolean isClear) {
		if (control == ControlBohaopan) {
			bohaopan.setVisibility(View.VISIBLE);
			// With an empty number, the activity's call button stays hidden.
			if (phone_view.getText().length() > 0) {
				getActivity().sendBroadcast(new Intent("show_footer_call").setPackage(getActivity().getPackageName()));
			}
		}
	}

	/** The pad keys of a text's letters; other characters are left out. */
	static String toKeys(String text) {
		StringBuilder keys = new StringBuilder();
		// Lower-casing first lets capital letters count. Digits, spaces and other characters are
		// dropped, so "Li Ming" gives "546464".
		for (char c : text.toLowerCase().toCharArray()) {
			if (c >= 'a' && c <= 'z') {
				keys.append(T9.charAt(c - 'a'));
			}
		}
		return keys.toString();
	}

	/**
	 * Whether a contact matches the typed digits: its number holds them, or the keys of its sort
	 * key hold them, or the keys of its words' first letters start with them.
	 */
	static boolean matches(ContactBean contact, String digits) {
		if (digits.length() == 0) {
			// Empty digits match nothing, so an empty number shows no contacts.
			return false;
		}
		// Spaces and hyphens are stripped first, so "138-0013 8000" holds "0013".
		if (contact.getPhoneNum().replaceAll("[ -]", "").contains(digits)) {
			return true;
		}
		String sortKey = contact.getSortKey() == null ? "" : contact.getSortKey();
		// A run of keys anywhere in the sort key counts: "li ming" gives "546464", which holds
		// "4646".
		if (toKeys(sortKey).contains(digits)) {
			return true;
		}
		StringBuilder initials = new StringBuilder();
		// Splitting on non-letters can yield an empty leading word, which is skipped below. "li
		// ming" gives the initials "lm", keyed as "56"; that matches a typed "5" or "56" but not
		// "6".
		for (String word : sortKey.trim().split("[^A-Za-z]+")) {
			if (word.length() > 0) {
				initials.append(word.charAt(0));
			}
		}
		return toKeys(initials.toString()).startsWith(digits);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			// Nulling the field makes any later onDestroy skip the unregister.
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if (soundPool != null) {
			// Frees the loaded tones.
			soundPool.release();
			soundPool = null;
		}
	}

	/** The contacts that match the typed digits, as home_t9_list_item rows. */
	private static class T9Adapter extends BaseAdapter {
		private final Activity activity;
		/**
		 * filter replaces this list as a whole and never edits it in place, so after
		 * notifyDataSetChanged a click reads the same list that is on screen.
		 */
		private List<ContactBean> matches = new ArrayList<ContactBean>();

		T9Adapter(Activity activity) {
			this.activity = activity;
		}

		void filter(String digits) {
			// Reads the application's contact list on every filter; a null list gives no matches.
			List<ContactBean> all = ((MyApplication) activity.getApplication()).getContactBeanList();
			List<ContactBean> found = new ArrayList<ContactBean>();
			if (all != null) {
				for (ContactBean contact : all) {
					if (matches(contact, digits)) {
						found.add(contact);
					}
				}
			}
			matches = found;
			notifyDataSetChanged();
		}

		public int getCount() {
			return matches.size();
		}

		public Object getItem(int position) {
			return matches.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, and each bind overwrites the name, number and sort key.
				convertView = LayoutInflater.from(activity).inflate(R.layout.home_t9_list_item, parent, false);
			}
			ContactBean contact = matches.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(contact.getDisplayName());
			((TextView) convertView.findViewById(R.id.number)).setText(contact.getPhoneNum());
			((TextView) convertView.findViewById(R.id.pinyin)).setText(contact.getSortKey());
			return convertView;
		}
	}
}
