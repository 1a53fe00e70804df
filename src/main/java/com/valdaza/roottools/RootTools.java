/*
 * The main menu: each start copies the bundled helper scripts from the assets into DATA, then
 * wires five buttons to other screens or to a reboot dialog. applyTheme must run at the top of
 * every screen's onCreate, where it sets the theme and refreshes the public static settings that
 * other screens read. The ACT* statics must be set before AllActivity opens, and backupView before
 * AppViewer's backup view.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher and main menu. At start it puts the bundled helper scripts into DATA. Its statics
 * carry the settings, and the list that AllActivity shows, to the other screens.
 */
public class RootTools extends Activity implements View.OnClickListener {

	private static final String TAG = "Main - ";

	/**
	 * Copied once, when this class loads.
	 */
	public static String DATA = Helpers.DATA;
	public static String bootAniLoc = "/system/media/bootanimation.zip";
	public static final String TITLE_FONT = "fonts/zegoe.ttf";
	public static final String BUTTON_FONT = "fonts/droid.ttf";

	private static final String[] SCRIPTS = { "roottools.sh", "random_boot_anim.sh", "pulldown.sh" };
	// In the order of the theme setting's values.
	private static final int[] THEMES = { R.style.Black, R.style.Splot, R.style.Grid, R.style.Minimal, R.style.Trans };

	// The list AllActivity shows: its title, its labels and the id of its CommandsHelper table.
	public static int ACTTITLE;
	public static int ACTARRAY;
	public static String ACTID;

	// Settings, read again by applyTheme as each screen opens.
	public static boolean customFonts;
	public static boolean promptReboot;
	public static boolean keepReadWriteMount;
	public static boolean backupBeforeUninstall;
	public static String backupDirectory;

	// Set for AppViewer's backup view: every user app ticked and one backup button.
	public static boolean backupView;

	/**
	 * Dialog id for the reboot options; onCreateDialog ignores the id, so any id would give the
	 * same dialog.
	 */
	private int POWERDOWN = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate and setContentView, or the views would be
		// built with the old theme.
		applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// Runs on every launch and overwrites the earlier copies, so a changed asset replaces the
		// old script.
		for (String script : SCRIPTS) {
			installScript(script);
		}
		Helpers.setupFiles();

		// One button typeface serves the version number and every button.
		Typeface buttonFont = null;
		// With the setting off, the title, version and buttons keep the typefaces from the layout.
		if (customFonts) {
			buttonFont = Typeface.createFromAsset(getAssets(), BUTTON_FONT);
			((TextView) findViewById(R.id.titleText)).setTypeface(Typeface.createFromAsset(getAssets(), TITLE_FONT));
			((TextView) findViewById(R.id.version_number)).setTypeface(buttonFont);
		}
		int[] buttons = { R.id.btn_app_manager, R.id.btn_add_ons, R.id.btn_tweeks, R.id.btn_shutdown, R.id.btn_help };
		for (int id : buttons) {
			Button button = (Button) findViewById(id);
			if (customFonts) {
				button.setTypeface(buttonFont);
			}
			button.setOnClickListener(this);
		}
	}

	/**
	 * Sets the theme chosen in settings and reads the other settings into the statics, so that a
	 * change applies from the next screen opened. Called before super.onCreate.
	 */
	public static void applyTheme(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		customFonts = prefs.getBoolean("custom_fonts", true);
		promptReboot = prefs.getBoolean("prompt_reboot", true);
		keepReadWriteMount = prefs.getBoolean("keep_rw_mount", false);
		backupBeforeUninstall = prefs.getBoolean("backup_before_uninstall", true);
		backupDirectory = prefs.getString("backup_directory", "/sdcard/roottools/backup");
		// The setting stores the index as a string: "0" gives Black and "4" gives Trans.
		activity.setTheme(THEMES[Integer.parseInt(prefs.getString("theme", "0"))]);
	}

	/**
	 * Writes text to path, replacing the file, and makes its folder when missing.
	 */
	public static void writeNewFile(String path, String text) {
		try {
			File file = new File(path);
			// Errors are logged, not thrown, so callers such as installScript go on as if the
			// write had worked.
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file);
			writer.write(text);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG + "writeNewFile " + path, e);
		}
	}

	// Copies a helper script from the assets to DATA.
	private void installScript(String script) {
		try {
			InputStream in = getAssets().open(script);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the asset in 4096-byte chunks into memory, then writes it in one go as text
			// through writeNewFile.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			writeNewFile(DATA + script, out.toString());
		} catch (IOException e) {
			Log.e(TAG + "installScript " + script, e);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_app_manager:
			startActivity(new Intent(this, AppManager.class));
			break;
		case R.id.btn_add_ons:
			startActivity(new Intent(this, RootToolsExtras.class));
			break;
		case R.id.btn_tweeks:
			startActivity(new Intent(this, RootToolsHacks.class));
			break;
		case R.id.btn_shutdown:
			showDialog(POWERDOWN);
			break;
		case R.id.btn_help:
			startActivity(new Intent(this, About.class));
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and then reuses the dialog, so every later press shows
		// the same reboot dialog.
		return AllActivity.rebootOptions(this, POWERDOWN);
	}
}
