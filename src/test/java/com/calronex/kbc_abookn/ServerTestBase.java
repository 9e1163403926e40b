/*
 * Before each test it starts the school server on a free port from the sample data, makes that
 * server the app's base URL and resets the statics the screens keep; after each test it stops the
 * server. Replies come back on the HTTP client's threads and reach the screens only when the main
 * looper runs, so every helper that triggers a request then pumps the looper until a visible
 * outcome appears.
 */
package com.calronex.kbc_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Starts the school server stand-in with its sample data and points the app at it. */
abstract class ServerTestBase {
	SchoolServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which port() then reports.
		server = new SchoolServer(0, new File("stubs/school-data.json"));
		pointAt("http://127.0.0.1:" + server.port() + "/");
		// The app keeps its state in static fields; each test starts as a fresh process would.
		timetable3.dayplus = 0;
		timetable3.viewstyle = "list";
		Xidstory_main.logouttime = 0;
		Xidstory_main.psokchk = "0";
		Xidstory_main.studentgubun = 0;
		Xidstory_main.myCookieStoremain = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void pointAt(String url) {
		new XidPreference(RuntimeEnvironment.getApplication()).put(Xidstory_main.PREF_MAIN_URL, url);
	}

	/** Runs the main looper until done holds, or 10 s have passed. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The looper is always idled at least once. On timeout the method simply returns, leaving
		// the caller's assertions to fail, and the 10 ms sleep between rounds lets the client's
		// threads progress.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Gives a request that should not have been sent the time to come back. */
	static void settle() throws InterruptedException {
		// Uses a fixed wait instead of a condition, because the check that follows is that nothing
		// happened.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in on the login screen as a user types it. */
	static loginActivity signIn(String id, String password) throws InterruptedException {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userid)).setText(id);
		((EditText) login.findViewById(R.id.password)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.loginbutton).performClick();
		// Finishing means the login was accepted, and a toast means it was refused or failed. The
		// reset above keeps an earlier toast from ending the wait at once.
		idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	/** Opens the timetable and gives it window focus, which starts its load. */
	static timetable3 openTimetable(ActivityController<timetable3> controller) throws InterruptedException {
		timetable3 t = controller.setup().get();
		controller.windowFocusChanged(true);
		// The wait ends on a filled list, a closed screen or a toast, so callers must check which
		// of these they got.
		idleUntil(() -> ((ListView) t.findViewById(R.id.mlist)).getAdapter() != null
				|| t.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return t;
	}

	static timetable3 openTimetable() throws InterruptedException {
		return openTimetable(Robolectric.buildActivity(timetable3.class));
	}

	/** The class blocks of a day column (1 = Monday); spacers have no children. */
	static List<LinearLayout> blockViews(timetable3 t, int day) {
		LinearLayout col = (LinearLayout) t.findViewById(new int[] { R.id.col1, R.id.col2,
				R.id.col3, R.id.col4, R.id.col5, R.id.col6 }[day - 1]);
		List<LinearLayout> blocks = new ArrayList<>();
		// Children that have exactly two children count as blocks. Every child must be a
		// LinearLayout, and a day outside 1..6 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < col.getChildCount(); i++)
			if (((LinearLayout) col.getChildAt(i)).getChildCount() == 2)
				blocks.add((LinearLayout) col.getChildAt(i));
		return blocks;
	}

	static int blocks(timetable3 t, int day) {
		return blockViews(t, day).size();
	}

	/** The list's rows as "weekday|time|room|name|professor". */
	static String[] rows(timetable3 t) {
		ListView list = (ListView) t.findViewById(R.id.mlist);
		ListAdapter adapter = list.getAdapter();
		String[] rows = new String[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Each row is built through the adapter rather than read from the shown children, so
			// rows scrolled out of view count too.
			View v = adapter.getView(i, null, list);
			rows[i] = text(v, R.id.wd) + "|" + text(v, R.id.timetext) + "|" + text(v, R.id.roomtext)
					+ "|" + text(v, R.id.subtext) + "|" + text(v, R.id.protext);
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
