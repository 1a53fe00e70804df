/*
 * Drives the Goodie Add-ons screens, the boot receiver and AllActivity.DownloadFromUrl against
 * files that DownloadServer serves from SERVED. Each test writes what the server should return,
 * clicks a screen's button, then waits through Phone for the worker's toast or dialog before
 * comparing files in the phone tree. A download of something not served must end in a failure
 * toast and leave the installed files as they were.
 */
package com.valdaza.roottools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.valdaza.roottools.preferences.Preferences;
import com.valdaza.roottools.preferences.SysctlPreferences;
import com.valdaza.roottools.service.MainService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.DownloadServer;

/** Goodie Add-ons, the random boot animation at boot and DownloadFromUrl, against the download server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodiesTest {

	/**
	 * serve writes below this folder, the one passed to DownloadServer.start.
	 */
	private static final File SERVED = new File("target/download-server-files");

	private RootToolsExtras extras;

	@Before
	public void setUp() throws Exception {
		Phone.lay();
		DownloadServer.start(SERVED);
		RootTools main = Robolectric.buildActivity(RootTools.class).setup().get();
		extras = Phone.open(main, R.id.btn_add_ons, RootToolsExtras.class);
	}

	/**
	 * Makes the parent folders first, so any nested path can be served.
	 */
	private static void serve(String path, byte[] content) throws Exception {
		File file = new File(SERVED, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** A zip of the given entries, name then content. */
	private static byte[] zip(String... entries) throws Exception {
		File file = File.createTempFile("served", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Entries come in name and content pairs, so the argument count must be even: zip("a",
		// "x") gives one entry a holding x.
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes());
		}
		out.close();
		// The zip goes through a temp file and comes back as bytes, both for serve and for an
		// exact comparison with the installed file.
		return Files.readAllBytes(file.toPath());
	}

	private static void waitForToast(final String text) throws Exception {
		// Compares with the latest toast only, so a toast already showing the same text satisfies
		// it at once.
		Phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bootAnimationIsBackedUpThenDownloadedAndInstalled() throws Exception {
		byte[] nexus = zip("desc.txt", "480 800 24");
		serve("goodies/bootanimations/nexus/bootanimation.zip", nexus);
		BootAnimations screen = Phone.open(extras, R.id.btn_boot_animations, BootAnimations.class);
		// Opening the screen first asks whether to back up the current animation.
		assertEquals("Backup?", Phone.title());
		Phone.press(R.id.positiveButton);
		// Positive copies the stock animation to the backup path on the card unchanged.
		assertEquals(Phone.read("/system/media/bootanimation.zip"), Phone.read("/sdcard/roottools/bootanimation_backup.zip"));

		screen.findViewById(R.id.btn_nexus).performClick();
		waitForToast("Installed boot animation!");
		// The installed file must equal the served zip byte for byte, and /system is read-only
		// again afterwards.
		assertArrayEquals(nexus, Files.readAllBytes(new File(RootTools.bootAniLoc).toPath()));
		assertEquals("ro\n", Phone.read("/data/stub/system_mount"));
		// After the install, the screen's orientation follows the sensor.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());

		screen.findViewById(R.id.btn_flying).performClick();
		// Nothing is served for flying, so the download fails and the nexus animation stays in
		// place.
		waitForToast("Unable to download boot animation!");
		assertArrayEquals(nexus, Files.readAllBytes(new File(RootTools.bootAniLoc).toPath()));
	}

	/** Restore leaves /system read-only unless the setting keeps it read/write. */
	@Test
	public void bootAnimationRestoreFollowsKeepReadWriteSetting() throws Exception {
		Phone.write("/sdcard/roottools/bootanimation_backup.zip", "backup");
		BootAnimations screen = Phone.open(extras, R.id.btn_boot_animations, BootAnimations.class);
		screen.findViewById(R.id.btn_restore_ba).performClick();
		// With the default setting, restore copies the card backup over the installed animation
		// and remounts read-only.
		assertEquals("backup", Phone.read(RootTools.bootAniLoc));
		assertEquals("ro\n", Phone.read("/data/stub/system_mount"));

		// Menu item 4 opens the settings, as it does on every sub-screen.
		shadowOf(screen).clickMenuItem(4);
		Preferences settings = Phone.opened(screen, Preferences.class);
		// Index 5 must be the entry that opens SysctlPreferences.
		assertEquals(SysctlPreferences.class.getName(),
				settings.getPreferenceScreen().getPreference(5).getIntent().getComponent().getClassName());
		((CheckBoxPreference) settings.findPreference("keep_rw_mount")).setChecked(true);
		// A fresh screen is built so that the changed setting is read as it opens.
		screen = Robolectric.buildActivity(BootAnimations.class).setup().get();
		screen.findViewById(R.id.btn_restore_ba).performClick();
		assertEquals("rw\n", Phone.read("/data/stub/system_mount"));
	}

	@Test
	public void fontsAreDownloadedAndInstalled() throws Exception {
		// The zip's entries sit under an antipasto folder, while the install puts each file in
		// /system/fonts under its own name.
		serve("goodies/fonts/antipasto.zip", zip("antipasto/DroidSans.ttf", "antipasto sans", "antipasto/DroidSerif-Regular.ttf",
				"antipasto serif"));
		Fonts screen = Phone.open(extras, R.id.btn_fonts, Fonts.class);
		screen.findViewById(R.id.btn_antipasto).performClick();
		waitForToast("Installed antipasto fonts!");
		assertEquals("antipasto sans", Phone.read("/system/fonts/DroidSans.ttf"));
		assertEquals("antipasto serif", Phone.read("/system/fonts/DroidSerif-Regular.ttf"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());
		// A font install ends with a dialog asking for a reboot.
		Phone.waitFor(() -> "Reboot Required".equals(Phone.title()));

		screen.findViewById(R.id.btn_comic).performClick();
		// No comic zip is served, so this download fails.
		waitForToast("Unable to download comic fonts!");
	}

	@Test
	public void pulldownTextIsSavedThenWrittenToTheFramework() throws Exception {
		PulldownEditor editor = Phone.open(extras, R.id.btn_pulldown_editor, PulldownEditor.class);
		EditText text = (EditText) editor.findViewById(R.id.pulldown_text);
		String pulldownText = RootTools.DATA + "pulldown_text";

		// 81 'x' characters, one over the 80 the toast allows, so nothing may be saved.
		text.setText(new String(new char[81]).replace('\0', 'x'));
		editor.findViewById(R.id.btn_apply_pulldown).performClick();
		assertEquals("Pulldown text must be less than 81 characters long.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(pulldownText).exists());

		text.setText("Carrier");
		editor.findViewById(R.id.btn_apply_pulldown).performClick();
		// Apply first saves the text to pulldown_text in DATA and asks for confirmation; negative
		// deletes the saved file.
		assertEquals("Carrier", Phone.read(pulldownText));
		Phone.press(R.id.negativeButton);
		assertFalse(new File(pulldownText).exists());

		String framework = Phone.read("/system/framework/framework-res.apk");
		editor.findViewById(R.id.btn_apply_pulldown).performClick();
		// Positive backs up framework-res.apk to the card and writes the text into it as the
		// pulldown_text entry; the backup must match the framework as it was read before.
		Phone.press(R.id.positiveButton);
		Phone.waitFor(() -> "Reboot Required".equals(Phone.title()));
		assertEquals(framework, Phone.read("/sdcard/roottools/pulldown-editorFW.apk"));
		ZipFile apk = new ZipFile("/system/framework/framework-res.apk");
		assertEquals("Carrier", new String(apk.getInputStream(apk.getEntry("pulldown_text")).readAllBytes()));
		apk.close();

		// Menu item 0 followed by positive puts the card backup back in place.
		shadowOf(editor).clickMenuItem(0);
		Phone.press(R.id.positiveButton);
		assertEquals(framework, Phone.read("/system/framework/framework-res.apk"));
	}

	/** BOOT_COMPLETED sets an alarm a minute on, whose intent starts MainService. */
	@Test
	public void bootInstallsRandomBootAnimationWhenSet() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Phone.write("/sdcard/roottools/goodies/bootanimations/nexus/bootanimation.zip", "nexus");
		String stock = Phone.read(RootTools.bootAniLoc);
		// The off pass runs first, so the stock animation is still in place when the on pass
		// installs the nexus animation from the card.
		for (boolean random : new boolean[] { false, true }) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("random_boot_ani", random).commit();
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm();
			// The alarm is due one minute after the broadcast, with 1000 ms allowed for the time
			// the receiver took.
			assertEquals(SystemClock.elapsedRealtime() + 60 * 1000, alarm.getTriggerAtMs(), 1000);
			Intent start = shadowOf(alarm.operation).getSavedIntent();
			// The service is started by hand with the alarm's saved intent, since Robolectric does
			// not fire the alarm.
			Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
			if (random) {
				// With the setting on, the animation comes from the card's goodies folder.
				Phone.waitFor(() -> Phone.read(RootTools.bootAniLoc).equals("nexus"));
			} else {
				// Nothing signals completion when nothing should happen, so the test waits half a
				// second before checking.
				Thread.sleep(500);
				assertEquals(stock, Phone.read(RootTools.bootAniLoc));
			}
		}
	}

	@Test
	public void downloadFromUrlFetchesOnlyWhatChanged() throws Exception {
		File local = new File("/sdcard/notes.txt");
		serve("files/notes.txt", "first".getBytes());
		// With no local copy, the file is fetched.
		assertTrue(AllActivity.DownloadFromUrl("notes.txt", local.getPath()));
		assertEquals("first", Phone.read(local.getPath()));

		serve("files/notes.txt", "other".getBytes());
		// "other" is 5 bytes like "first", so the local copy is kept, while "longer" at 6 bytes
		// replaces it: the check goes by size, not content.
		assertTrue(AllActivity.DownloadFromUrl("notes.txt", local.getPath()));
		assertEquals("first", Phone.read(local.getPath()));

		serve("files/notes.txt", "longer".getBytes());
		assertTrue(AllActivity.DownloadFromUrl("notes.txt", local.getPath()));
		assertEquals("longer", Phone.read(local.getPath()));

		// A file missing on the server gives false, while true means the local file is current,
		// whether fetched or not.
		assertFalse(AllActivity.DownloadFromUrl("missing.txt", "/sdcard/missing.txt"));
	}
}
