/*
 * Shows the signed-in user's weekly class timetable in two views: a list of class sessions and a
 * grid of six day columns, Monday to Saturday. On the first window focus, listshowtimetable posts
 * to the server, decrypts the reply with shinc and parses it as JSON. It stores each dated session
 * in the SQLite table newtimetable2 and builds the list rows, then calls timetable_refresh.
 * timetable_refresh groups one week's sessions from newtimetable2 into blocks in newtimetable and
 * draws them through addsay and addtime. Static fields shared by these methods (dayplus, imgsun,
 * startchk, m_orders, viewstyle) keep their values across instances of the activity.
 */
package com.calronex.kbc_abookn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timetable3 extends Activity implements View.OnTouchListener {
	static Button backbutton, homebutton, botbackbutton, bothomebutton;
	LinearLayout col1, col2, col3, col4, col5, col6 ,
			mainlinear, centermainline,yline;
	LinearLayout centermainline2,centermainline3;
	private LinearLayout container;
	/**
	 * Decrypts the raw response body in listshowtimetable before it is parsed as JSON.
	 */
	kisa shinc;
	static ScrollView scr1;
	/**
	 * Gate for the one network load: onCreate sets it to 0 and the first onWindowFocusChanged sets
	 * it to 1, so later focus changes do not reload.
	 */
	static int startchk=0;
	/**
	 * Colour slot 1..15 for the next grid block. addtime advances it before use, and because it is
	 * static the colour sequence carries on across refreshes and new instances.
	 */
	static int imgsun;
	
	Handler bthandler;
	TextView text001, text002, text003, text004, text005, text006, text007,
			text008, text009, text010, text011, text012, text013, text014,
			text015, text016,text1011,text1012,text1013,text1014,text1015,text1056;
	TextView text101,text102,text103,text104,text105,text106,text107,text108,text109,text110,text111;
					
	/**
	 * One Toast reused by toastshow, so a new message replaces the text of a showing one instead
	 * of queuing another.
	 */
	Toast t = null;

	/**
	 * Day offset from today that getCurWeek adds before picking a weekday. The lower buttons move
	 * it by 7 to change the week, and being static it keeps the chosen week when the activity is
	 * reopened.
	 */
	static int dayplus = 0;

	/**
	 * Creates the shared Toast on first use and afterwards only swaps its text, then shows it.
	 */
	public void toastshow(String sss) {
		if (t == null) {
			t = Toast.makeText(this, sss, Toast.LENGTH_SHORT);
		} else {
			t.setText(sss);
		}
		t.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetableview3);

		centermainline = findViewById(R.id.centermainline);
		mainlinear = findViewById(R.id.mainlinear);
		yline = findViewById(R.id.yline);
		col1 = findViewById(R.id.col1);
		col2 = findViewById(R.id.col2);
		col3 = findViewById(R.id.col3);
		col4 = findViewById(R.id.col4);
		col5 = findViewById(R.id.col5);
		col6 = findViewById(R.id.col6);
		scr1 = findViewById(R.id.scr1);
		backbutton = findViewById(R.id.backbutton);
		homebutton = findViewById(R.id.homebutton);
		botbackbutton = findViewById(R.id.botbackbutton);
		bothomebutton = findViewById(R.id.bothomebutton);
		mylistview = findViewById(R.id.mlist);
		
		// The view captured to an image by bthandler. It is the same view as centermainline3,
		// which the toggle button shows in list mode.
		container = findViewById(R.id.centermainline3);
		
		centermainline2 = findViewById(R.id.centermainline2);
		centermainline3 = findViewById(R.id.centermainline3);

		text1011 = findViewById(R.id.text1011);
		text1012 = findViewById(R.id.text1022);
		text1013 = findViewById(R.id.text1033);
		text1014 = findViewById(R.id.text1044);
		text1015 = findViewById(R.id.text1055);
		text1056 = findViewById(R.id.text1056);

		// Each header reads "label, newline, MM/dd": getCurWeek returns "MMdd", and the first two
		// and last two characters are joined with a slash. timetable_refresh rewrites these
		// whenever dayplus changes.
		text1011 .setText(getText(R.string.sub3_string1).toString() + "\n" + getCurWeek(1).substring(0, 2) + "/" + getCurWeek(1).substring(2, 4));
		text1012 .setText(getText(R.string.sub3_string2).toString() + "\n" + getCurWeek(2).substring(0, 2) + "/" + getCurWeek(2).substring(2, 4));
		text1013 .setText(getText(R.string.sub3_string3).toString() + "\n" + getCurWeek(3).substring(0, 2) + "/" + getCurWeek(3).substring(2, 4));
		text1014 .setText(getText(R.string.sub3_string4).toString() + "\n" + getCurWeek(4).substring(0, 2) + "/" + getCurWeek(4).substring(2, 4));
		text1015 .setText(getText(R.string.sub3_string5).toString() + "\n" + getCurWeek(5).substring(0, 2) + "/" + getCurWeek(5).substring(2, 4));
		text1056 .setText(getText(R.string.sub3_string6).toString() + "\n" + getCurWeek(6).substring(0, 2) + "/" + getCurWeek(6).substring(2, 4));

		text001 = findViewById(R.id.text001);
		text002 = findViewById(R.id.text002);
		text003 = findViewById(R.id.text003);
		text004 = findViewById(R.id.text004);
		text005 = findViewById(R.id.text005);
		text006 = findViewById(R.id.text006);
		text007 = findViewById(R.id.text007);
		text008 = findViewById(R.id.text008);
		text009 = findViewById(R.id.text009);
		text010 = findViewById(R.id.text010);
		text011 = findViewById(R.id.text011);
		text012 = findViewById(R.id.text012);
		text013 = findViewById(R.id.text013);
		text014 = findViewById(R.id.text014);
		text015 = findViewById(R.id.text015);
		text016 = findViewById(R.id.text016);

		text101 = findViewById(R.id.text101);
		text102 = findViewById(R.id.text102);
		text103 = findViewById(R.id.text103);
		text104 = findViewById(R.id.text104);
		text105 = findViewById(R.id.text105);
		text106 = findViewById(R.id.text106);
		text107 = findViewById(R.id.text107);
		text108 = findViewById(R.id.text108);
		text109 = findViewById(R.id.text109);
		text110 = findViewById(R.id.text110);
		text111 = findViewById(R.id.text111);
		
		
		// Hour row labels: rows 0 to 15 for 08:00 to 23:00, matching the grid, which starts at
		// 08:00.
		text001.setText("0"+getText(R.string.chmsg_str62).toString() + "\n08:00");
		text002.setText("1"+getText(R.string.chmsg_str62).toString() + "\n09:00");
		text003.setText("2"+getText(R.string.chmsg_str62).toString() + "\n10:00");
		text004.setText("3"+getText(R.string.chmsg_str62).toString() + "\n11:00");
		text005.setText("4"+getText(R.string.chmsg_str62).toString() + "\n12:00");
		text006.setText("5"+getText(R.string.chmsg_str62).toString() + "\n13:00");
		text007.setText("6"+getText(R.string.chmsg_str62).toString() + "\n14:00");
		text008.setText("7"+getText(R.string.chmsg_str62).toString() + "\n15:00");
		text009.setText("8"+getText(R.string.chmsg_str62).toString() + "\n16:00");
		text010.setText("9"+getText(R.string.chmsg_str62).toString() + "\n17:00");
		text011.setText("10"+getText(R.string.chmsg_str62).toString() + "\n18:00");
		text012.setText("11"+getText(R.string.chmsg_str62).toString() + "\n19:00");
		text013.setText("12"+getText(R.string.chmsg_str62).toString() + "\n20:00");
		text014.setText("13"+getText(R.string.chmsg_str62).toString() + "\n21:00");
		text015.setText("14"+getText(R.string.chmsg_str62).toString() + "\n22:00");
		text016.setText("15"+getText(R.string.chmsg_str62).toString() + "\n23:00");

		// A second column of period labels with fixed start times; text104 carries only a time and
		// no period name.
		text101.setText("Z교시"+"\n08:10");
		text102.setText("A교시"+"\n09:30");
		text103.setText("B교시"+"\n11:00");
		text104.setText("12:30"+"\n");
		text105.setText("C교시"+"\n13:30");
		text106.setText("D교시"+"\n15:00");
		text107.setText("E교시"+"\n16:30");
		text108.setText("F교시"+"\n18:00");		
		text109.setText("G교시"+"\n19:30");
		text110.setText("H교시"+"\n21:00");		
		text111.setText("I교시"+"\n22:30");		
		
		// Saves a picture of container as a JPEG when a message arrives; onOptionsItemSelected
		// posts the message from the save_image menu item.
		bthandler = new Handler(){
        	@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg){   
        		// Drops any further queued message 0, so repeated menu taps already in the queue
        		// produce one capture.
        		bthandler.removeMessages(0);
        		container.setDrawingCacheEnabled(true);
        		container.buildDrawingCache(true);
        		// The bitmap takes the view's measured size, so it covers the whole content,
        		// including parts scrolled out of sight. RGB_565 has no alpha channel.
        		Bitmap cap = Bitmap.createBitmap(container.getMeasuredWidth(),container.getMeasuredHeight(), Bitmap.Config.RGB_565);
        		Canvas canvas = new Canvas(cap);
        		container.draw(canvas);
        		
        		FileOutputStream fos;
				try {
					// Writes to a fixed file name in external storage, so each save overwrites the
					// previous image.
					fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/xidtimetable.jpeg");
					Log.e("fos", "fosss");
					if(cap != null )
						Log.e("fos", "capt");
					else
						Log.e("fos", "captnull");
					// Quality 100 is the highest JPEG quality. The stream is written through
					// compress.
					cap.compress(Bitmap.CompressFormat.JPEG, 100 ,fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
        	}
		};  
		
		// 하단 시간표 이전버튼
		botbackbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moves one week back. timetable_refresh redraws the grid from newtimetable2
				// without contacting the server again.
				dayplus -= 7;
				timetable_refresh();

			}
		});

		// 하단 시간표 다음버튼
		bothomebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dayplus += 7;
				timetable_refresh();
			}
		});

		// 상단 이전버튼
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 상단 홈버튼
		homebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles between list and grid. The button label names the mode the next tap will
				// switch to, and only one of centermainline2 and centermainline3 is visible at a
				// time.
				if (viewstyle.equals("grid")) {
					viewstyle = "list";
					homebutton.setText(getText(R.string.chmsg_str64).toString());
					centermainline2.setVisibility(View.GONE);
					centermainline3.setVisibility(View.VISIBLE);					
				} else {
					viewstyle = "grid";
					homebutton.setText(getText(R.string.chmsg_str65).toString());
					centermainline2.setVisibility(View.VISIBLE);
					centermainline3.setVisibility(View.GONE);					
				}

			}
		});
		shinc = new kisa();
		
		// Re-arms the first-focus load for this new instance, because startchk is static and may
		// still be 1 from an earlier one.
		startchk=0;
	}

	

	/**
	 * The load waits for window focus because by then layout has run and col1.getHeight() is
	 * known. addsay and addtime size every block from that height, and it would be 0 in onCreate.
	 */
	public void onWindowFocusChanged(boolean hasFocus ){
		if(startchk==0){
			Log.e("col1",Integer.toString(col1.getHeight()));
			listshowtimetable();
			startchk=1;
		}
		
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_image) {
            // Hands the capture to bthandler so it runs after the menu callback returns.
            bthandler.sendEmptyMessage(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	public void onResume() {
		super.onResume();
	}
	/**
	 * Returns the "MMdd" date of weekday sun (1 Monday ... 7 Sunday) in the week that lies dayplus
	 * days from today. Any other sun returns the shifted date itself. With dayplus 7, each header
	 * moves to the same weekday one week later.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurWeek(int sun) {
		// 현재 날짜 구하기
		SimpleDateFormat sdFormat = new SimpleDateFormat("MMdd");
		Calendar cal = Calendar.getInstance();
		// The offset is applied first, so the weekday is then chosen within the shifted week.
		cal.add(Calendar.DAY_OF_YEAR, dayplus);
		switch (sun) {
		case 1:
			// Setting DAY_OF_WEEK moves the date inside the calendar's current week, whose first
			// day comes from the default locale. So whether Sunday (7) falls before or after
			// Monday depends on that locale.
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			break;
		case 2:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			break;
		case 3:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			break;
		case 4:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			break;
		case 5:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			break;
		case 6:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			break;
		case 7:
			cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			break;
		default:
			break;
		}
		return sdFormat.format(cal.getTime());
	}

	// 시간표 리스트 보기
	static ArrayList<Feed> m_orders;
	static FeedAdapter m_adapter;
	/**
	 * Current display mode, "list" or "grid", flipped by homebutton. Static, so the field persists
	 * across instances while a new layout starts with whatever visibility the XML gives.
	 */
	static String viewstyle = "list";
	static ListView mylistview;

	/**
	 * Loads the timetable from the server, rebuilds newtimetable2 and the list rows, then redraws
	 * the grid. Every step after the request runs asynchronously in the response handler.
	 */
	public void listshowtimetable() {
		
		// No request is sent while Xidstory_main.psokchk is "1"; the views keep only their header
		// labels.
		if( Xidstory_main.psokchk.equals("1") ){
			
			return;
		}

		// get_internet returns true when no connection is found; it has already shown a toast in
		// that case.
		if (get_internet())
			return;

		String urldata = Xidstory_main.MainURL(getApplicationContext(), "")
				+ "timetable";
		// A studentgubun of 2 switches to the professor endpoint. Both endpoints return the same
		// JSON shape as parsed below.
		if(Xidstory_main.studentgubun==2){
			urldata = Xidstory_main.MainURL(getApplicationContext(), "") + "timetable_for_professor";
		}

		AsyncHttpClient client = new AsyncHttpClient();

		// Sends the cookies held in Xidstory_main's shared store. The request body is empty, with
		// a 25-second timeout.
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25000);
		client.post(urldata, null, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				String jstring = "";

				if (binaryData != null) {
					try {
						// The body is decrypted as a whole string. Any decoding failure leaves
						// jstring empty.
						jstring = shinc.sdecrypt(new String(binaryData));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						jstring = "";
					}
				} else {
					jstring = "";
				}

				// An empty reply shows a message. Parsing still runs, and JSONObject then throws
				// on "", which the catch below logs.
				if (jstring.equals("")) {
					toastshow(getText(R.string.all_message1).toString());
				}
				Log.e("timetable", jstring);

				try {
					// Expected shape: an "xidedu" object whose "xmsg" is "Ok" or "NoLogin", plus a
					// "rollbook" array when the reply is Ok.
					JSONObject json = new JSONObject(jstring);
					JSONObject one = json.getJSONObject("xidedu");
					String xmsg = one.getString("xmsg");

					// A fresh list each load, so rows from an earlier load never mix with new
					// ones.
					m_orders = new ArrayList<Feed>(1);
					if (m_orders != null) {
						m_orders.clear();
					}

					// An expired session opens the login screen in "prelogin" mode.
					// Xidstory_main.logouttime limits this to once every 10 seconds across screens
					// that share it.
					if (xmsg.equals("NoLogin")
							&& (System.currentTimeMillis() - Xidstory_main.logouttime) > 10000) {
						Xidstory_main.logouttime = System.currentTimeMillis(); 
						Intent myintent = new Intent(getApplicationContext(), loginActivity.class);
						myintent.putExtra("mode", "prelogin");
						startActivity(myintent);
					}

					// Only an Ok reply rewrites the database and the grid; any other xmsg leaves
					// both as they were, apart from the list, which is given the empty m_orders.
					if (xmsg.equals("Ok")) {
						JSONArray jrollbook = json.getJSONArray("rollbook");
						int roollbookcnt = jrollbook.length();
						String sqlcreate = "";
						String sqlinsert = "";

						SQLiteDatabase db = openOrCreateDatabase("xid_menu",
								Context.MODE_PRIVATE, null);

						// Both tables are dropped and recreated, so a load replaces all stored
						// sessions instead of adding to them.
						db.execSQL("drop table if exists newtimetable");
						sqlcreate = "create table if not exists newtimetable("
								+ "sun INTEGER PRIMARY KEY AUTOINCREMENT," +

								"sugang_code TEXT," + "sugang_name TEXT,"
								+ // 과목명
								"professor_name TEXT," + "class_room TEXT,"
								+ "sugang_string_time TEXT,"
								+ "sugang_starttime TEXT,"
								+ "sugang_endtime TEXT,"
								+ "sugang_sub_code TEXT,"
								+ "day TEXT);";
						db.execSQL(sqlcreate);
						
						//대체 시간표 생성하기
						db.execSQL("drop table if exists newtimetable2");
						sqlcreate = "create table if not exists newtimetable2("
								+ "sun INTEGER PRIMARY KEY AUTOINCREMENT," +

								"sugang_code TEXT," + "sugang_name TEXT,"
								+ // 과목명
								"professor_name TEXT," + "class_room TEXT,"
								+ "sugang_string_time TEXT,"
								+ "sugang_starttime TEXT,"
								+ "sugang_endtime TEXT,"								
								+ "sugang_order_date TEXT," //대체 날짜
								+ "day TEXT);";
						db.execSQL(sqlcreate);
						
						//대체시간표 db에 insert하기
						db.beginTransaction();
						
						// Each rollbook entry is a course with numbered session keys
						// "sugang_order_N_*". N runs 1 to 19, and only numbers whose _date key
						// exists are read; missing numbers are skipped, not treated as the end.
						for (int jr = 0; jr < roollbookcnt; jr++) {
							for (int oj = 1; oj < 20; oj++) {
								if (jrollbook.getJSONObject(jr).has(
										"sugang_order_" + Integer.toString(oj)
												+ "_date")) {
									
									String stime = jrollbook.getJSONObject(jr).getString("sugang_starttime");
									String etime = jrollbook.getJSONObject(jr).getString("sugang_endtime");
									String sroom = jrollbook.getJSONObject(jr).getString("class_room");
									String week = jrollbook.getJSONObject(jr).getString("sugang_order_"+ Integer.toString(oj)+ "_date");
									String sugang_order_modify_date = jrollbook.getJSONObject(jr).getString("sugang_order_"+ Integer.toString(oj)+ "_modify_date");
									String sugang_order_modify_stime = jrollbook.getJSONObject(jr).getString("sugang_order_"+ Integer.toString(oj)+ "_modify_stime");
									String sugang_order_modify_etime = jrollbook.getJSONObject(jr).getString("sugang_order_"+ Integer.toString(oj)+ "_modify_etime");
									String sugang_order_modify_room = jrollbook.getJSONObject(jr).getString("sugang_order_"+ Integer.toString(oj)+ "_modify_room");
									// A modify_date of "00000000" means the session was not moved.
									// Otherwise its last four characters become the session day,
									// matching the "MMdd" strings from getCurWeek.
									if(!sugang_order_modify_date.equals("00000000"))
										week = sugang_order_modify_date.substring(4, 8);
									// "0000" in a modified time means "unchanged", so the course's
									// base start or end time is kept.
									if(sugang_order_modify_stime.equals("0000"))
										sugang_order_modify_stime = stime;
									if(sugang_order_modify_etime.equals("0000"))
										sugang_order_modify_etime = etime;
									// The room falls back to the base room when the modified room
									// is JSON null, which getString returns as the text "null".
									if(sugang_order_modify_room==null || sugang_order_modify_room.equals("null"))
										sugang_order_modify_room = sroom;
									
									sqlinsert = "insert into newtimetable2(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_order_date,day ) values(?,?,?,?,?,?,?,?,?);";
									// In newtimetable2 the day column holds the rollbook index jr,
									// not a weekday. Sessions are found by sugang_order_date
									// instead.
									db.execSQL(sqlinsert, new Object[] {
											jrollbook.getJSONObject(jr).getString("sugang_code"),
											jrollbook.getJSONObject(jr).getString("sugang_name"),
											jrollbook.getJSONObject(jr).getString("professor_name"),
											sugang_order_modify_room,
											jrollbook.getJSONObject(jr).getString("sugang_string_time"),
											sugang_order_modify_stime,
											sugang_order_modify_etime,
											week, Integer.toString(jr) });
								}
							}							
						}
						// All session inserts commit together; timetable_refresh reads this table
						// for every week.
						db.setTransactionSuccessful();
						db.endTransaction();

						String beforedoya = "";
						// j runs 1 to 6, Monday to Saturday, matching the six grid columns.
						for (int j = 1; j < 7; j++) {
							beforedoya = "";
							if (j == 1) {
								beforedoya = getText(R.string.timetable_string1)
										.toString();
							}
							if (j == 2) {
								beforedoya = getText(R.string.timetable_string2)
										.toString();
							}
							if (j == 3) {
								beforedoya = getText(R.string.timetable_string3)
										.toString();
							}
							if (j == 4) {
								beforedoya = getText(R.string.timetable_string4)
										.toString();
							}
							if (j == 5) {
								beforedoya = getText(R.string.timetable_string5)
										.toString();
							}
							if (j == 6) {
								beforedoya = getText(R.string.timetable_string6)
										.toString();
							}
							if (j == 7) {
								beforedoya = getText(R.string.timetable_string7)
										.toString();
							}
							String beforeweek = "";
							String beforecode = "";
							int calunit = 0, unitcnt = 0;
							String unitkey = "";
							// 시간차이 20분이상 거리는 다른 강의냐
							for (int ijk = 0; ijk < roollbookcnt; ijk++) {
								for(int ll=1;ll<20;ll++){
									if (!jrollbook.getJSONObject(ijk).has(
											"sugang_order_" + Integer.toString(ll)
													+ "_date"))
										continue;
									String stime = jrollbook.getJSONObject(ijk).getString("sugang_starttime");
									String etime = jrollbook.getJSONObject(ijk).getString("sugang_endtime");
									String sroom = jrollbook.getJSONObject(ijk).getString("class_room");

									String week = jrollbook.getJSONObject(ijk).getString(
											"sugang_order_"+ Integer.toString(ll)+ "_date");
									String sugang_order_modify_week = jrollbook.getJSONObject(ijk)
											.getString("sugang_order_"+ Integer.toString(ll)+ "_modify_date");
									
									String sugang_order_modify_stime = jrollbook.getJSONObject(ijk)
											.getString("sugang_order_"+ Integer.toString(ll)+ "_modify_stime");
									String sugang_order_modify_etime = jrollbook.getJSONObject(ijk)
											.getString("sugang_order_"+ Integer.toString(ll)+ "_modify_etime");
									String sugang_order_modify_room = jrollbook.getJSONObject(ijk)
											.getString("sugang_order_"+ Integer.toString(ll)+ "_modify_room");
									
									if(!sugang_order_modify_week.equals("00000000"))
										week = sugang_order_modify_week.substring(4, 8);
									if(sugang_order_modify_stime.equals("0000"))
										sugang_order_modify_stime = stime;
									if(sugang_order_modify_etime.equals("0000"))
										sugang_order_modify_etime = etime;
									if(sugang_order_modify_room==null || sugang_order_modify_room.equals("null"))
										sugang_order_modify_room = sroom;
									
									// The effective day, "MMdd", must equal weekday j's date in
									// the week chosen by dayplus.
									if(!week.equals(getCurWeek(j)))
										continue;

									// 그날의 첫 과목만 요일 표시("1")
									String daychk;
									// beforeweek starts empty for each day, so the first matching
									// session of a day gets "1" and the rest get "2". FeedAdapter
									// shows the weekday label only on "1" rows.
									if (beforedoya.equals(beforeweek)) {
										daychk = "2";
									} else {
										daychk = "1";
										beforeweek = beforedoya;
									}
										
									//과목코드 검색
									String subcode = jrollbook.getJSONObject(ijk)
											.getString("sugang_code");
									// For a code with segments "A-B-C-D", subcodex becomes "C" for
									// the display name and subcode becomes "A-B-C". A code with
									// fewer than four segments is shown whole. A code without "-"
									// keeps its full text as subcode.
									String[] scode = subcode.split("-");
									String subcodex = scode.length >= 4 ? scode[2] : subcode;
									
									if (scode.length != 0) {
										subcode = scode[0];
										for (int g = 1; g < scode.length - 1; g++) {
											subcode += "-" + scode[g];
										}
									}

									// 시작/종료 시간을 분으로 변경
									int sttime = 0;
									// Start time in minutes, e.g. "0930" gives 570. It is computed
									// only when the end time is longer than three characters and
									// stays 0 otherwise.
									if (sugang_order_modify_etime.length() > 3)
										sttime = Integer.parseInt(sugang_order_modify_stime
												.substring(0, 2)) * 60
												+ Integer.parseInt(sugang_order_modify_stime
														.substring(2, 4));

									int ettime = Integer.parseInt(sugang_order_modify_etime
											.substring(0, 2)) * 60
											+ Integer.parseInt(sugang_order_modify_etime
													.substring(2, 4));

									// Consecutive sessions of the same course join one block
									// unless the new start is more than 20 minutes from the
									// previous end. Example: 0900–0950 then 1000–1050 differ by 10
									// minutes and share a unit; a start at 1100 would open a new
									// one.
									if (!beforecode.equals(subcode)) {
										unitcnt++;
										beforecode = subcode;
									} else if (Math.abs(sttime - calunit) > 20) {
										unitcnt++;
									}

									// Unit keys such as "A-B-C1" and "A-B-C2" keep two separate
									// blocks of one course apart.
									unitkey = subcode + Integer.toString(unitcnt);
									
									sqlinsert = "insert into newtimetable(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_sub_code,day ) values(?,?,?,?,?,?,?,?,?);";
									// These rows are not the ones drawn: timetable_refresh, called
									// after this loop, drops newtimetable and rebuilds it from
									// newtimetable2.
									db.execSQL(sqlinsert, new Object[] {
											jrollbook.getJSONObject(ijk).getString("sugang_code"),
											jrollbook.getJSONObject(ijk).getString("sugang_name"),
											jrollbook.getJSONObject(ijk).getString("professor_name"),
											sugang_order_modify_room,
											jrollbook.getJSONObject(ijk).getString("sugang_string_time"),
											sugang_order_modify_stime, sugang_order_modify_etime,
											unitkey, Integer.toString(j) });
									
									// List title: course name, then subcodex and the main_string1
									// text inside parentheses.
									String subname = jrollbook
											.getJSONObject(ijk).getString(
													"sugang_name")
											+ "("
											+ subcodex
											+ getText(R.string.main_string1)
											+ ")";
									
									Feed n = new Feed(
											subname,
											sugang_order_modify_stime,
											sugang_order_modify_etime, sugang_order_modify_room,
											jrollbook.getJSONObject(ijk)
													.getString(
															"professor_name"),
											beforedoya, daychk);
									m_orders.add(n);
									
									// The session's end in minutes becomes the reference for the
									// 20-minute gap test of the next session.
									calunit = ettime;
								}
							}
						}
						db.close();
						// Draws the grid once the list rows exist. It needs col1's height, which
						// onWindowFocusChanged made sure is known.
						timetable_refresh();
					}

					if (m_orders != null) {
						// The list is rebuilt for every parsed reply, so a non-Ok reply shows an
						// empty list.
						m_adapter = new FeedAdapter(getApplicationContext(),
								R.layout.sub2item, m_orders);
						mylistview.setDividerHeight(1);
						mylistview.setAdapter(m_adapter);
						m_adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Any missing key or bad JSON ends processing here. The list and the grid keep
					// whatever they showed before.
					Log.e("shin", e.getMessage());
				}
			}

			@SuppressLint("NewApi")
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request shows a message and closes the screen.
				toastshow(getText(R.string.all_message2).toString());
				finish();

			}
		});

	}

	// 대체 시간표(newtimetable2)로 주간 시간표를 다시 그림
	public void timetable_refresh() {
		// Clears the drawn blocks, because everything below is appended again from the top.
		col1.removeAllViews();
		col2.removeAllViews();
		col3.removeAllViews();
		col4.removeAllViews();
		col5.removeAllViews();
		col6.removeAllViews();

		// Headers follow dayplus, which the week buttons may have changed.
		text1011 .setText(getText(R.string.sub3_string1).toString() + "\n" + getCurWeek(1).substring(0, 2) + "/" + getCurWeek(1).substring(2, 4));
		text1012 .setText(getText(R.string.sub3_string2).toString() + "\n" + getCurWeek(2).substring(0, 2) + "/" + getCurWeek(2).substring(2, 4));
		text1013 .setText(getText(R.string.sub3_string3).toString() + "\n" + getCurWeek(3).substring(0, 2) + "/" + getCurWeek(3).substring(2, 4));
		text1014 .setText(getText(R.string.sub3_string4).toString() + "\n" + getCurWeek(4).substring(0, 2) + "/" + getCurWeek(4).substring(2, 4));
		text1015 .setText(getText(R.string.sub3_string5).toString() + "\n" + getCurWeek(5).substring(0, 2) + "/" + getCurWeek(5).substring(2, 4));
		text1056 .setText(getText(R.string.sub3_string6).toString() + "\n" + getCurWeek(6).substring(0, 2) + "/" + getCurWeek(6).substring(2, 4));

		SQLiteDatabase db = openOrCreateDatabase("xid_menu",
				Context.MODE_PRIVATE, null);
		// newtimetable is rebuilt on every redraw, so its unit keys always match the week being
		// shown.
		db.execSQL("drop table if exists newtimetable");
		db.execSQL("create table if not exists newtimetable(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_name TEXT,professor_name TEXT,class_room TEXT,sugang_string_time TEXT,sugang_starttime TEXT,sugang_endtime TEXT,sugang_sub_code TEXT,day TEXT);");
		// newtimetable2 exists only after a load; without one the week is shown empty.
		db.execSQL("create table if not exists newtimetable2(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_name TEXT,professor_name TEXT,class_room TEXT,sugang_string_time TEXT,sugang_starttime TEXT,sugang_endtime TEXT,sugang_order_date TEXT,day TEXT);");

		// Pass 1 groups weekday j's sessions from newtimetable2 into display units in
		// newtimetable, with day holding j.
		for (int j = 1; j < 7; j++) {
			String beforedoya = "";
			if (j == 1) {
				beforedoya = getText(R.string.timetable_string1).toString();
			}
			if (j == 2) {
				beforedoya = getText(R.string.timetable_string2).toString();
			}
			if (j == 3) {
				beforedoya = getText(R.string.timetable_string3).toString();
			}
			if (j == 4) {
				beforedoya = getText(R.string.timetable_string4).toString();
			}
			if (j == 5) {
				beforedoya = getText(R.string.timetable_string5).toString();
			}
			if (j == 6) {
				beforedoya = getText(R.string.timetable_string6).toString();
			}
			if (j == 7) {
				beforedoya = getText(R.string.timetable_string7).toString();
			}
			Log.e("getCurWeek(j)", getCurWeek(j));
			// Sessions are sorted by their "HHmm" start text. The order is chronological only
			// while every time has four zero-padded digits.
			Cursor c1 = db.rawQuery(
					"select * from newtimetable2 where sugang_order_date='"
							+ getCurWeek(j) + "' order by sugang_starttime",
					null);
			c1.moveToFirst();
			Log.e("count", Integer.toString(c1.getCount()));

			String beforeweek = "";
			String beforecode = "";
			int calunit = 0, unitcnt = 0;
			// Same grouping rule as in listshowtimetable, but applied in start-time order, so
			// interleaved courses can split into more units.
			for (int k = 0; k < c1.getCount(); k++) {
				if (!beforedoya.equals(beforeweek)) {
					beforeweek = beforedoya;
				}
				// Column indexes follow the table definition, with 0 being sun: 1 code, 2 name, 3
				// professor, 4 room, 5 time text, 6 start, 7 end.
				String stime = c1.getString(6);
				String etime = c1.getString(7);
				String sroom = c1.getString(4);
				String sname = c1.getString(2);
				String pname = c1.getString(3);
				String stringtime = c1.getString(5);
				String fullcode = c1.getString(1);

				// Drops the last "-" segment so that sessions of one course share a base code,
				// e.g. "A-B-C-D" gives "A-B-C".
				String[] scode = fullcode.split("-");
				String subcode;
				if (scode.length != 0) {
					subcode = scode[0];
					for (int g = 1; g < scode.length - 1; g++) {
						subcode += "-" + scode[g];
					}
				} else {
					subcode = fullcode;
				}
				Log.e("sddcode", subcode);

				// Minutes since midnight, set to 0 when the end time is shorter than four
				// characters.
				int sttime = etime.length() > 3
						? Integer.parseInt(stime.substring(0, 2)) * 60 + Integer.parseInt(stime.substring(2, 4))
						: 0;
				int ettime = Integer.parseInt(etime.substring(0, 2)) * 60
						+ Integer.parseInt(etime.substring(2, 4));

				// The 20-minute tolerance joins back-to-back periods of the same course into one
				// block; a larger gap or a different course starts a new unit.
				if (!beforecode.equals(subcode)) {
					unitcnt++;
					beforecode = subcode;
				} else {
					int timegab = sttime - calunit;
					Log.e("int", Integer.toString(timegab));
					if (Math.abs(timegab) > 20) {
						unitcnt++;
					}
				}

				String unitkey = subcode + Integer.toString(unitcnt);
				String sqlinsert = "insert into newtimetable(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_sub_code,day ) values(?,?,?,?,?,?,?,?,?);";
				Log.e("sql", sqlinsert);
				db.execSQL(sqlinsert, new Object[] { fullcode, sname, pname, sroom,
						stringtime, stime, etime, unitkey, Integer.toString(j) });
				// calunit is updated after moving the cursor, but it still holds this row's end
				// for the next row's gap test.
				c1.moveToNext();
				calunit = ettime;
			}
			c1.close();
		}

		// Earliest drawn start over all days, in display units of 10 per hour. It starts at 240,
		// i.e. 24:00, and decides the final scroll.
		int beforetime = 240;
		for (int j = 1; j < 7; j++) {
			// Each column starts at 08:00 (80 units), the top of the grid, and this tracks the end
			// of the last block drawn.
			int beforettime = 80;
			// Pass 2 lists weekday j's units ordered by start time; each unit becomes one block.
			Cursor c2 = db.rawQuery(
					"select sugang_sub_code from newtimetable where day='"
							+ Integer.toString(j)
							+ "' group by sugang_sub_code  order by sugang_starttime",
					null);
			c2.moveToFirst();

			Log.e("1cnt", Integer.toString(c2.getCount()));

			for (int k = 0; k < c2.getCount(); k++) {
				// Merges one unit into a single block running from its earliest start to its
				// latest end.
				Cursor c3 = db.rawQuery(
						"select sugang_code,sugang_name,professor_name,class_room,min(sugang_starttime),max(sugang_endtime),sugang_sub_code from newtimetable where sugang_sub_code=?"
								+ " and day='"
								+ Integer.toString(j) + "'"
								+ " group by sugang_sub_code",
						new String[] { c2.getString(0) });
				c3.moveToFirst();

				if (c3.getCount() != 0) {
					Log.e("sugang_sub_code", c3.getString(6));

					// 시간을 표시 단위로 변경 (1시간 = 10)
					int sttime = Integer.parseInt(c3.getString(4)
							.substring(0, 2)) * 10;
					// Minutes are divided by 10 as integers, so only whole
					// tens of minutes count. The factor 1.67 then scales tens of minutes to the
					// display scale of 10 units per hour. Example: "1330" gives 13*10 +
					// (int)(3*1.67) = 135, and "0950" gives 90 + (int)(8.35) = 98.
					double minutetens = Integer.parseInt(c3.getString(4)
							.substring(2, 4)) / 10;
					sttime = (int) (minutetens * 1.67) + sttime;

					// The end time goes through the same conversion as the start. Example: "1050"
					// gives 100 + (int)(5*1.67) = 108.
					int ettime = Integer.parseInt(c3.getString(5)
							.substring(0, 2)) * 10;
					minutetens = Integer.parseInt(c3.getString(5)
							.substring(2, 4)) / 10;
					ettime = ettime + (int) (minutetens * 1.67);

					// Keeps the smallest start seen on any day.
					beforetime = (beforetime >= sttime) ? sttime
							: beforetime;

					// A unit is drawn only if it starts at or after the end of the last drawn
					// block; one that overlaps is skipped. The first unit must start at 08:00 or
					// later.
					if (beforettime <= sttime) {
						// The spacer fills the gap. Example: a 0900 block after the 80-unit top
						// gives 90 - 80 = 10 units of empty space.
						addsay(j, sttime - beforettime);
						// Dialog text for a tap on the block: course name, "HH:mm~HH:mm" range,
						// professor and room, each behind its label string.
						String detailstr = getText(
								R.string.sub3_string10).toString()
								+ " : "+ c3.getString(1)+"\n"
								+ getText(R.string.sub3_string11).toString()
								+ " : "+ c3.getString(4).substring(0, 2)
								+ ":"+ c3.getString(4).substring(2, 4)
								+ "~"+ c3.getString(5).substring(0, 2)
								+ ":"+ c3.getString(5).substring(2, 4)
								+"\n"+ getText(R.string.chmsg_str63).toString()
								+ " : "+ c3.getString(2)
								+ "\n"+ getText(R.string.sub3_string12)
										.toString() + " : "
								+ c3.getString(3);
						// Block height is ettime - sttime. Example: 0900–1050 gives 108 - 90 = 18
						// units.
						addtime(j, ettime - sttime, c3.getString(1),
								c3.getString(3), detailstr);
						beforettime = ettime;
					}
				}
				c3.close();
				c2.moveToNext();
			}
			c2.close();

			// Fills the column down to 24:00 (240 units). A day with no blocks gets one spacer of
			// 160 units.
			addsay(j, 240 - beforettime);
		}
		db.close();

		Log.e("yachk", Integer.toString(beforetime));
		// If every class starts after 15:00 (150 units), or there are none, the view scrolls to
		// the bottom so later hours show first.
		if (beforetime > 150) {
			scr1.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	/**
	 * One row of the list view. tchk "1" marks the first session of a day (weekday label shown)
	 * and "2" a later one; FeedAdapter also handles "0", a row with only the weekday label.
	 */
	class Feed {
		private String tname;
		private String tstime;
		private String tetime;
		private String troom;
		private String tpname;
		private String tweek;
		private String tchk;

		public Feed(String tname, String tstime, String tetime, String troom, String tpname,
				String tweek, String tchk) {
			this.tname = tname;
			this.tstime = tstime;
			this.tetime = tetime;
			this.troom = troom;
			this.tpname = tpname;
			this.tweek = tweek;
			this.tchk = tchk;
		}

		public String gettname() {
			return tname;
		}

		public String gettstime() {
			return tstime;
		}

		public String gettetime() {
			return tetime;
		}

		public String gettroom() {
			return troom;
		}

		public String gettpname() {
			return tpname;
		}

		public String getweek() {
			return tweek;
		}

		public String getchk() {
			return tchk;
		}

		public void settname(String nname) {
			tname = nname;
		}

		public void settstime(String nstime) {
			tstime = nstime;
		}

		public void settetime(String netime) {
			tetime = netime;
		}

		public void settroom(String nroom) {
			troom = nroom;
		}

		public void settpname(String npname) {
			tpname = npname;
		}

		public void setweek(String nweek) {
			tweek = nweek;
		}

		public void setchk(String nchk) {
			tchk = nchk;
		}
	}

	/**
	 * Binds Feed rows to list items and reads the same items list that was passed to the
	 * ArrayAdapter.
	 */
	private class FeedAdapter extends ArrayAdapter<Feed> {

		private ArrayList<Feed> items;

		public FeedAdapter(Context context, int textViewResourceId,
				ArrayList<Feed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Every field set below is written on each
			// call, so old values do not leak between rows.
			View v = convertView;

			Feed o = items.get(position);

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.timetableitem2, null);
			}

			LinearLayout mmline = v.findViewById(R.id.subline);

			if (o != null) {
				// A "0" row sets only the weekday label.
				if (o.getchk().equals("0")) {
					TextView wd = v.findViewById(R.id.wd);
					if (wd != null) {
						wd.setText(o.getweek());
					}
				} else {

					TextView timetext = v.findViewById(R.id.timetext);
					TextView roomtext = v.findViewById(R.id.roomtext);
					TextView subtext = v.findViewById(R.id.subtext);
					TextView protext = v.findViewById(R.id.protext);
					TextView wd = v.findViewById(R.id.wd);

					if (wd != null){
						// Rows alternate background by weekday: the days in timetable_string1, 3
						// and 5 use the bg1 drawables and the rest use bg2. The "_0" variants mark
						// rows that are not the first of a day.
						if (o.getchk().equals("1")) {
							wd.setText(o.getweek());
							if (o.getweek().equals(
									getText(R.string.timetable_string1)
											.toString())
									|| o.getweek()
											.equals(getText(
													R.string.timetable_string3)
													.toString())
									|| o.getweek()
											.equals(getText(
													R.string.timetable_string5)
													.toString()))
								mmline.setBackgroundResource(R.drawable.ttb_month_bg1);
							else
								mmline.setBackgroundResource(R.drawable.ttb_month_bg2);

						} else {
							wd.setText("");
							if (o.getweek().equals(
									getText(R.string.timetable_string1)
											.toString())
									|| o.getweek()
											.equals(getText(
													R.string.timetable_string3)
													.toString())
									|| o.getweek()
											.equals(getText(
													R.string.timetable_string5)
													.toString()))
								mmline.setBackgroundResource(R.drawable.ttb_month_bg1_0);
							else
								mmline.setBackgroundResource(R.drawable.ttb_month_bg2_0);

						}

					}

					if (timetext != null) {
						// Both times are shown in 12-hour form through timechange, e.g. "AM 09:00
						// - AM 10:50".
						timetext.setText(timechange(o.gettstime()) + " - "
								+ timechange(o.gettetime()));
					}

					if (roomtext != null) {
						roomtext.setText(o.gettroom());
					}

					if (subtext != null) {
						subtext.setText(o.gettname());
					}

					if (protext != null) {
						protext.setText(o.gettpname());
					}
				}
			}

			return v;
		}
	}

	/**
	 * Converts pixels to dp using 160 dpi as the baseline. Example: 300 px at 480 dpi gives 300 /
	 * 3 = 100 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {

		Resources r = context.getResources();

		return px / (r.getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * Appends an empty spacer of unit display units to day column uday, using the time0
	 * background, so the next block lands at the right height.
	 */
	public void addsay(int uday, int unit) {
		LinearLayout addcol = null;

		LinearLayout.LayoutParams params1;
		LinearLayout wline;
		Log.e("addsay", Integer.toString(uday) + ":" + Integer.toString(unit));
		switch (uday) {
		case 1:
			addcol = col1;
			break;
		case 2:
			addcol = col2;
			break;
		case 3:
			addcol = col3;
			break;
		case 4:
			addcol = col4;
			break;
		case 5:
			addcol = col5;
			break;
		case 6:
			addcol = col6;
			break;
		default:
			break;
		}
		// Every column is sized from col1's height, so all six columns share one scale.
		int height = col1.getHeight();
		// height/160 is integer division, so each unit gets a whole number
		// of pixels and the remainder is dropped. Example: a height of 1000 gives 6 px per unit,
		// so 30 units become 180 px. A column under 160 px tall gives 0.
		int cnt = height / 160 * unit;
		Log.e("height", Integer.toString(height));
		Log.e("cnt", Integer.toString(cnt));

		// The range check comes after the column switch. An out-of-range day returns before the
		// null addcol is used.
		if (uday > 6 || uday < 1)
			return;

		params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				 cnt);
		wline = new LinearLayout(this);
		wline.setOrientation(LinearLayout.VERTICAL);

		wline.setLayoutParams(params1);

		wline.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.time0));
		// A zero-unit spacer is skipped, so blocks that follow each other directly get no empty
		// view between them.
		if (unit != 0)
			addcol.addView(wline);
	}

	/**
	 * Appends one class block of unit display units to day column uday (1..6).
	 */
	public void addtime(int uday, int unit, final String subname,
			final String room, final String detailtext) {

		// Advances the colour slot and wraps 15 back to 1, so blocks cycle through 15 colour
		// pairs.
		imgsun++;
		if(imgsun>15)
			imgsun=1;
		
		Log.e("addtime", Integer.toString(uday) + ":" + Integer.toString(unit)
				+ ":" + subname + ":" + room);
		int height = col1.getHeight();
		// The same pixels-per-unit scale as addsay. The divisor 160 matches the 160 units from
		// 08:00 (80) to 24:00 (240) that each column is filled with.
		int cnt = height / 160 * unit;
		Log.e("cnt", Integer.toString(cnt));

		LinearLayout addcol = null;
		switch (uday) {
		case 1:
			addcol = col1;
			break;
		case 2:
			addcol = col2;
			break;
		case 3:
			addcol = col3;
			break;
		case 4:
			addcol = col4;
			break;
		case 5:
			addcol = col5;
			break;
		case 6:
			addcol = col6;
			break;
		default:
			break;
		}

		LinearLayout.LayoutParams params;

		// As in addsay, a day outside 1..6 returns before the null column would be used.
		if (uday > 6 || uday < 1)
			return;

		// Weight 1 on both text views splits the block height evenly: the course name sits at the
		// bottom of the upper half and the room at the top of the lower half.
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		TextView t = new TextView(this);
		t.setLayoutParams(params);
		t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		t.setText(subname);
		t.setTextColor(Color.BLACK);
		t.setTextSize(11);
		t.setTypeface(null, Typeface.BOLD);


		// Tapping the name or the room opens the same detail dialog. Its positive button only
		// dismisses it.
		t.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(timetable3.this)
						.setTitle(getText(R.string.main_menu6).toString())
						.setMessage(detailtext)
						.setIcon(R.drawable.icon)
						.setPositiveButton(
								getText(R.string.main_string6).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		LinearLayout.LayoutParams paramsy = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		TextView ty = new TextView(this);
		ty.setLayoutParams(paramsy);
		ty.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		ty.setText(room);
		// The room colour and the block background below use the same imgsun slot, so each block's
		// text colour matches its background.
		switch(imgsun){
		case 1:	ty.setTextColor(Color.parseColor("#9B2D2A"));	break;
		case 2:	ty.setTextColor(Color.parseColor("#498113"));	break;
		case 3:	ty.setTextColor(Color.parseColor("#2D4D91"));	break;
		case 4:	ty.setTextColor(Color.parseColor("#A15329"));	break;
		case 5:	ty.setTextColor(Color.parseColor("#3D853D"));	break;
		case 6:	ty.setTextColor(Color.parseColor("#5046A4"));	break;
		case 7:	ty.setTextColor(Color.parseColor("#C0943A"));	break;
		case 8:	ty.setTextColor(Color.parseColor("#1C7958"));	break;
		case 9:	ty.setTextColor(Color.parseColor("#583881"));	break;
		case 10:ty.setTextColor(Color.parseColor("#B8A334"));	break;
		case 11:ty.setTextColor(Color.parseColor("#2B939D"));	break;
		case 12:ty.setTextColor(Color.parseColor("#8F469A"));	break;
		case 13:ty.setTextColor(Color.parseColor("#839F2B"));	break;
		case 14:ty.setTextColor(Color.parseColor("#2B658B"));	break;
		case 15:ty.setTextColor(Color.parseColor("#6F6F6F"));	break;
			default : break;
		}
		
		ty.setTextSize(10);
		ty.setSingleLine(true);
		
		ty.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(timetable3.this)
						.setTitle(getText(R.string.main_menu6).toString())
						.setMessage(detailtext)
						.setIcon(R.drawable.icon)
						.setPositiveButton(
								getText(R.string.main_string6).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		
		// Only the outer block gets the pixel height cnt; the two text views share it by weight.
		paramsy = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				cnt);
		LinearLayout linevert = new LinearLayout(this);
		linevert.setOrientation(LinearLayout.VERTICAL);
		linevert.setLayoutParams(paramsy);
		
		switch(imgsun){
		case 1:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time1));
			break;
		case 2:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time2));
			break;
		case 3:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time3));
			break;
		case 4:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time4));
			break;
		case 5:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time5));
			break;
		case 6:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time6));
			break;
		case 7:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time7));
			break;
		case 8:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time8));
			break;
		case 9:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time9));
			break;
		case 10:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time10));
			break;
		case 11:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time11));
			break;
		case 12:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time12));
			break;
		case 13:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time13));
			break;
		case 14:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time14));
			break;
		case 15:
			linevert.setBackgroundDrawable(getResources().getDrawable(R.drawable.time15));
			break;
		default: break;
		}
		
		linevert.addView(t);
		linevert.addView(ty);

		// Blocks and spacers are appended in call order, so timetable_refresh must add them top to
		// bottom.
		addcol.addView(linevert);
	}

	/**
	 * Returns false, so touch events are not consumed and go on to normal handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Turns "HHmm" into a 12-hour label. Examples: "0930" gives "AM 09:30", "1200" gives "PM
	 * 12:00", "1345" gives "PM 01:45" and "2215" gives "PM 10:15".
	 */
	public String timechange(String tstr) {
		String tmp = tstr.substring(0, 2) + ":" + tstr.substring(2, 4);
		String tmpshin = "AM " + tmp;
		int k = Integer.parseInt(tmp.substring(0, 2));
		if (k < 12)
			tmpshin = "AM " + tmp;
		else if (k == 12)
			tmpshin = "PM 12:" + tmp.substring(3, 5);
		else if (k - 12 < 10)
			tmpshin = "PM 0" + Integer.toString(k - 12) + ":"
					+ tmp.substring(3, 5);
		else
			tmpshin = "PM " + Integer.toString(k - 12) + ":"
					+ tmp.substring(3, 5);

		return tmpshin;
	}

	/**
	 * Returns true when no connection is found, after showing a message, and false when mobile
	 * data or Wi-Fi is connected. Callers treat true as "stop".
	 */
	public boolean get_internet() {

		try{
			ConnectivityManager myManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			State mobile;
	
			// When there is no mobile network info, only Wi-Fi decides the result.
			if (myManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null
					|| myManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.getState() == null) {
				mobile = myManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState();
				if (mobile == NetworkInfo.State.CONNECTED) {
					return false;
				}
				toastshow(getText(R.string.chmsg_str4).toString());
				return true;
			}
	
			mobile = myManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			
			
			// With mobile info available, either network being connected is enough.
			if (mobile == NetworkInfo.State.CONNECTED
					|| myManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
							.getState() == NetworkInfo.State.CONNECTED) {
				return false;
			}
			
	
			toastshow(getText(R.string.chmsg_str4).toString());
			return true;
		}
		catch(Exception e){
			// Any error in the check counts as connected, so the request is still attempted.
			return false;
		}

	}
	
}
