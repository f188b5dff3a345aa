/*
 * Checks getCityByNum on numbers written with a country code, spaces or dashes, on area codes of
 * different lengths and on a longer digit string, and checks that an unmatched number maps to an
 * empty string.
 */
package com.dorratia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumbercityTest {

	@Test
	public void findsTheCityByTheLongestKnownPrefix() {
		Numbercity numbercity = new Numbercity();
		assertEquals("北京", numbercity.getCityByNum("+86 138-0013-8000"));
		assertEquals("深圳", numbercity.getCityByNum("075512345678"));
		assertEquals("广州", numbercity.getCityByNum("02012345678"));
		assertEquals("上海", numbercity.getCityByNum("1795102165432100"));
		assertEquals("", numbercity.getCityByNum("99999999"));
	}
}
