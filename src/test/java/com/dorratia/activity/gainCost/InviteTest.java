/*
 * Follows an invitation from the picker to the SMS. Contacts chosen in InviteFriendActivity come
 * back to the invite screen as a ";"-joined list of numbers. Several numbers go out through an SMS
 * compose intent, and a single typed number is sent directly by SmsManager. A malformed number is
 * refused with a toast.
 */
package com.dorratia.activity.gainCost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dorratia.R;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends Host {

	@Test
	public void pickedContactsAndATypedNumberGetTheInvite() throws Exception {
		HostProvider.contact(1, "An Ning", "13911112222", "an ning");
		HostProvider.contact(2, "Bai Lu", "13933334444", "bai lu");
		HostProvider.contact(3, "Chen Yi", "13955556666", "chen yi");
		loadPhoneData();
		YqhyAcitivity invite = Robolectric.buildActivity(YqhyAcitivity.class).setup().get();
		invite.findViewById(R.id.yq_add_img).performClick();
		InviteFriendActivity picker = Robolectric.buildActivity(InviteFriendActivity.class,
				shadowOf(invite).getNextStartedActivity()).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.in_listview);
		// Select-all picks all three contacts, and clicking row 1 then drops Bai Lu, so the button
		// counts two.
		picker.findViewById(R.id.in_select_all).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("邀请好友（2）", ((Button) picker.findViewById(R.id.in_yq)).getText().toString());
		// A second select-all click clears the selection, so the searches below add to an empty
		// selection.
		picker.findViewById(R.id.in_select_all).performClick();
		((EditText) picker.findViewById(R.id.input_friend_name)).setText("Chen Yi");
		picker.findViewById(R.id.search_friend_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Each search narrows the list to one contact, so position 0 is the contact just searched
		// for.
		shadowOf(list).performItemClick(0);
		((EditText) picker.findViewById(R.id.input_friend_name)).setText("An Ning");
		picker.findViewById(R.id.search_friend_button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).performItemClick(0);
		picker.findViewById(R.id.in_yq).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		EditText numbers = (EditText) invite.findViewById(R.id.yq_num_edit);
		// An Ning comes first although Chen Yi was picked first, so the list is not built in pick
		// order.
		assertEquals("13911112222;13955556666", numbers.getText().toString());

		invite.findViewById(R.id.yq_btn).performClick();
		// With more than one number, the invite goes through a started SMS intent that carries the
		// list as its "address" extra.
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals("13911112222;13955556666", sms.getStringExtra("address"));

		numbers.setText("13977778888");
		// A single valid number is sent straight away by SmsManager instead.
		invite.findViewById(R.id.yq_btn).performClick();
		assertEquals("13977778888", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		numbers.setText("1234");
		// "1234" is refused with a toast and nothing is sent.
		invite.findViewById(R.id.yq_btn).performClick();
		assertEquals("号码格式不正确", toast());
	}
}
