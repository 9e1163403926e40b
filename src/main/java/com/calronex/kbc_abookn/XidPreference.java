/*
 * Keeps login details and one session cookie in a private SharedPreferences file and copies them
 * back into static fields of Xidstory_main. put_main_value and put_cookie write the values.
 * get_main_value reloads the user fields, and get_cookie rebuilds the stored cookie into a fresh
 * cookie store. add_cookie builds a temporary store holding that cookie plus a client-type cookie
 * made from the loaded user fields, so get_main_value should run before it. Every method reads
 * through the static context set by the latest constructor call.
 */
package com.calronex.kbc_abookn;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

public class XidPreference {
	  private final String PREF_NAME = "com.calronex.kbc_abookn";
	  /**
	   * This field is static, so each new instance replaces the context that every existing
	   * instance uses.
	   */
	  static Context mContext;
	  
	  public static final String 	PREF_MAIN_VALUE_ID 			= "PREF_MAIN_VALUE_ID";
	  public static final String 	PREF_MAIN_VALUE_PASS 		= "PREF_MAIN_VALUE_PASS";
	  public static final String 	PREF_MAIN_VALUE_NAME 		= "PREF_MAIN_VALUE_NAME";
	  public static final String 	PREF_MAIN_VALUE_REID 		= "PREF_MAIN_VALUE_REID";
	  public static final String 	PREF_MAIN_VALUE_SGUBUN 		= "PREF_MAIN_VALUE_SGUBUN";
	  public static final String 	PREF_MAIN_VALUE_DEPTNAME 		= "PREF_MAIN_VALUE_DEPTNAME";
	  public static final String 	PREF_MAIN_VALUE_MACID 		= "PREF_MAIN_VALUE_MACID";
	  public static final String 	PREF_MAIN_VALUE_MACNAME 		= "PREF_MAIN_VALUE_MACNAME";
	  
	  public static final String 	PREF_USER_AGREEMENT_COOKIE_NAME 				= "PREF_USER_AGREEMENT_COOKIE_NAME";
	  public static final String 	PREF_USER_AGREEMENT_COOKIE_VALUE 			= "PREF_USER_AGREEMENT_COOKIE_VALUE";
	  public static final String 	PREF_USER_AGREEMENT_COOKIE_DOMAIN 				= "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
	  public static final String 	PREF_USER_AGREEMENT_COOKIE_PATH 				= "PREF_USER_AGREEMENT_COOKIE_PATH";
	  
	  public static final String 	PREF_MAIN_VALUE_HYEAR 		= "PREF_MAIN_VALUE_HYEAR";
	  public static final String 	PREF_MAIN_VALUE_HSEMESTER 		= "PREF_MAIN_VALUE_HSEMESTER";
	  
	  
	  public XidPreference(Context context) { 
		  mContext = context; 
		  }

	  public void put(String key, String value) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  // commit writes synchronously and its boolean result is ignored, so a failed write goes
		  // unnoticed here.
		  SharedPreferences.Editor edit = pref.edit(); edit.putString(key, value); edit.commit();
		  }

	  public void put(String key, boolean value) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = pref.edit(); edit.putBoolean(key, value); edit.commit(); 
		  }

	  public void put(String key, int value) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = pref.edit();
		  edit.putInt(key, value);
		  edit.commit(); 
		  }
	  
	  public String getValue(String key, String dftValue) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE); 
		  // getString throws when the key was stored with another type; the catch then returns the
		  // default, as do the int and boolean getters below.
		  try { return pref.getString(key, dftValue); 
		  } catch (Exception e) {
		 return dftValue; } }
	  
	  public int getValue(String key, int dftValue) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE); 
		  try { return pref.getInt(key, dftValue); 
		  } catch (Exception e) {
		 return dftValue; } }

	  public boolean getValue(String key, boolean dftValue) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE); 
		  try { return pref.getBoolean(key, dftValue);
		  } catch (Exception e) {
		 return dftValue; } }
	  
	  
	  public void put_main_value(String userid, String password, String xidname, String did,  String studentgubun, String deptname, String mac_id, String mac_name) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = pref.edit();
		  // All eight changes go into one editor and are applied by a single commit at the end.
		  edit.putString(PREF_MAIN_VALUE_ID, userid);
		  // The password is not kept on the device; the saved session cookie signs the user in.
		  edit.remove(PREF_MAIN_VALUE_PASS);
		  edit.putString(PREF_MAIN_VALUE_NAME, xidname);
		  edit.putString(PREF_MAIN_VALUE_REID, did);
		  edit.putString(PREF_MAIN_VALUE_SGUBUN, studentgubun);
		  edit.putString(PREF_MAIN_VALUE_DEPTNAME, deptname);
		  edit.putString(PREF_MAIN_VALUE_MACID, mac_id);
		  edit.putString(PREF_MAIN_VALUE_MACNAME, mac_name);
		  
		   edit.commit(); 
		   }
	  
	  public void get_main_value(){
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  try{
			 Xidstory_main.xidid = pref.getString(PREF_MAIN_VALUE_ID, "");
			 // put_main_value removes this key, so xidpass comes back empty unless it was written
			 // through put.
			 Xidstory_main.xidpass =  pref.getString(PREF_MAIN_VALUE_PASS, "");
			 Xidstory_main.xidname =  pref.getString(PREF_MAIN_VALUE_NAME, "");
			 Xidstory_main.did = pref.getString(PREF_MAIN_VALUE_REID, ""); 
		 	 // If the stored value is empty or not numeric, studentgubun keeps whatever value it
		 	 // held before.
		 	 try { Xidstory_main.studentgubun =  Integer.parseInt(pref.getString(PREF_MAIN_VALUE_SGUBUN, ""));
		 	 } catch (NumberFormatException e) { }
		 	Xidstory_main.xiddeptnm =  pref.getString(PREF_MAIN_VALUE_DEPTNAME, ""); 
		 	Xidstory_main.mac_id = pref.getString(PREF_MAIN_VALUE_MACID, ""); 
		 	Xidstory_main.mac_name= pref.getString(PREF_MAIN_VALUE_MACNAME, ""); 
		  }
		  catch (Exception e) {
			  
		 // An exception partway through leaves the earlier fields updated and the later ones
		 // unchanged.
		 return ;}
		  }

//쿠키를 넣는다.
	  public void put_cookie(String cookiename, String cookievalue, String cookiedomain, String cookiepath) {
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor edit = pref.edit();
		  edit.putString(PREF_USER_AGREEMENT_COOKIE_NAME, cookiename);
		  edit.putString(PREF_USER_AGREEMENT_COOKIE_VALUE, cookievalue);
		  edit.putString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, cookiedomain);
		  edit.putString(PREF_USER_AGREEMENT_COOKIE_PATH, cookiepath);
		  
		   edit.commit(); 
		   }
	  
	  public void get_cookie(){
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  try{
			  // A missing part becomes an empty string, and the cookie is still built and added.
			  BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			  cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			  cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			  cookie.setVersion(0);
			  cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			 	// The old store is replaced only once the cookie has been built, so an earlier
			 	// exception leaves myCookieStoremain as it was.
			 	Xidstory_main.myCookieStoremain = new PersistentCookieStore(mContext);
			 	Xidstory_main.myCookieStoremain.addCookie(cookie);
		  }
		  catch (Exception e) {
			  
		 return ;}
		  }
	  
	  
	  public void add_cookie(){
		  SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		  try{
			  BasicClientCookie cookie = new BasicClientCookie(pref.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			  cookie.setValue(pref.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
			  cookie.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
			  cookie.setVersion(0);
			  cookie.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
			 	// The store is replaced before the rest of the work, so an exception after this
			 	// line leaves tempCookieStoremain holding none of the new cookies.
			 	Xidstory_main.tempCookieStoremain = new PersistentCookieStore(mContext);
 	    	long now = System.currentTimeMillis();
 	    	Date date = new Date(now);
 	    	// The pattern gives 14 digits in the device's default time zone, and Locale.KOREA
 	    	// fixes the digits and symbols used.
 	    	SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
 	    	String time = sdfCurrent.format(date);
 	    	// timestamp reversed character by character
 	    	String Rtime="";
 	    	// For a time string "12345678901234", the loop builds Rtime "43210987654321".
 	    	for(int i=time.length();i>0;i--){
 	    		Rtime=Rtime+time.substring(i-1,i);
 	    	}
 	    	
 	    	String clienttype="";
 	    	// Only the value 1 gives STUDENT; any other value, including one left unchanged by a
 	    	// failed parse, gives PROFFESOR.
 	    	if(Xidstory_main.studentgubun==1)
 	    		clienttype="STUDENT";
 	    	else
 	    		clienttype="PROFFESOR";
 	    	// With xidid "u1" and sitename "s", the string is
 	    	// "43210987654321,u1,s,STUDENT,12345678901234"; a comma inside a field shifts the
 	    	// fields that follow.
 	    	String users_info=Rtime+","+Xidstory_main.xidid+","+Xidstory_main.sitename+","+clienttype+","+time+"";
 	    	kisa kisa = new kisa();
			  // The cookie value is the result of kisa.sencrypt on users_info, not the plain
			  // string.
			  BasicClientCookie cookiemain = new BasicClientCookie("xidstory_client_type", kisa.sencrypt(users_info));
				cookiemain.setValue(kisa.sencrypt(users_info));
				// The domain and path come from the stored cookie, so both cookies are sent to the
				// same host and path.
				cookiemain.setDomain(pref.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
				cookiemain.setVersion(0);
				cookiemain.setPath(pref.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
				// The stored cookie is added first and the client-type cookie second.
				Xidstory_main.tempCookieStoremain.addCookie(cookie);
				Xidstory_main.tempCookieStoremain.addCookie(cookiemain);
		  }
		  catch (Exception e) {
			  
		 return ;}
		  }
	  }
