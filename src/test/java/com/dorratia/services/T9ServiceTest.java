/*
 * Seeds contacts and call-log rows through HostProvider and runs Host.loadPhoneData. It then reads
 * the lists that call left on the application and the broadcasts it sent.
 */
package com.dorratia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorratia.base.MyApplication;
import com.dorratia.bean.CallLogBean;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class T9ServiceTest extends Host {

	@Test
	public void loadsContactsBySortKeyAndCallsGroupedByNumberNewestFirst() throws Exception {
		// The sort keys put the second contact first in sort-key order. Its number is stored with
		// a space and a dash.
		HostProvider.contact(1, "Zhao", "01012345678", "zhao");
		HostProvider.contact(2, "An", "138 0013-8000", "an");
		// Two calls share a number, so three rows become two groups.
		HostProvider.call("13800138000", CallLog.Calls.OUTGOING_TYPE, 1000000L, 30);
		HostProvider.call("02011112222", CallLog.Calls.MISSED_TYPE, 3000000L, 0);
		HostProvider.call("13800138000", CallLog.Calls.INCOMING_TYPE, 2000000L, 65);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

		Host.loadPhoneData();

		assertEquals("An", app.getContactBeanList().get(0).getDisplayName());
		// The stored number comes back with the space and dash removed.
		assertEquals("13800138000", app.getContactBeanList().get(0).getPhoneNum());
		// The place is looked up from the number, as NumbercityTest checks.
		assertEquals("北京", app.getContactBeanList().get(0).getPlace());
		assertEquals("Zhao", app.getContactBeanList().get(1).getDisplayName());
		assertEquals("北京", app.getContactBeanList().get(1).getPlace());
		List<CallLogBean> calls = app.getCallLoglist();
		assertEquals(2, calls.size());
		// Groups are ordered by their newest call: the missed call at 3000000 comes before the
		// other number's latest call at 2000000.
		assertEquals("02011112222", calls.get(0).getNumber());
		assertEquals("13800138000", calls.get(1).getNumber());
		// A group takes the type of its newest call and lists its calls newest first, so the
		// incoming 65 s call leads.
		assertEquals(CallLog.Calls.INCOMING_TYPE, calls.get(1).getType());
		assertEquals(2, calls.get(1).getCallLog().size());
		assertEquals(65, calls.get(1).getCallLog().get(0).getDuration());
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			actions.add(sent.getAction());
		}
		assertTrue(actions.contains("com.dorratia.refreshContactsList"));
		assertTrue(actions.contains("com.dorratia.refreshCallLogList"));
	}
}
