/*
 * Builds a tweaks submenu with the same deferred setup as the Extras screen. onCreate applies the
 * theme and queues a message, and the handler then inflates sub_menu_04, sets optional asset
 * fonts, sets the title and binds five buttons. Four of the buttons open no screen of their own.
 * They write a title resource, an array resource and a string key into static fields on RootTools,
 * then start the shared AllActivity with an intent that has no extras, so only those fields tell
 * the four cases apart. The fifth button opens SetProps directly.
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

public class RootToolsHacks extends Activity implements View.OnClickListener {

	private static final String TAG = "tweaks - ";
	private int ABOUT = 0;
	/**
	 * The message content is ignored; the handler only defers layout inflation until after
	 * onCreate returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setContentView(R.layout.sub_menu_04);
			if (RootTools.customFonts) {
				Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.TITLE_FONT);
				Typeface tf2 =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
				TextView tv = (TextView) findViewById(R.id.titleText);
				TextView vn = (TextView) findViewById(R.id.version_number);
				tv.setTypeface(tf);
				vn.setTypeface(tf2);

			}
			TextView title = (TextView) findViewById(R.id.titleText);
			title.setText("Tweaks & Hacks");

			OnClickListen();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order is theme, then super.onCreate, then the queued build, so no layout exists yet
		// when applyTheme runs.
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		handler.sendEmptyMessage(0);
	}

	/**
	 * sub_menu_04 must define all five ids; a null lookup makes the typeface or listener call
	 * below throw.
	 */
	public void OnClickListen() {
		Button sub1button = (Button) findViewById(R.id.btn_ads);
		Button sub2button = (Button) findViewById(R.id.btn_build_prop_edits);
		Button sub3button = (Button) findViewById(R.id.btn_cache);
		Button sub4button = (Button) findViewById(R.id.btn_free_mem);
		Button sub5button = (Button) findViewById(R.id.btn_misc);
		if (RootTools.customFonts) {
			Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
			sub1button.setTypeface(tf);
			sub2button.setTypeface(tf);
			sub3button.setTypeface(tf);
			sub4button.setTypeface(tf);
			sub5button.setTypeface(tf);
		}

		sub1button.setOnClickListener(this);
		sub2button.setOnClickListener(this);
		sub3button.setOnClickListener(this);
		sub4button.setOnClickListener(this);
		sub5button.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,"Info").setIcon(R.drawable.ic_menu_info);
		menu.add(0,1,0,"Find Apps").setIcon(R.drawable.ic_menu_market);
		menu.add(0,2,0,"Reboot").setIcon(R.drawable.ic_menu_reboot);
		menu.add(0,3,0,"Main Menu").setIcon(R.drawable.ic_menu_main);
		menu.add(0,4,0,"Settings").setIcon(R.drawable.ic_menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (0):
			// ABOUT is 0, and it is the only id onCreateDialog answers; any other id gives a null
			// dialog.
			showDialog(ABOUT);
			return true;
		case (1):
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
			return true;
		case (2):
			Helpers.getReboot();
			return true;
		case (3):
			startActivity(new Intent(this, RootTools.class));
			return true;
		case (4):
			startActivity(new Intent(this, Preferences.class));
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// check to see if id of the dialog created matches ABOUT
		if (id == ABOUT) {
			dialog = new PopupDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_info)
			.setTitle("Liberty App Info")
			.setMessage(
					getString(R.string.app_name) + ": V"
							+ getString(R.string.ver) + "\n\n"
							+ getString(R.string.appinfo) + "\n\n")
							.setPositiveButton("More Help", true,
									new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setClassName(
											getApplicationContext(),
											About.class
											.getName());
									startActivity(intent);
								}
							})
							.setNegativeButton("Ok", false,
									new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									// Discarding the dialog here means each later Info selection
									// rebuilds it and reads the string resources again.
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
		// Each AllActivity case must assign all three statics before startActivity, since the
		// intent carries nothing. The statics are shared, so the last tap wins: tapping cache
		// after ads leaves ACTID at "CACHE" and ACTARRAY at manage_cache.
		switch (view.getId()) {

		case (R.id.btn_ads):
			RootTools.ACTTITLE = R.string.ads;
			RootTools.ACTARRAY = R.array.ads;
			RootTools.ACTID = "ADS";
			startActivity(new Intent(this, AllActivity.class));
			break;
		case (R.id.btn_build_prop_edits):
			// The statics are left untouched here, so they still hold whatever the last
			// AllActivity launch stored.
			startActivity(new Intent(this, SetProps.class));
			break;
		case (R.id.btn_cache):
			RootTools.ACTTITLE = R.string.cache;
			RootTools.ACTARRAY = R.array.manage_cache;
			RootTools.ACTID = "CACHE";
			startActivity(new Intent(this, AllActivity.class));
			break;
		case (R.id.btn_free_mem):
			RootTools.ACTTITLE = R.string.free_mem;
			RootTools.ACTARRAY = R.array.free_memory;
			RootTools.ACTID = "FREEMEM";
			startActivity(new Intent(this, AllActivity.class));
			break;
		case (R.id.btn_misc):
			RootTools.ACTTITLE = R.string.misc;
			RootTools.ACTARRAY = R.array.misc;
			RootTools.ACTID = "MISC";
			startActivity(new Intent(this, AllActivity.class));
			break;
		}
	}
}
