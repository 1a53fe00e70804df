/*
 * Hub screen for app tools: its buttons open the install location dialog, the app list tabs or the
 * backup and restore screen, and its menu offers info, a store search, reboot, the main menu and
 * settings. All three dialogs are built in onCreateDialog under the int ids below, and their click
 * handlers call removeDialog so a dialog is rebuilt with fresh data on its next show. The install
 * location dialog reads the current setting through a root script when built and writes a new one
 * with pm setInstallLocation through su. The apps-to-SD button is hidden on releases other than
 * 2.x and 3.0.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaza.roottools.preferences.Preferences;
import com.valdaza.roottools.views.PopupDialog;

public class AppManager extends Activity implements View.OnClickListener {
	
	private final static String TAG = "AppManager - ";
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; each must differ from the others.
	 */
	private int ABOUT = 0;
	private int INSTALL_LOCATION = 1;
	private int APPS2SD_INFO = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager);
		
		if(RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.TITLE_FONT);
			Typeface tf2 = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
			TextView tv = (TextView) findViewById(R.id.titleText);
			TextView vn = (TextView) findViewById(R.id.version_number);
			tv.setTypeface(tf);
			vn.setTypeface(tf2);
        }
		
		((TextView) findViewById(R.id.titleText)).setText("App Manager");


		// Buttons get their fonts and listeners only after setContentView, since findViewById
		// needs the inflated layout.
		OnClickListen();
		
	}
	
	public void OnClickListen() {
		Button sub1button = (Button) findViewById(R.id.btn_apps2sd);
		Button sub2button = (Button) findViewById(R.id.btn_manage_apps);
		Button sub3button = (Button) findViewById(R.id.btn_backup_restore);
		
		if(RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
			sub1button.setTypeface(tf);
			sub2button.setTypeface(tf);
			sub3button.setTypeface(tf);
		}
		
		sub2button.setOnClickListener(this);
		sub3button.setOnClickListener(this);
		
		// Release strings are matched by prefix: "2.3.6" and "3.0.1" keep the apps-to-SD button,
		// while "3.2" or "4.0" hide it, and then its click is never wired.
		String build = Build.VERSION.RELEASE.toLowerCase();
		
		if(build.startsWith("2.") || build.startsWith("3.0")) {
			sub1button.setOnClickListener(this);
		} else {
			sub1button.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the three buttons registered in OnClickListen reach this switch; btn_apps2sd
		// arrives only when that button is shown.
		switch(id) {
		case R.id.btn_apps2sd:
			showDialog(INSTALL_LOCATION);
			break;
		case R.id.btn_manage_apps:
			startActivity(new Intent(this, AppsTabView.class));
			break;
		case R.id.btn_backup_restore:
			startActivity(new Intent(this, BackupRestore.class));
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Info").setIcon(R.drawable.ic_menu_info);
		menu.add(0, 1, 0, "Find Apps").setIcon(R.drawable.ic_menu_market);
		menu.add(0, 2, 0, "Reboot").setIcon(R.drawable.ic_menu_reboot);
		menu.add(0, 3, 0, "Main Menu").setIcon(R.drawable.ic_menu_main);
        menu.add(0, 4, 0, "Settings").setIcon(R.drawable.ic_menu_settings);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showDialog(ABOUT);
			return true;
		case 1:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
			return true;
		case 2:
			// Reboot from this menu calls the helper directly, with no confirming dialog.
			Helpers.getReboot();
			return true;
		case 3:
			startActivity(new Intent(this, RootTools.class));
			return true;
        case 4:
            startActivity(new Intent(this, Preferences.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == ABOUT) {
			dialog = new PopupDialog.Builder(this)
			.setCancelable(true)
			.setIcon(R.drawable.ic_dialog_info)
			.setTitle("Root Tools Info")
			.setMessage(getString(R.string.app_name) + ": V" + getString(R.string.ver) + "\n\n" + getString(R.string.appinfo) + "\n\n")
			.setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName(getApplicationContext(), About.class.getName());
					startActivity(intent);
					
					removeDialog(ABOUT);
					
				}
			})
			.setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
					removeDialog(ABOUT);
					
				}
			})
			.create();
		} else if(id == INSTALL_LOCATION) {
			String[] items = { "Auto", "Internal", "External", "Info", "Cancel" };
			dialog = new PopupDialog.Builder(this)
			.setCancelable(true)
			.setIcon(R.drawable.ic_menu_install_location)
			.setTitle("Set Defualt\nInstall Location")
			.setMessage("\nCurrent Install Location:\n\n" + getInstallLocation())
			.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Positions 0 to 2 go straight to pm setInstallLocation as its value, so Auto,
					// Internal and External must stay in that order; Info opens the apps-to-SD
					// dialog and Cancel only closes.
					if(which == 0 || which == 1 || which == 2) {
						CMDProcessor cmd = new CMDProcessor();
						cmd.su.runWaitFor("pm setInstallLocation " + which);
						Helpers.sendMsg(getApplicationContext(), "Set install location!");
					} else if(which == 3) {
						showDialog(APPS2SD_INFO);
					}
					
					// Removing after every choice, Cancel included, means the next open re-runs
					// getInstallLocation in setMessage and shows the new setting.
					removeDialog(INSTALL_LOCATION);
				}
			})
			.create();
		} else if(id == APPS2SD_INFO) {
			dialog = new PopupDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_info)
			.setTitle("About Apps To SD")
			.setMessage(getString(R.string.app2sd_info))
			.setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(getApplicationContext(), About.class.getName());
						startActivity(intent);
					
				}
			})
			.setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
					removeDialog(APPS2SD_INFO);
					
				}
			})
			.create();
		}
		return dialog;
	}
	
	/**
	 * Runs the apploc current action of roottools.sh in RootTools.DATA as root and returns its
	 * stdout; if the command fails the label falls back to "Auto".
	 */
	public static String getInstallLocation() {
		String result = "Auto";
		CMDProcessor cmd = new CMDProcessor();
		CMDProcessor.CommandResult cr = cmd.su.runWaitFor("sh " + RootTools.DATA + "roottools.sh apploc current");
		if(cr.success()) {
			result = cr.stdout;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG + "onDestory()");
		// Helpers.cleanUp runs as this screen is destroyed, before the framework teardown in
		// super.onDestroy.
		Helpers.cleanUp();
		super.onDestroy();
	}
	
}
