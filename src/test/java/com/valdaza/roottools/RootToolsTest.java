/*
 * Checks the main menu and the screens around it on a freshly laid phone: the launcher entry, the
 * installed scripts, and that every activity in the manifest can be built. It also checks the
 * reboot options and the menu the sub-screens share. The reboot checks read back Phone.CALLS,
 * which each check empties first.
 */
package com.valdaza.roottools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.valdaza.roottools.preferences.Preferences;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootToolsTest {

	@Before
	public void setUp() throws Exception {
		Phone.lay();
	}

	@Test
	public void launcherOpensEachMainMenuScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valdaza.roottools");
		assertEquals(RootTools.class.getName(), launch.getComponent().getClassName());
		RootTools main = Robolectric.buildActivity(RootTools.class, launch).setup().get();

		// Once the main menu has started, the script must be in DATA, executable, and start with a
		// sh shebang.
		File script = new File(RootTools.DATA + "roottools.sh");
		assertTrue(script.canExecute());
		assertTrue(Phone.read(script.getPath()).startsWith("#!/system/bin/sh"));

		Phone.open(main, R.id.btn_app_manager, AppManager.class);
		Phone.open(main, R.id.btn_add_ons, RootToolsExtras.class);
		Phone.open(main, R.id.btn_tweeks, RootToolsHacks.class);
		About help = Phone.open(main, R.id.btn_help, About.class);
		// Help shows the HTML page bundled in the assets.
		assertEquals("file:///android_asset/html/root_tools_help.html",
				shadowOf((WebView) help.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOfTheManifestOpens() throws Exception {
		// AllActivity and the backup view of AppViewer read these statics while opening, so they
		// are set before any screen is built.
		RootTools.ACTTITLE = R.string.ads;
		RootTools.ACTARRAY = R.array.ads;
		RootTools.ACTID = "ADS";
		RootTools.backupView = true;
		ActivityInfo[] screens = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.valdaza.roottools", PackageManager.GET_ACTIVITIES).activities;
		// The manifest must declare exactly 17 activities; adding or removing a screen changes
		// this count.
		assertEquals(17, screens.length);
		for (ActivityInfo screen : screens) {
			// Each screen only has to get through setup without throwing; nothing on it is
			// checked.
			Robolectric.buildActivity((Class<Activity>) Class.forName(screen.name)).setup();
		}
	}

	/** The main menu's shutdown button and AllActivity's menu offer the same reboot options. */
	@Test
	public void eachRebootOptionRunsItsOwnCall() throws Exception {
		RootTools main = Robolectric.buildActivity(RootTools.class).setup().get();
		RootTools.ACTTITLE = R.string.ads;
		RootTools.ACTARRAY = R.array.ads;
		RootTools.ACTID = "ADS";
		AllActivity list = Robolectric.buildActivity(AllActivity.class).setup().get();
		// Entry i is the call expected from option i, once from each menu: option 0 gives "reboot
		// \n", 1 and 2 both give "reboot recovery\n", 3 gives "reboot -p\n", and 4 runs nothing.
		String[] calls = { "reboot \n", "reboot recovery\n", "reboot recovery\n", "reboot -p\n", "" };
		for (int option = 0; option < calls.length; option++) {
			Phone.write(Phone.CALLS, "");
			main.findViewById(R.id.btn_shutdown).performClick();
			Phone.pick(option);
			shadowOf(list).clickMenuItem(0);
			Phone.pick(option);
			// Both menus ran, so each call appears twice, and for option 4 the file stays empty.
			assertEquals(calls[option] + calls[option], Phone.read(Phone.CALLS));
		}

		// The Droid phones reboot into the bootstrap's recovery through a flag file.
		ShadowBuild.setModel("DROIDX");
		Phone.write(Phone.CALLS, "");
		main.findViewById(R.id.btn_shutdown).performClick();
		// On this model option 1 gives a plain reboot and writes "1\n" to /data/.recovery_mode
		// instead of running "reboot recovery".
		Phone.pick(1);
		assertEquals("reboot \n", Phone.read(Phone.CALLS));
		assertEquals("1\n", Phone.read("/data/.recovery_mode"));
	}

	@Test
	public void subScreenMenusOfferInfoMarketRebootMainMenuAndSettings() throws Exception {
		Class<?>[] screens = { AppManager.class, BackupRestore.class, RootToolsExtras.class, RootToolsHacks.class,
				SetProps.class, BootAnimations.class, Fonts.class };
		for (Class<?> screen : screens) {
			ShadowActivity menu = shadowOf((Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get());
			// Item 0 shows a dialog whose positive button opens About; items 1 to 4 start a market
			// link, a reboot, the main menu and the settings.
			menu.clickMenuItem(0);
			Phone.press(R.id.positiveButton);
			assertEquals(About.class.getName(), menu.getNextStartedActivity().getComponent().getClassName());
			menu.clickMenuItem(1);
			assertEquals("market", menu.getNextStartedActivity().getData().getScheme());
			Phone.write(Phone.CALLS, "");
			menu.clickMenuItem(2);
			assertEquals("reboot \n", Phone.read(Phone.CALLS));
			menu.clickMenuItem(3);
			assertEquals(RootTools.class.getName(), menu.getNextStartedActivity().getComponent().getClassName());
			menu.clickMenuItem(4);
			assertEquals(Preferences.class.getName(), menu.getNextStartedActivity().getComponent().getClassName());
		}
	}
}
