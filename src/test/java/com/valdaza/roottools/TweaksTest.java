/*
 * Drives the tweak, backup and build.prop screens under Robolectric and checks the files their
 * scripts change. Each test first runs Phone.lay and starts RootTools. It then reaches screens
 * through chains of Phone.open by button id. list and tap are the shared steps: list checks a list
 * screen's title and item count, and tap clicks one item, waits for exactly one new toast and
 * reports whether a reboot prompt followed. The last test writes /data/stub/remount_fails to
 * choose how many remount attempts fail, and reads Phone.CALLS to see which mount commands ran.
 */
package com.valdaza.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lists of AllActivity, reached from their screens, and the build.prop editor. */
@RunWith(RobolectricTestRunner.class)
public class TweaksTest {

	/**
	 * Fresh RootTools activity built in setUp; every test's Phone.open chain starts from it.
	 */
	private RootTools main;

	@Before
	public void setUp() throws Exception {
		// Comes before the activity is built, so RootTools starts against the prepared phone.
		Phone.lay();
		main = Robolectric.buildActivity(RootTools.class).setup().get();
	}

	/** Taps an item and waits for its toast; answers whether a reboot prompt followed. */
	private static boolean tap(AllActivity list, int position) throws Exception {
		// Taken before the click, so the wait below needs a toast caused by this click, not one
		// left from an earlier tap.
		final int toasts = ShadowToast.shownToastCount();
		list.getListView().performItemClick(null, position, position);
		// Polls until the count passes the value taken before the click, because the toast does
		// not appear when performItemClick returns.
		Phone.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The sleep and one second of main-looper time let later main-thread work, such as a
		// reboot dialog, run before the checks. The equality after them demands exactly one new
		// toast, so a failing command that toasts twice fails here.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// getLatestDialog is the last dialog shown in the test. A prompt from an earlier tap was
		// already answered through the negative button below, so only a prompt raised by this tap
		// should still be showing.
		if (!ShadowDialog.getLatestDialog().isShowing()) {
			return false;
		}
		assertEquals("Reboot Required", Phone.title());
		// Answers the prompt with its negative button rather than rebooting, and returns true.
		Phone.press(R.id.negativeButton);
		return true;
	}

	/**
	 * Opens the list behind a button of screen and checks the titleText and the item count, so a
	 * wrong button-to-list mapping fails here before any tap.
	 */
	private static AllActivity list(Activity screen, int button, String title, int items) {
		AllActivity list = Phone.open(screen, button, AllActivity.class);
		assertEquals(title, ((TextView) list.findViewById(R.id.titleText)).getText().toString());
		assertEquals(items, list.getListView().getCount());
		return list;
	}

	@Test
	public void backupAndRestoreListsRunTheirScripts() throws Exception {
		AppManager apps = Phone.open(main, R.id.btn_app_manager, AppManager.class);
		BackupRestore backups = Phone.open(apps, R.id.btn_backup_restore, BackupRestore.class);
		// Item 3 of the 5 backup items: afterwards the sdcard copy must equal the boot animation
		// under /system byte for byte.
		assertFalse(tap(list(backups, R.id.btn_backup, "Backup", 5), 3));
		assertEquals(Phone.read("/system/media/bootanimation.zip"), Phone.read("/sdcard/roottools/bootanimation_backup.zip"));

		// A failing command is reported once.
		assertFalse(tap(list(backups, R.id.btn_restore, "Restore", 5), 0));
		assertEquals("Error while running command! Probably could not gain root", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tweaksListsRunTheirScripts() throws Exception {
		RootToolsHacks tweaks = Phone.open(main, R.id.btn_tweeks, RootToolsHacks.class);
		// The reboot answer from tap is ignored in this test; only the files each script changed
		// are checked.
		tap(list(tweaks, R.id.btn_ads, "Ads", 2), 1);
		assertTrue(Phone.read("/system/etc/hosts").contains("127.0.0.1 ad.doubleclick.net"));
		tap(list(tweaks, R.id.btn_cache, "Dalvik Cache", 4), 2);
		assertTrue(Files.isSymbolicLink(Paths.get("/data/dalvik-cache")));
		assertTrue(Files.exists(Paths.get("/sd-ext/dalvik-cache/data@app@com.example.notes.apk@classes.dex")));
		tap(list(tweaks, R.id.btn_free_mem, "Free Memory", 4), 3);
		assertEquals("4266,8533,12800,17066,21333,25600\n",
				Phone.read("/data/stub/sys/module/lowmemorykiller/parameters/minfree"));
		tap(list(tweaks, R.id.btn_misc, "Misc", 6), 5);
		assertEquals("Aligned /data/app/com.example.notes.apk\nZipalign done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buildPropertiesShowAndSetValues() throws Exception {
		SetProps props = Phone.open(Phone.open(main, R.id.btn_tweeks, RootToolsHacks.class), R.id.btn_build_prop_edits,
				SetProps.class);
		AllActivity ring = list(props, R.id.btn_ringdelay, "Ring Delay", 7);
		assertFalse(tap(ring, 0));
		assertEquals("ro.telephony.call_ring.delay=3000", ShadowToast.getTextOfLatestToast());
		// Position 3 of Ring Delay writes 1500 and prompts a reboot.
		assertTrue(tap(ring, 3));
		// The newlines on both sides make the match a whole line of build.prop, not part of a
		// longer key or value.
		assertTrue(Phone.read("/system/build.prop").contains("\nro.telephony.call_ring.delay=1500\n"));

		// Position 0 only reads the current value, so it prompts no reboot.
		assertFalse(tap(list(props, R.id.btn_vmheap, "VM Heap Size", 14), 0));
		assertEquals("dalvik.vm.heapsize=24m", ShadowToast.getTextOfLatestToast());
		AllActivity lights = list(props, R.id.btn_lights, "Button Lights", 3);
		assertFalse(tap(lights, 0));
		// Position 1 of Button Lights writes timeout 0 and prompts a reboot; position 0 only read
		// the value.
		assertTrue(tap(lights, 1));
		assertTrue(Phone.read("/system/build.prop").contains("\nro.mot.buttonlight.timeout=0\n"));

		assertFalse(tap(list(props, R.id.btn_wifiscan, "WiFi Scan Interval", 8), 0));
		// Unlike the other readings, this one is shown with spaces around the equals sign, so it
		// is compared exactly.
		assertEquals("wifi.supplicant_scan_interval = 15", ShadowToast.getTextOfLatestToast());
		assertTrue(tap(list(props, R.id.btn_stagefright, "Stagefright", 8), 4));
		assertTrue(Phone.read("/system/build.prop").contains("\nmedia.stagefright.enable-meta=false\n"));
		// These three lists are only opened and counted; none of their items is tapped.
		list(props, R.id.btn_maxevents, "Window Max Events", 6);
		list(props, R.id.btn_proxdelay, "Proximity Delay", 10);
		list(props, R.id.btn_lcddensity, "LCD Density", 12);
	}

	@Test
	public void propEditorSavesBuildProp() throws Exception {
		SetProps props = Phone.open(Phone.open(main, R.id.btn_tweeks, RootToolsHacks.class), R.id.btn_build_prop_edits,
				SetProps.class);
		PropEditor editor = Phone.open(props, R.id.btn_prop_editor, PropEditor.class);
		EditText text = (EditText) editor.findViewById(R.id.build_prop_editor);
		// The editor must show build.prop exactly as it is on disk.
		assertEquals(Phone.read("/system/build.prop"), text.getText().toString());
		// Only the density line changes, and the whole edited text is kept to compare with the
		// file afterwards.
		final String edited = text.getText().toString().replace("ro.sf.lcd_density=240", "ro.sf.lcd_density=200");
		text.setText(edited);
		// Menu item 1 saves, as the Saved toast shows; item 2 below makes the editor finish.
		shadowOf(editor).clickMenuItem(1);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		Phone.opened(editor, SetProps.class);
		// Polls until the file equals the edited text in full, since the write is not seen at
		// once.
		Phone.waitFor(() -> Phone.read("/system/build.prop").equals(edited));

		// A new editor is opened from SetProps, because the first one has already left for
		// SetProps.
		editor = Phone.open(props, R.id.btn_prop_editor, PropEditor.class);
		shadowOf(editor).clickMenuItem(2);
		assertTrue(editor.isFinishing());
	}

	/** Each remount attempt of Helpers.getReadWriteMount, through a list's command. */
	@Test
	public void commandsRunOnceSystemIsRemountedReadWrite() throws Exception {
		AllActivity ads = list(Phone.open(main, R.id.btn_tweeks, RootToolsHacks.class), R.id.btn_ads, "Ads", 2);

		// The third attempt, from mount's listing, works.
		Phone.write("/data/stub/remount_fails", "2");
		tap(ads, 1);
		// Item 1 blocks ads; item 0 below shows them again.
		assertEquals("Ads are blocked", ShadowToast.getTextOfLatestToast());
		// system_mount holds rw, so the third attempt left /system read/write.
		assertEquals("rw\n", Phone.read("/data/stub/system_mount"));

		// Without the type and block device of /system the second attempt takes the device from /proc/mounts.
		Files.setPosixFilePermissions(Paths.get(RootTools.DATA + "roottools.sh"), PosixFilePermissions.fromString("rw-r--r--"));
		// Empties the call log, so the check below sees only this tap's mount calls. With one
		// failure, the first attempt fails and the second works, which logs the plain remount line
		// twice.
		Phone.write(Phone.CALLS, "");
		Phone.write("/data/stub/remount_fails", "1");
		tap(ads, 0);
		assertEquals("Ads are shown", ShadowToast.getTextOfLatestToast());
		assertEquals("mount -o remount,rw /system\nmount -o remount,rw /system\n", Phone.read(Phone.CALLS));

		// When every attempt fails, the command does not run.
		Phone.write("/data/stub/remount_fails", "9");
		tap(ads, 1);
		assertEquals("Unable to mount read/write!", ShadowToast.getTextOfLatestToast());
		// hosts still holds only the localhost line, which shows that item 1's blocking command
		// never ran.
		assertEquals("127.0.0.1 localhost\n", Phone.read("/system/etc/hosts"));
	}
}
