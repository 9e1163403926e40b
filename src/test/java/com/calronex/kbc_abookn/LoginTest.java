/*
 * Signs in against the local school server and checks what stays behind: the user fields in the
 * preferences and statics, and the session cookie's name and domain. A second test clears the
 * statics and the cookie store as a new process would have them, starts the launcher, and expects
 * it to restore both and the timetable to load.
 */
package com.calronex.kbc_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {
	XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());

	@Test
	public void signInSavesUserAndSessionOnlyWhenRight() throws Exception {
		// The wrong password comes first, while nothing is saved, so empty preferences afterwards
		// show that a refused login writes nothing.
		loginActivity wrong = signIn("20231234", "wrong");
		assertEquals(wrong.getText(R.string.login_fail).toString(), ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertEquals("", pref.getValue(XidPreference.PREF_MAIN_VALUE_ID, ""));
		assertEquals("", pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_NAME, ""));

		loginActivity right = signIn("20231234", "pass1234");
		assertTrue(right.isFinishing());
		assertEquals("20231234", pref.getValue(XidPreference.PREF_MAIN_VALUE_ID, ""));
		assertEquals("김민준", Xidstory_main.xidname);
		assertEquals(1, Xidstory_main.studentgubun);
		assertEquals("XIDSESSION", pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_NAME, ""));
		// The domain is the host the request went to, since the server's Set-Cookie header names
		// only a Path.
		assertEquals("127.0.0.1", pref.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
	}

	@Test
	public void newStartRestoresSessionAndLoadsTimetable() throws Exception {
		signIn("20231234", "pass1234");
		// A new process: the launcher's fields are empty until it loads what was saved.
		Xidstory_main.xidid = "";
		Xidstory_main.xidname = "";
		Xidstory_main.studentgubun = 0;
		Xidstory_main.myCookieStoremain = null;
		Xidstory_main start = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		assertTrue(start.isFinishing());
		assertEquals("20231234", Xidstory_main.xidid);
		assertEquals("김민준", Xidstory_main.xidname);
		assertEquals(1, Xidstory_main.studentgubun);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(timetable3.class.getName(), next.getComponent().getClassName());
		timetable3 t = openTimetable(Robolectric.buildActivity(timetable3.class, next));
		// Five rows mean the request carried the restored session. Without one the server answers
		// NoLogin and the timetable would start the login screen.
		assertEquals(5, rows(t).length);
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
