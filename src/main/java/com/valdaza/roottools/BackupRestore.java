/*
 * Shows the Backup / Restore submenu. onCreate only posts a message; the handler then builds the
 * layout, applies the optional custom fonts and wires up the three buttons. Backup and Restore
 * both open AllActivity. They pass the title, the array resource and the id through static fields
 * on RootTools, not through intent extras. The apps button sets RootTools.backupView and opens
 * AppViewer. The options menu and About dialog behave as in BootAnimations.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaza.roottools.preferences.Preferences;
import com.valdaza.roottools.views.PopupDialog;

public class BackupRestore extends Activity implements View.OnClickListener {
	
	private static final String TAG = "backup / restore - ";
	/**
	 * Dialog id shared by showDialog, onCreateDialog and removeDialog.
	 */
	private int ABOUT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window and views are created with it.
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		// Layout work is deferred. The message is handled on the main thread after onCreate
		// returns, and msg.what is ignored.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setContentView(R.layout.sub_menu_02);
			// Typefaces are loaded from assets on every build when RootTools.customFonts is set;
			// otherwise the layout fonts stay.
			if (RootTools.customFonts) {
				Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.TITLE_FONT);
				Typeface tf2 = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
				TextView tv = (TextView) findViewById(R.id.titleText);
				TextView vn = (TextView) findViewById(R.id.version_number);
				tv.setTypeface(tf);
				vn.setTypeface(tf2);
			}
			((TextView) findViewById(R.id.titleText)).setText("Backup / Restore");
			OnClickListen();
		}
	};
	
	/**
	 * Must run after setContentView; before it, findViewById finds no buttons.
	 */
	public void OnClickListen() {
		Button sub1button = (Button) findViewById(R.id.btn_backup);
		Button sub2button = (Button) findViewById(R.id.btn_restore);
		Button sub3button = (Button) findViewById(R.id.btn_backup_apps);
		
		if (RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
			sub1button.setTypeface(tf);
			sub2button.setTypeface(tf);
			sub3button.setTypeface(tf);
		}

		sub1button.setOnClickListener(this);
		sub2button.setOnClickListener(this);
		sub3button.setOnClickListener(this);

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
		boolean result = true;
		// Cases 0 to 4 match the item ids given to menu.add in onCreateOptionsMenu. Any other id
		// goes to the superclass.
		switch(item.getItemId()) {
		case 0:
			showDialog(ABOUT);
			break;
		case 1:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
			break;
		case 2:
			Helpers.getReboot();
			break;
		case 3:
			startActivity(new Intent(this, RootTools.class));
			break;
		case 4:
			startActivity(new Intent(this, Preferences.class));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only ABOUT builds a dialog; every other id returns null.
		if (id == ABOUT) {
		dialog = new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_info).setTitle("Liberty App Info")
				.setMessage(getString(R.string.app_name) + ": V" + getString(R.string.ver) + "\n\n" + getString(R.string.appinfo) + "\n\n").setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent ( android.content.Intent.ACTION_VIEW );
						intent.setClassName(getApplicationContext(), About.class.getName());
						startActivity(intent);
					}
				}).setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// removeDialog drops the cached dialog, so the next showDialog(ABOUT) runs
						// onCreateDialog again.
						removeDialog(ABOUT);
					}
				}).create();
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG + "onDestory()");
		Helpers.cleanUp();
		super.onDestroy();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_backup:
			// AllActivity is started with no extras. Its title, array and id travel in these
			// RootTools statics, so they must be assigned before startActivity.
			RootTools.ACTTITLE = R.string.backup;
			RootTools.ACTARRAY = R.array.backup;
			RootTools.ACTID = "BACKUP";
			startActivity(new Intent(this, AllActivity.class));
			break;
			
		case R.id.btn_restore:
			RootTools.ACTTITLE = R.string.restore;
			RootTools.ACTARRAY = R.array.restore;
			RootTools.ACTID = "RESTORE";
			startActivity(new Intent(this, AllActivity.class));
			break;

		// AppViewer's backup view: every user app ticked and one backup button.
		case R.id.btn_backup_apps:
			RootTools.backupView = true;
			startActivity(new Intent(this, AppViewer.class));
			break;
			
		}
	}
	
	
	
}
