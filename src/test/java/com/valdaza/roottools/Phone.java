/*
 * Shared by the tests to lay the phone tree before each test, to read and write its files, and to
 * step through screens and dialogs. A screen opens by clicking its button, then building the
 * activity from the intent that was started. Dialogs are answered through the latest PopupDialog,
 * so helpers must be called in the order the app shows them.
 */
package com.valdaza.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.roottools.views.PopupDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helpers: the rooted phone of stubs/, laid afresh for each test, and the app's screens. */
final class Phone {

	/**
	 * Tests clear this file with write, act, then read back the command lines the app ran.
	 */
	static final String CALLS = "/data/stub/calls";

	/** Lays the phone tree; the card is the tree's /mnt/sdcard, mounted. */
	static void lay() throws Exception {
		// The tree script must exit 0, or every test fails at setup.
		assertEquals(0, new ProcessBuilder("sh", "stubs/phone-tree.sh").inheritIO().start().waitFor());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static String read(String path) throws IOException {
		// A missing file reads as "", so tests cannot tell it from an empty one.
		return Files.exists(Paths.get(path)) ? new String(Files.readAllBytes(Paths.get(path))) : "";
	}

	static void write(String path, String text) throws IOException {
		Files.createDirectories(Paths.get(path).getParent());
		Files.write(Paths.get(path), text.getBytes());
	}

	/**
	 * Runs the main looper, where the app's workers post their results, until done holds. The
	 * looper's clock moves on too, for what the app posts with a delay.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The 20 ms sleep gives worker threads real time to finish; the condition is checked
			// before each turn, so one that already holds costs nothing.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Clicks a button of from and opens the screen that it starts, which must be screen. */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return opened(from, screen);
	}

	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off the queue, so each started screen is opened
		// once, and a click that started nothing fails here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static PopupDialog dialog() {
		// Throws ClassCastException if the latest dialog is not a PopupDialog; title() checks
		// first instead.
		return (PopupDialog) ShadowDialog.getLatestDialog();
	}

	/** The title of the latest dialog when it is the app's own, else "". */
	static String title() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof PopupDialog ? ((TextView) dialog.findViewById(R.id.title)).getText().toString() : "";
	}

	/** Picks an item of the dialog's list. */
	static void pick(int item) {
		((ListView) dialog().findViewById(R.id.ListItems)).performItemClick(null, item, item);
	}

	static void press(int button) {
		dialog().findViewById(button).performClick();
	}
}
