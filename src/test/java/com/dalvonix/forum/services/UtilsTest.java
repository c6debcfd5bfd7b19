/*
 * Checks that Utils.saveCookies stores the cookie string of a login reply and that
 * Utils.loadCookies splits it back into a name-to-value map.
 */
package com.dalvonix.forum.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void keepsLoginCookiesAndHandsThemBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Empty before saving, so the test relies on each run starting with fresh application
		// preferences.
		assertTrue(Utils.loadCookies(ctx).isEmpty());
		// the "cookies" value of a login reply, as HttpUtils gathers it from Set-Cookie
		Utils.saveCookies(ctx, "session=9f3a; uid=7");
		Map<String, String> cookies = Utils.loadCookies(ctx);
		// "session=9f3a; uid=7" holds two pairs, so the map has two entries keyed by cookie name.
		assertEquals(2, cookies.size());
		assertEquals("9f3a", cookies.get("session"));
		assertEquals("7", cookies.get("uid"));
	}
}
