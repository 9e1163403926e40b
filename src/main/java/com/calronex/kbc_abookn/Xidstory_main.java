/*
 * Loads the saved user into the static fields and the saved session into a cookie store, then
 * opens timetable3 and closes itself, so the timetable's first request already carries both; the
 * statics are the signed-in state every screen reads.
 */
package com.calronex.kbc_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The launcher: loads the saved user and session, then opens the timetable. Its static fields
 * hold the signed-in user for the other screens.
 */
public class Xidstory_main extends Activity {
	/** The server's base URL, ending in "/". */
	public static final String PREF_MAIN_URL = "PREF_MAIN_URL";

	public static String xidid = "", xidpass = "", xidname = "", did = "", xiddeptnm = "",
			mac_id = "", mac_name = "", sitename = "", psokchk = "0";
	public static int studentgubun;
	public static long logouttime;
	public static PersistentCookieStore myCookieStoremain, tempCookieStoremain;

	/**
	 * Gives the saved base, or the main_url resource when none is saved, with path appended
	 * unchanged: a base ending in "/app/" and the path "login" give ".../app/login".
	 */
	public static String MainURL(Context context, String path) {
		return new XidPreference(context).getValue(PREF_MAIN_URL,
				context.getString(R.string.main_url)) + path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XidPreference pref = new XidPreference(this);
		pref.get_main_value();
		pref.get_cookie();
		startActivity(new Intent(this, timetable3.class));
		finish();
	}
}
