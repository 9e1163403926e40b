/*
 * Walks the screens from the launcher on: each one is built, given focus and up to 3 s to finish
 * or start another, and drawn to a PNG if it stays open. The Intent each screen started decides
 * the next class, so the walk ends when a screen starts nothing or after nine screens.
 */
package com.calronex.kbc_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import schoolserver.SchoolServer;

/**
 * The app's start, with Robolectric as its host: the school server stand-in runs with its sample
 * data, the launcher starts as its icon would, and each screen that opens from there gets window
 * focus and its replies, then is written to target/screens/ as a PNG. Not part of the plain test
 * run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		SchoolServer server = new SchoolServer(0, new File("stubs/school-data.json"));
		new XidPreference(RuntimeEnvironment.getApplication()).put(Xidstory_main.PREF_MAIN_URL,
				"http://127.0.0.1:" + server.port() + "/");
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent next = new Intent(RuntimeEnvironment.getApplication(), Xidstory_main.class);
		// n numbers the files as well as the steps. The launcher finishes at once, so no file
		// carries 1 and the first PNG begins with 2.
		for (int n = 1; next != null && n < 10; n++) {
			// The started Intent's component name is turned back into a class, and asSubclass
			// fails at once if that class is not an Activity.
			Activity a = run(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			if (!a.isFinishing())
				screenshot(a, new File(screens, n + "-" + a.getClass().getSimpleName() + ".png"));
			next = shadowOf(a).getNextStartedActivity();
		}
		server.stop();
	}

	static <T extends Activity> T run(Class<T> cls, Intent intent) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controller.windowFocusChanged(true);
		T a = controller.get();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && !a.isFinishing()
				&& shadowOf(a).peekNextStartedActivity() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle delivers what was posted during the last sleep, before the caller reads the
		// next started Activity.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// The bitmap is sized from the decor view's laid-out size. The native graphics mode on the
		// class is what gives draw real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
