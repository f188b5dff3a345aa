/*
 * Checks Dialing.matches, which decides whether a contact fits a typed digit string by its number,
 * by the keypad digits of its sort key's words, or by the digits of their initials.
 */
package com.dorratia.activity.dialing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dorratia.bean.ContactBean;

public class DialingT9Test {

	private static ContactBean contact(String number, String sortKey) {
		ContactBean bean = new ContactBean();
		bean.setPhoneNum(number);
		bean.setSortKey(sortKey);
		return bean;
	}

	@Test
	public void matchesByNumberNameKeysOrInitials() {
		// On the standard keypad "94264" spells z-h-a-n-g and "97" is the initials z and s. "79"
		// has the initials in the wrong order and fails, and an empty query matches nothing.
		// "00138" is found although those digits span the dash in the saved number.
		ContactBean zhangSan = contact("138 0013-8000", "zhang san 张三");
		assertTrue(Dialing.matches(zhangSan, "00138"));
		assertTrue(Dialing.matches(zhangSan, "94264"));
		assertTrue(Dialing.matches(zhangSan, "97"));
		assertFalse(Dialing.matches(zhangSan, "79"));
		assertFalse(Dialing.matches(zhangSan, ""));
	}
}
