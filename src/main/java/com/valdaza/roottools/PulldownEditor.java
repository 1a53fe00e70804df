/*
 * Lets the user edit a pulldown text of at most 80 characters and apply it with root. The text is
 * saved to a data file, a disclaimer is shown, and then a worker thread remounts the system
 * partition, backs up framework-res.apk to external storage and runs the pulldown.sh script from
 * the data directory. When the worker finishes, it posts MSG_COMPLETE to a handler on the UI
 * thread, which dismisses the progress dialog and either shows the failure or asks the user to
 * reboot. The options menu can copy that backup back, reboot, open settings or exit. The three
 * dialogs are built on demand in onCreateDialog and released with removeDialog, so each is rebuilt
 * when shown again.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valdaza.roottools.views.PopupDialog;

import java.io.File;

public class PulldownEditor extends Activity implements View.OnClickListener {
	private static final String TAG = "PulldownEditor";
	private static final int MSG_COMPLETE = 1;
	/**
	 * The text file is written when the user applies, read back in onCreate and deleted when the
	 * disclaimer is cancelled.
	 */
	private static String mPulldownTextFile = RootTools.DATA + "pulldown_text";
	/**
	 * These dialog ids are passed to showDialog, onCreateDialog and removeDialog, so they must
	 * stay distinct.
	 */
	private static int PULLDOWNTEXT_DISCLAIMER = 0;
	private static int PROMPT_REBOOT = 1;
	private static int RESTORE = 2;
	Handler mHandler = new Handler();

	private ProgressDialog pbarDialog;
	/**
	 * A null value means success; the worker thread sets it on any failure and the handler reads
	 * it.
	 */
	protected String toastMsg;

	public void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulldownbar);

		// load saved pulldown text
		File f = new File(mPulldownTextFile);
		// If the file is missing or unreadable, the field keeps its layout default.
		if (f.exists() && f.canRead()) {
			EditText pulldown = (EditText) findViewById(R.id.pulldown_text);
			pulldown.setText(Helpers.getFile(f.toString()));
		}

		Button button = (Button) findViewById(R.id.btn_apply_pulldown);
		if (RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
			button.setTypeface(tf);
		}
		button.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_apply_pulldown:
				EditText pulldownText = (EditText) findViewById(R.id.pulldown_text);
				// Text of up to 80 characters passes; 81 is rejected and nothing is written. The
				// file is written before the disclaimer, which is why Cancel has to delete it.
				if (pulldownText.getText().toString().length() < 81) {
					RootTools.writeNewFile(mPulldownTextFile, pulldownText.getText().toString());
					showDialog(PULLDOWNTEXT_DISCLAIMER);
				} else
					Helpers.sendMsg(getApplicationContext(), "Pulldown text must be less than 81 characters long.");
				break;
			default:
				break;
		}
	}

	/**
	 * This field is initialised while the activity is built on the main thread, so handleMessage
	 * runs there and can dismiss dialogs and change the orientation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COMPLETE:
					pbarDialog.dismiss();
					// This undoes the rotation lock set before the progress dialog was shown.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					Helpers.msgShort(getApplicationContext(), toastMsg);
					// toastMsg is set only on failure, when there is nothing to reboot for
					if (toastMsg != null)
						break;
					// Only a run with no failure message reaches the reboot prompt or the reboot
					// hint.
					if (RootTools.promptReboot)
						showDialog(PROMPT_REBOOT);
					else
						Helpers.msgShort(getApplicationContext(), "Reboot for changes to apply.");
			}
		}
	};

	public void setPulldownText() {

		// Reset here so that a failure from an earlier run cannot suppress the reboot prompt for
		// this one.
		toastMsg = null;
		pbarDialog = new ProgressDialog(this);
		EditText pulldownText = (EditText) findViewById(R.id.pulldown_text);
		final String mPulldownText = pulldownText.getText().toString();
		pbarDialog.setMessage("Setting pulldown text to " + mPulldownText + "...");
		// Lock screen rotation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		pbarDialog.show();

		// Root work runs off the UI thread. Every path sends exactly one MSG_COMPLETE, and the
		// early returns send it themselves, skipping the read-only remount below.
		Thread cmdThread = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					if (!Helpers.getSuperuser()) {
						// test for root
						toastMsg = "Unable to gain root access!";
						handler.sendEmptyMessage(MSG_COMPLETE);
						return;
					}

					if (!Helpers.getReadWriteMount()) {
						toastMsg = "Unable to remount file system read/write.";
						handler.sendEmptyMessage(MSG_COMPLETE);
						return;
					}

					// The backup is made only when external storage is mounted; otherwise the
					// script still runs, and Restore FW later reports that no backup exists.
					CMDProcessor cmd = new CMDProcessor();
					// backup framework for future restoration
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// creating folder
						if (!(new File(Environment.getExternalStorageDirectory() + "/roottools").isDirectory())) {
							new File(Environment.getExternalStorageDirectory() + "/roottools").mkdirs();
						}
						// Each apply overwrites the previous backup, so a restore brings back the
						// framework as it was before the most recent apply.
						cmd.su.runWaitFor("busybox cp -f /system/framework/framework-res.apk "
								+ Environment.getExternalStorageDirectory() + "/roottools/pulldown-editorFW.apk");
					}
					CMDProcessor.CommandResult r = cmd.su.runWaitFor("sh " + RootTools.DATA + "pulldown.sh");
					// A non-success result only records the message; the thread still remounts
					// read-only and sends completion.
					if (!r.success()) {
						Log.e(TAG + " Failed to set pulldown text to " + mPulldownText);
						toastMsg = "Failed to set pulldown text to " + mPulldownText + "!";
					}
				} catch (Throwable t) {
					Log.e(TAG + "Big problem exec scripts" + t);
					System.err.println("Error: " + t.getMessage());
					toastMsg = "Error: " + t.getMessage();
				}
				// The partition is remounted read-only whether the script succeeded or failed.
				Helpers.getReadOnlyMount();

				handler.sendEmptyMessage(MSG_COMPLETE);
			}
		};
		cmdThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Restore FW").setIcon(R.drawable.ic_menu_info);
		menu.add(0, 1, 0, "Find Apps").setIcon(R.drawable.ic_menu_market);
		menu.add(0, 2, 0, "Reboot").setIcon(R.drawable.ic_menu_reboot);
		menu.add(0, 3, 0, "Exit").setIcon(R.drawable.ic_menu_exit);
		menu.add(0, 4, 0, "Settings").setIcon(R.drawable.ic_menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case 0: // Restore FW
				// The restore dialog is offered only when the backup file exists.
				if (new File(Environment.getExternalStorageDirectory() + "/roottools/pulldown-editorFW.apk").exists()) {
					showDialog(RESTORE);
				} else
					Helpers.msgShort(getApplicationContext(), "No framework backup found");
				return true;

			case 1: // Find Apps
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
				return true;

			case 2: // reboot
				// The result of the reboot is not checked here, unlike in the reboot prompt.
				Helpers.getReboot();
				return true;

			case 3: // quit
				finish();
				return true;

			case 4: // Settings
				startActivity(new Intent(this, com.valdaza.roottools.preferences.Preferences.class));
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// disclaimer
		if (id == PULLDOWNTEXT_DISCLAIMER) {
			// Continue starts the apply; Cancel removes the saved text file, so a later launch
			// does not load text that was never applied.
			return new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_info)
					.setTitle(getString(R.string.pulldown_text_dt)).setMessage(getString(R.string.pulldown_text_dm))
					.setPositiveButton("Continue", true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(PULLDOWNTEXT_DISCLAIMER);
							setPulldownText();
						}
					}).setNegativeButton("Cancel", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(PULLDOWNTEXT_DISCLAIMER);
							File f = new File(mPulldownTextFile);
							// Delete pulldown text file
							if (f.exists())
								if (!f.delete()) {
									CMDProcessor cmd = new CMDProcessor();
									cmd.su.runWaitFor("busybox rm -f " + f);
								}
						}
					}).create();
		}

		// reboot required
		if (id == PROMPT_REBOOT) {
			return new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_powerdown).setTitle("Reboot Required")
					.setMessage("For changes to take affect a reboot is required.\n\nWould you like to reboot your device now?")
					.setPositiveButton("Yes", true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The dialog is removed after the reboot attempt whether or not it
							// succeeded.
							if (!Helpers.getReboot())
								Helpers.sendMsg(getApplicationContext(), "Failed to reboot device.");

							removeDialog(PROMPT_REBOOT);
						}
					}).setNegativeButton("No", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(PROMPT_REBOOT);
						}
					}).create();
		}

		// restore
		if (id == RESTORE) {
			return new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_info).setTitle("Restore Framework")
					.setMessage("Would you like to restore your framework from the last time you changed your pulldown text?\n\nNote: The best way to restore is through a backup. Restoring old framework on a new ROM/build is not a good idea.")
					.setPositiveButton("Yes", true, new DialogInterface.OnClickListener() {
						// The copy runs synchronously on the UI thread; the partition stays
						// read/write afterward only when keepReadWriteMount is set.
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(RESTORE);
							CMDProcessor cmd = new CMDProcessor();
							Helpers.getReadWriteMount();
							cmd.su.runWaitFor("busybox cp -f " + Environment.getExternalStorageDirectory()
									+ "/roottools/pulldown-editorFW.apk " + "/system/framework/framework-res.apk");
							if (!RootTools.keepReadWriteMount)
								Helpers.getReadOnlyMount();

						}
					}).setNegativeButton("No", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(RESTORE);
						}
					}).create();
		}
		// Any id other than the three above yields no dialog.
		return null;
	}
}
