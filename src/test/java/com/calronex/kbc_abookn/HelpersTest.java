/*
 * Checks the shared helpers under Robolectric's application context: the kisa cipher,
 * Utils.CopyStream, the typed values of XidPreference, and how the user and cookie it saved reach
 * the Xidstory_main statics and cookie stores. Tests of XidPreference write their values first and
 * read them back through its load methods, since those methods fill the statics from the
 * preferences.
 */
package com.calronex.kbc_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.cookie.Cookie;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());

	@Test
	public void kisaRoundTripsAndRejectsForeignText() throws Exception {
		kisa k = new kisa();
		String text = "{\"xidedu\":{\"xmsg\":\"Ok\",\"xidname\":\"김민준\"}}";
		String cipher = k.sencrypt(text);
		// The non-ASCII name shows both that UTF-8 survives the round trip and that no plain text
		// appears in the cipher text.
		assertFalse(cipher.contains("김민준"));
		assertEquals(text, k.sdecrypt(cipher));
		// Both inputs here end as "" because sdecrypt catches every failure, whether it comes from
		// Base64 decoding or from removing the padding.
		assertEquals("", k.sdecrypt("not a cipher text"));
		assertEquals("", k.sdecrypt("QUJDREVGR0hJSktMTU5PUA=="));
	}

	@Test
	public void copyStreamCopiesWhole() {
		byte[] data = new byte[5000];
		// A fixed seed makes the 5000 bytes, and so any failure, the same on every run.
		new Random(1).nextBytes(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.CopyStream(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void preferenceValuesAndDefaults() {
		pref.put("s", "text");
		pref.put("i", 7);
		pref.put("b", true);
		assertEquals("text", pref.getValue("s", ""));
		assertEquals(7, pref.getValue("i", 0));
		assertTrue(pref.getValue("b", false));
		assertEquals("none", pref.getValue("absent", "none"));
		assertEquals(-1, pref.getValue("absent", -1));
		// A key saved as another type gives the default.
		assertEquals(-1, pref.getValue("s", -1));
	}

	@Test
	public void mainValueFillsLauncherFields() {
		pref.put(XidPreference.PREF_MAIN_VALUE_PASS, "old");
		pref.put_main_value("prof01", "pw", "이서연", "P0001", "2", "컴퓨터공학과", "m1", "phone");
		pref.get_main_value();
		assertEquals("prof01", Xidstory_main.xidid);
		// The password is not kept in the preferences file, and one saved before is removed.
		assertEquals("", pref.getValue(XidPreference.PREF_MAIN_VALUE_PASS, ""));
		assertEquals("이서연", Xidstory_main.xidname);
		assertEquals("P0001", Xidstory_main.did);
		// put_main_value takes studentgubun as the string "2", and the static holds the int 2.
		assertEquals(2, Xidstory_main.studentgubun);
		assertEquals("컴퓨터공학과", Xidstory_main.xiddeptnm);
		assertEquals("m1", Xidstory_main.mac_id);
		assertEquals("phone", Xidstory_main.mac_name);
	}

	/**
	 * A later cookie with a name replaces an earlier one, so a store holding a name twice shows
	 * the last.
	 */
	static Map<String, Cookie> byName(Iterable<Cookie> cookies) {
		Map<String, Cookie> map = new HashMap<>();
		for (Cookie c : cookies)
			map.put(c.getName(), c);
		return map;
	}

	@Test
	public void savedCookieIsRestoredIntoMainStore() {
		pref.put_cookie("XIDSESSION", "abc", "127.0.0.1", "/");
		pref.get_cookie();
		Cookie c = byName(Xidstory_main.myCookieStoremain.getCookies()).get("XIDSESSION");
		assertEquals("abc", c.getValue());
		assertEquals("127.0.0.1", c.getDomain());
		assertEquals("/", c.getPath());
	}

	@Test
	public void addCookieAddsSessionAndClientType() throws Exception {
		pref.put_cookie("XIDSESSION", "abc", "127.0.0.1", "/");
		Xidstory_main.xidid = "20231234";
		Xidstory_main.sitename = "campus";
		// Both studentgubun values run through add_cookie with the same session, so only the type
		// word should differ between the passes.
		for (int gubun = 1; gubun <= 2; gubun++) {
			Xidstory_main.studentgubun = gubun;
			pref.add_cookie();
			Map<String, Cookie> cookies = byName(Xidstory_main.tempCookieStoremain.getCookies());
			assertEquals("abc", cookies.get("XIDSESSION").getValue());
			String[] info = new kisa().sdecrypt(cookies.get("xidstory_client_type").getValue()).split(",");
			// Field 0 must be field 4 reversed: a field 4 of "abcdefghijklmn" requires a field 0
			// of "nmlkjihgfedcba". The fields are split on commas, so none of them may contain
			// one.
			assertEquals(new StringBuilder(info[4]).reverse().toString(), info[0]);
			assertEquals(14, info[4].length());
			assertEquals("20231234", info[1]);
			assertEquals("campus", info[2]);
			assertEquals(gubun == 1 ? "STUDENT" : "PROFFESOR", info[3]);
		}
	}
}
