/*
 * Drives the App Manager screens from the main menu on a freshly laid phone tree. The package
 * manager holds one user app on /data/app and one system app on /system/app. Each test clicks
 * through real activities and answers the PopupDialogs through Phone. It then checks files in the
 * tree, the calls recorded in Phone.CALLS and the toasts.
 */
package com.valdaza.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** App Manager: the install location, and removing and backing up apps. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	private AppManager apps;

	@Before
	public void setUp() throws Exception {
		Phone.lay();
		install("com.example.notes", "/data/app/com.example.notes.apk", 0);
		install("com.android.phone", "/system/app/Phone.apk", ApplicationInfo.FLAG_SYSTEM);
		// 2.2 keeps the Apps2SD button; a later test switches to 4.0 to see it hidden.
		ShadowBuild.setVersionRelease("2.2");
		RootTools main = Robolectric.buildActivity(RootTools.class).setup().get();
		apps = Phone.open(main, R.id.btn_app_manager, AppManager.class);
	}

	private static void install(String name, String apk, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.sourceDir = apk;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens Manage apps at its tab; Robolectric starts no tab content, so the test starts it as the tab would. */
	private static AppViewer manage(AppManager apps, int tab) {
		Phone.open(apps, R.id.btn_manage_apps, AppsTabView.class);
		// Tab 0 lists user apps and tab 1 system apps, going by which app each test finds there.
		AppsTabView.tabhost.setCurrentTab(tab);
		return Robolectric.buildActivity(AppViewer.class).setup().get();
	}

	/** Ticks the row of the app named label. */
	private static void tick(AppViewer viewer, String label) {
		ListView list = viewer.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are made through the adapter, so every listed app can be found, not just the
			// rows on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
				((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
				return;
			}
		}
		// Fails the test when no row has that label, which is how the last line of the manage test
		// checks the system tab.
		throw new AssertionError(label + " is not listed");
	}

	@Test
	public void installLocationDialogShowsAndSetsIt() throws Exception {
		apps.findViewById(R.id.btn_apps2sd).performClick();
		// The message ends with the current location's name: "Auto" before any pick, "External"
		// after item 2 is picked.
		assertTrue(((TextView) Phone.dialog().findViewById(R.id.message)).getText().toString().endsWith("Auto"));
		Phone.pick(2);
		// Item 2 is stored as its own index.
		assertEquals("2\n", Phone.read("/data/stub/install_location"));
		assertEquals("Set install location!", ShadowToast.getTextOfLatestToast());
		apps.findViewById(R.id.btn_apps2sd).performClick();
		assertTrue(((TextView) Phone.dialog().findViewById(R.id.message)).getText().toString().endsWith("External"));
		Phone.pick(3);
		// Item 3 opens an explanation dialog instead of setting a location.
		assertEquals("About Apps To SD", Phone.title());

		ShadowBuild.setVersionRelease("4.0");
		apps = Robolectric.buildActivity(AppManager.class).setup().get();
		assertEquals(View.GONE, apps.findViewById(R.id.btn_apps2sd).getVisibility());
	}

	@Test
	public void manageAppsBacksUpAndRemovesTickedApps() throws Exception {
		AppViewer viewer = manage(apps, 0);
		// The bottom bar stays hidden until at least one app is ticked.
		assertEquals(View.GONE, viewer.findViewById(R.id.Main_bottom).getVisibility());
		tick(viewer, "com.example.notes");
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.Main_bottom).getVisibility());
		viewer.findViewById(R.id.btn_backup_app).performClick();
		Phone.press(R.id.positiveButton);
		Phone.waitFor(() -> "Backed-up Apps!".equals(Phone.title()));
		// The backup keeps the apk's full path under the default backup directory,
		// /sdcard/roottools/backup.
		assertTrue(new File("/sdcard/roottools/backup/data/app/com.example.notes.apk").isFile());
		Phone.press(R.id.neutralButton);

		tick(viewer, "com.example.notes");
		viewer.findViewById(R.id.btn_sel).performClick();
		Phone.press(R.id.positiveButton);
		Phone.waitFor(() -> "Removed Apps!".equals(Phone.title()));
		assertEquals("Removed the following packages:\n\ncom.example.notes\n",
				((TextView) Phone.dialog().findViewById(R.id.message)).getText().toString());
		assertFalse(new File("/data/app/com.example.notes.apk").exists());
		// Removal goes through pm uninstall, and afterwards /system is mounted read-only again.
		assertTrue(Phone.read(Phone.CALLS).contains("pm uninstall com.example.notes\n"));
		assertEquals("ro\n", Phone.read("/data/stub/system_mount"));

		tick(manage(apps, 1), "com.android.phone");
	}

	@Test
	public void failedRemountShowsToastAndNoSummary() throws Exception {
		AppViewer viewer = manage(apps, 0);
		tick(viewer, "com.example.notes");
		// With remount_fails written, the backup cannot remount read/write and stops with a toast.
		Phone.write("/data/stub/remount_fails", "9");
		viewer.findViewById(R.id.btn_backup_app).performClick();
		Phone.press(R.id.positiveButton);
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to remount file system read/write.", ShadowToast.getTextOfLatestToast());
		// A second of looper time lets any delayed summary show; title() giving "" means the
		// latest dialog is not one of the app's PopupDialogs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", Phone.title());
	}

	@Test
	public void backupViewBacksUpEveryUserApp() throws Exception {
		BackupRestore backups = Phone.open(apps, R.id.btn_backup_restore, BackupRestore.class);
		AppViewer viewer = Phone.open(backups, R.id.btn_backup_apps, AppViewer.class);
		ListView list = viewer.getListView();
		// The list must not be empty, or the ticked check below would pass with nothing checked.
		assertTrue(list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox)).isChecked());
		}
		// This single button backs up every ticked app without the confirm dialog that Manage apps
		// shows.
		viewer.findViewById(R.id.btn_main_backup).performClick();
		Phone.waitFor(() -> "Backed-up Apps!".equals(Phone.title()));
		assertTrue(new File("/sdcard/roottools/backup/data/app/com.example.notes.apk").isFile());
	}
}
