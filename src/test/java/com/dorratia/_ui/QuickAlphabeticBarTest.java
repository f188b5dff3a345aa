/*
 * Checks how the alphabet bar maps a touch height to a key.
 */
package com.dorratia._ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickAlphabeticBarTest {

	@Test
	public void letterIndexFollowsTheHeightTouched() {
		// The expected keys fit 28 equal rows (a first key, then #, then A to Z) of 280/28 = 10 px
		// each. So 0 falls in row 0, 15 in row 1, 25 in row 2 and 279 in row 27, while 400, past
		// the end, is held to the last row.
		assertEquals("搜", QuickAlphabeticBar.keyAt(0, 280));
		assertEquals("#", QuickAlphabeticBar.keyAt(15, 280));
		assertEquals("A", QuickAlphabeticBar.keyAt(25, 280));
		assertEquals("Z", QuickAlphabeticBar.keyAt(279, 280));
		assertEquals("Z", QuickAlphabeticBar.keyAt(400, 280));
	}
}
