/*
 * Drives timetable3 as a user would against the local school server, then compares what the screen
 * shows with what the sample data implies. Most tests sign in first, so the shared cookie store
 * holds a session, and then open the screen through ServerTestBase, which waits until the load has
 * ended. Header and grid expectations are computed from today's date, as the server's meeting
 * dates are, so they hold in any week the tests run.
 */
package com.calronex.kbc_abookn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimetableTest extends ServerTestBase {

	/** "월\n12/14" .. "토\n12/19" for the week that lies weeks from this one. */
	static String[] headers(int weeks) {
		String[] names = { "월", "화", "수", "목", "금", "토" };
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 7 * weeks);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String[] out = new String[6];
		for (int i = 0; i < 6; i++) {
			out[i] = names[i] + "\n" + new SimpleDateFormat("MM/dd").format(cal.getTime());
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		return out;
	}

	static String[] shownHeaders(timetable3 t) {
		int[] ids = { R.id.text1011, R.id.text1022, R.id.text1033, R.id.text1044, R.id.text1055, R.id.text1056 };
		String[] out = new String[6];
		for (int i = 0; i < 6; i++)
			out[i] = ((TextView) t.findViewById(ids[i])).getText().toString();
		return out;
	}

	@Test
	public void opensWithThisWeeksDatesAndHourLabels() throws Exception {
		// There is no sign-in and no window focus here, so no load starts and the labels come from
		// creating the screen alone.
		timetable3 t = Robolectric.buildActivity(timetable3.class).setup().get();
		assertArrayEquals(headers(0), shownHeaders(t));
		assertEquals("0교시\n08:00", ((TextView) t.findViewById(R.id.text001)).getText().toString());
		assertEquals("15교시\n23:00", ((TextView) t.findViewById(R.id.text016)).getText().toString());
		assertEquals("I교시\n22:30", ((TextView) t.findViewById(R.id.text111)).getText().toString());
	}

	@Test
	public void studentLoadFillsListAndGrid() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		// The second row has an empty weekday: the day name is expected only on the first of
		// consecutive rows for one day. The Friday row shows that noon is written "PM 12:15".
		assertArrayEquals(new String[] {
				"월요일|AM 09:00 - AM 09:50|공학관 301|자료구조(01반)|이서연",
				"|AM 10:00 - AM 10:50|공학관 301|자료구조(01반)|이서연",
				"화요일|AM 09:00 - AM 10:15|인문관 204|대학영어(01반)|박지훈",
				"목요일|PM 03:00 - PM 04:15|공학관 105|운영체제(02반)|이서연",
				"금요일|AM 11:00 - PM 12:15|자연관 110|선형대수(03반)|최유진" }, rows(t));
		// The two back-to-back meetings of one course make one block.
		assertEquals(1, blocks(t, 1));
		assertEquals(1, blocks(t, 2));
		assertEquals(1, blocks(t, 5));
		// Saturday has no course in the sample data, so its column holds only spacers.
		assertEquals(0, blocks(t, 6));
	}

	@Test
	public void movedMeetingShowsOnItsNewDay() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		// The fourth row is a Wednesday course's meeting moved for this week. Wednesday's column
		// is empty and Thursday's holds the block, because the server fills this week's modify
		// fields.
		assertEquals("목요일|PM 03:00 - PM 04:15|공학관 105|운영체제(02반)|이서연", rows(t)[3]);
		assertEquals(0, blocks(t, 3));
		assertEquals(1, blocks(t, 4));
	}

	@Test
	public void professorStartLoadsTaughtCourses() throws Exception {
		signIn("prof01", "prof5678");
		assertEquals(2, Xidstory_main.studentgubun);
		Xidstory_main start = Robolectric.buildActivity(Xidstory_main.class).setup().get();
		// The launcher's own Intent is used, so the screen starts as it would from the icon. Only
		// the courses this professor teaches come back, so the Tuesday and Friday rows are absent.
		timetable3 t = openTimetable(Robolectric.buildActivity(timetable3.class,
				shadowOf(start).getNextStartedActivity()));
		assertArrayEquals(new String[] {
				"월요일|AM 09:00 - AM 09:50|공학관 301|자료구조(01반)|이서연",
				"|AM 10:00 - AM 10:50|공학관 301|자료구조(01반)|이서연",
				"목요일|PM 03:00 - PM 04:15|공학관 105|운영체제(02반)|이서연" }, rows(t));
	}

	@Test
	public void noLoginOpensLoginScreenOnceIn10Seconds() throws Exception {
		// Without a sign-in the server answers NoLogin, and the login screen is expected with the
		// mode "prelogin".
		timetable3 t = openTimetable();
		Intent next = shadowOf(t).getNextStartedActivity();
		assertEquals(loginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("prelogin", next.getStringExtra("mode"));
		// A second open in the same test is expected to start no login screen.
		timetable3 again = openTimetable();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void badReplyAndServerFailureShowToasts() throws Exception {
		// A throwaway HTTP server answers every path with plain text, so the reply fails to
		// decrypt; the screen must toast all_message1 and stay open.
		com.sun.net.httpserver.HttpServer garbage = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		garbage.createContext("/", ex -> {
			byte[] body = "not a cipher text".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		garbage.start();
		try {
			pointAt("http://127.0.0.1:" + garbage.getAddress().getPort() + "/");
			timetable3 t = openTimetable();
			assertEquals(t.getText(R.string.all_message1).toString(), ShadowToast.getTextOfLatestToast());
			assertFalse(t.isFinishing());
		} finally {
			garbage.stop(0);
		}
		ShadowToast.reset();
		// Under the /missing/ base the school server answers 404, which AsyncHttpClient reports as
		// a failure; here the screen must toast all_message2 and close.
		pointAt("http://127.0.0.1:" + server.port() + "/missing/");
		timetable3 t = openTimetable();
		assertEquals(t.getText(R.string.all_message2).toString(), ShadowToast.getTextOfLatestToast());
		assertTrue(t.isFinishing());
	}

	@Test
	public void offlineShowsToastAndSendsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		timetable3 t = openTimetable();
		assertEquals(t.getText(R.string.chmsg_str4).toString(), ShadowToast.getTextOfLatestToast());
		settle();
		// Without a session a request would have been answered NoLogin and opened the login screen.
		assertNull(shadowOf(t).getNextStartedActivity());
		assertNull(((ListView) t.findViewById(R.id.mlist)).getAdapter());
		// With nothing ever loaded, the week buttons still move the week.
		t.findViewById(R.id.bothomebutton).performClick();
		assertArrayEquals(headers(1), shownHeaders(t));
	}

	@Test
	public void psokchkOneLoadsNothing() throws Exception {
		signIn("20231234", "pass1234");
		// psokchk is set after sign-in and before the screen opens. settle is used instead of
		// openTimetable because no result should arrive for it to wait on.
		Xidstory_main.psokchk = "1";
		ActivityController<timetable3> controller = Robolectric.buildActivity(timetable3.class).setup();
		controller.windowFocusChanged(true);
		settle();
		timetable3 t = controller.get();
		assertNull(((ListView) t.findViewById(R.id.mlist)).getAdapter());
		assertEquals(0, blocks(t, 1));
	}

	@Test
	public void tappingBlockOpensDetailDialog() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		LinearLayout block = blockViews(t, 1).get(0);
		// The message joins the block's two meetings into one span, 09:00~10:50, from the first
		// start to the last end.
		block.getChildAt(0).performClick();
		assertEquals("과목 : 자료구조\n시간 : 09:00~10:50\n교수 : 이서연\n강의실 : 공학관 301",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissing first makes the isShowing check below prove that the second child opened a
		// dialog of its own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		block.getChildAt(1).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void weekButtonsMoveSevenDays() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		t.findViewById(R.id.bothomebutton).performClick();
		assertArrayEquals(headers(1), shownHeaders(t));
		// Next week the moved meeting is back on Wednesday.
		assertEquals(1, blocks(t, 3));
		assertEquals(0, blocks(t, 4));
		t.findViewById(R.id.botbackbutton).performClick();
		assertArrayEquals(headers(0), shownHeaders(t));
		assertEquals(0, blocks(t, 3));
		assertEquals(1, blocks(t, 4));
	}

	@Test
	public void topRightButtonTogglesGridAndList() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		// The same button swaps the visibility of centermainline2 and centermainline3 and swaps
		// its label between chmsg_str65 and chmsg_str64. The first state follows the viewstyle
		// "list" that ServerTestBase sets.
		Button home = (Button) t.findViewById(R.id.homebutton);
		home.performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.centermainline2).getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.centermainline3).getVisibility());
		assertEquals(t.getText(R.string.chmsg_str65).toString(), home.getText().toString());
		home.performClick();
		assertEquals(View.GONE, t.findViewById(R.id.centermainline2).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.centermainline3).getVisibility());
		assertEquals(t.getText(R.string.chmsg_str64).toString(), home.getText().toString());
	}

	@Test
	public void topLeftButtonClosesScreen() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		t.findViewById(R.id.backbutton).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void menuItemSavesListAsJpeg() throws Exception {
		signIn("20231234", "pass1234");
		timetable3 t = openTimetable();
		// Any earlier file is deleted first, so reading it afterwards proves this save wrote it.
		File jpeg = new File(Environment.getExternalStorageDirectory(), "xidtimetable.jpeg");
		jpeg.delete();
		shadowOf(t).clickMenuItem(R.id.save_image);
		shadowOf(Looper.getMainLooper()).idle();
		byte[] bytes = Files.readAllBytes(jpeg.toPath());
		assertTrue(bytes.length > 1000);
		// 0xFF 0xD8 is the JPEG start-of-image marker, and the size floor rules out an empty or
		// header-only file.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
	}
}
