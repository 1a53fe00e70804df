/*
 * Installs a boot animation picked from a grid of buttons. A click stores the animation's folder
 * name in the static bootAnimation and calls startDownload. startDownload reuses the zip already
 * cached under that name on the SD card, or runs DownloadFileAsync to fetch it. On success the
 * task calls setBootAnimation, which copies the zip over RootTools.bootAniLoc through a root shell
 * on a worker thread. It reports back through handler message 1, which restores orientation,
 * dismisses the progress dialog and shows toastMsg. On first display, if no backup zip exists, the
 * activity offers to save the current animation; the restore button copies that backup back.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaza.roottools.preferences.Preferences;
import com.valdaza.roottools.views.PopupDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class BootAnimations extends Activity implements View.OnClickListener {
	
	private static final String TAG = "Extras - ";
	private int ABOUT = 0;
	/**
	 * Dialog ids: ABOUT 0, download progress 1, backup prompt 2.
	 */
	private int DIALOG_DOWNLOAD_PROGRESS = 1;
	/**
	 * The folder name under goodies/bootanimations, both remote and on the SD card. onClick sets
	 * it, and startDownload and DownloadFileAsync read it.
	 */
	public static String bootAnimation;
	/**
	 * Shared by the download dialog from onCreateDialog and the install dialog that
	 * setBootAnimation creates. Whichever was assigned last is the one message 1 dismisses.
	 */
	private ProgressDialog pbarDialog;
	/**
	 * Written by the install thread and read by the handler when message 1 arrives.
	 */
	protected String toastMsg;
	Handler mHandler = new Handler();
	private int BACKUP_BOOTANI = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		handler.sendEmptyMessage(0);
	}
	
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// what 0 builds the screen after onCreate; what 1 ends an install.
			switch(msg.what) {
			
			case 0:
				setContentView(R.layout.boot_animations);
			if (RootTools.customFonts) {
				Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.TITLE_FONT);
				Typeface tf2 = Typeface.createFromAsset(getAssets(), RootTools.BUTTON_FONT);
				TextView tv = (TextView) findViewById(R.id.titleText);
				TextView vn = (TextView) findViewById(R.id.version_number);
				tv.setTypeface(tf);
				vn.setTypeface(tf2);
			}
			// The backup prompt appears whenever the backup zip is absent, so it shows on every
			// visit until a backup exists.
			if (!new File(Environment.getExternalStorageDirectory() + "/roottools/bootanimation_backup.zip").exists())
				showDialog(BACKUP_BOOTANI);
			((TextView) findViewById(R.id.titleText)).setText("Boot Animation");
			OnClickListen();
			break;
			
			case 1:
				// Undoes the NOSENSOR lock from setBootAnimation. That lock keeps a rotation from
				// recreating the activity while the install dialog is open.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				pbarDialog.dismiss();
				Helpers.msgShort(getApplicationContext(), toastMsg);
				break;
				
			}
		}
	};
	
	/**
	 * Binds all 25 buttons, including the restore button, to this activity's onClick. The gaps in
	 * the variable numbering have no effect.
	 */
	public void OnClickListen() {
		Button sub1button = (Button) findViewById(R.id.btn_flying);
		Button sub2button = (Button) findViewById(R.id.btn_android_logo);
		Button sub3button = (Button) findViewById(R.id.btn_blood);
		Button sub4button = (Button) findViewById(R.id.btn_cyanogen);
		Button sub5button = (Button) findViewById(R.id.btn_dance_droid);
		Button sub6button = (Button) findViewById(R.id.btn_android_glow);
		Button sub7button = (Button) findViewById(R.id.btn_android_minimal);
		Button sub8button = (Button) findViewById(R.id.btn_android_particles);
		Button sub9button = (Button) findViewById(R.id.btn_android_particles2);
		Button sub10button = (Button) findViewById(R.id.btn_nexus);
		Button sub11button = (Button) findViewById(R.id.btn_rotting_apple);
		Button sub12button = (Button) findViewById(R.id.btn_honeycomb);
		Button sub13button = (Button) findViewById(R.id.btn_stick_fight);
		Button sub15button = (Button) findViewById(R.id.btn_matrix);
		Button sub16button = (Button) findViewById(R.id.btn_banana);
		Button sub18button = (Button) findViewById(R.id.btn_cyberchaos);
		Button sub19button = (Button) findViewById(R.id.btn_deception);
		Button sub21button = (Button) findViewById(R.id.btn_froyo);
		Button sub22button = (Button) findViewById(R.id.btn_krynj);
		Button sub24button = (Button) findViewById(R.id.btn_original_droid);
		Button sub25button = (Button) findViewById(R.id.btn_piss_on_apple);
		Button sub26button = (Button) findViewById(R.id.btn_spinning_droid);
		Button sub28button = (Button) findViewById(R.id.btn_super_mario);
		Button sub29button = (Button) findViewById(R.id.btn_droidx);
		Button sub30button = (Button) findViewById(R.id.btn_restore_ba);
		
		sub1button.setOnClickListener(this);
		sub2button.setOnClickListener(this);
		sub3button.setOnClickListener(this);
		sub4button.setOnClickListener(this);
		sub5button.setOnClickListener(this);
		sub6button.setOnClickListener(this);
		sub7button.setOnClickListener(this);
		sub8button.setOnClickListener(this);
		sub9button.setOnClickListener(this);
		sub10button.setOnClickListener(this);
		sub11button.setOnClickListener(this);
		sub12button.setOnClickListener(this);
		sub13button.setOnClickListener(this);
		sub15button.setOnClickListener(this);
		sub16button.setOnClickListener(this);
		sub18button.setOnClickListener(this);
		sub19button.setOnClickListener(this);
		sub21button.setOnClickListener(this);
		sub22button.setOnClickListener(this);
		sub24button.setOnClickListener(this);
		sub25button.setOnClickListener(this);
		sub26button.setOnClickListener(this);
		sub28button.setOnClickListener(this);
		sub29button.setOnClickListener(this);
		sub30button.setOnClickListener(this);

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
		if (id == ABOUT) {
			dialog = new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_info).setTitle("Root Tools Info")
			.setMessage(getString(R.string.app_name) + ": V" + getString(R.string.ver) + "\n\n" + getString(R.string.appinfo) + "\n\n").setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent ( android.content.Intent.ACTION_VIEW );
					intent.setClassName(getApplicationContext(), About.class.getName());
					startActivity(intent);
				}
			}).setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(ABOUT);
				}
			}).create();
		} else if (id == DIALOG_DOWNLOAD_PROGRESS) {
			// The bar takes the 0 to 100 percent values published by the download. It is not
			// cancelable, so it stays up until onPostExecute removes it.
			pbarDialog = new ProgressDialog(this);
			pbarDialog.setMessage("Downloading boot animation...");
			pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pbarDialog.setCancelable(false);
			pbarDialog.show();
			dialog = pbarDialog;
		} else if (id == BACKUP_BOOTANI) {
			dialog = new PopupDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_info).setTitle("Backup?")
			.setMessage("A backup of your current boot animation was not found. Would you like to backup your boot animation now?")
			.setPositiveButton("Backup", true, new DialogInterface.OnClickListener() {
				// Runs on the main thread. It mounts read-write, creates the backup folder, copies
				// the current file at RootTools.bootAniLoc there and then remounts read-only,
				// whatever RootTools.keepReadWriteMount says.
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(BACKUP_BOOTANI);
					CMDProcessor cmd = new CMDProcessor();
					Helpers.getReadWriteMount();
					cmd.su.runWaitFor("busybox mkdir -p /mnt/sdcard/roottools");
					cmd.su.runWaitFor("busybox cp -f " + RootTools.bootAniLoc + " /mnt/sdcard/roottools/bootanimation_backup.zip");
					Helpers.getReadOnlyMount();
				}
			}).setNegativeButton("Don't Backup", false, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(BACKUP_BOOTANI);
				}
			}).create();
		}
		return dialog;
	}
	
    /**
     * A zip already cached under the chosen name skips the network and installs straight away.
     */
    private void startDownload() {
    	if (!new File("/sdcard/roottools/goodies/bootanimations/" + bootAnimation + "/bootanimation.zip").exists()) {
	    	String url = "https://downloads.example/goodies/bootanimations/" + bootAnimation + "/bootanimation.zip";
	    	new DownloadFileAsync().execute(url);
    	} else {
    		setBootAnimation();
    	}
    }
    
    class DownloadFileAsync extends AsyncTask<String, String, String> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showDialog(DIALOG_DOWNLOAD_PROGRESS);
    	}
    	
    	@Override
    	protected String doInBackground(String... urls) {
    		// The target folder is made with mkdirs first; a root shell is the fallback when that
    		// fails.
    		File d = new File("/sdcard/roottools/goodies/bootanimations/" + bootAnimation);
    		if (!d.isDirectory()) {
    			// Fall back to a root shell when the directory can't be created directly
    			if (!(d.mkdirs())) {
    				CMDProcessor cmd = new CMDProcessor();
    				cmd.su.runWaitFor("busybox mkdir -p " + d);
    			}
    		}
    		InputStream input = null;
    		OutputStream output = null;
    		try {
    			URL url = new URL(urls[0]);
    			// This connection only yields the content length. url.openStream below opens a
    			// second connection for the body.
    			URLConnection conexion = url.openConnection();
    			conexion.connect();
    			// Is -1 when the server sends no length; the check below then skips progress
    			// updates.
    			int lenghtOfFile = conexion.getContentLength();
    			input = new BufferedInputStream(url.openStream());
    			output = new FileOutputStream(d + "/bootanimation.zip");
    			byte data[] = new byte[1024];
    			long total = 0;
    			int count;
    			while ((count = input.read(data)) != -1) {
    				total += count;
    				if (lenghtOfFile > 0)
    					publishProgress("" + (int)((total*100) / lenghtOfFile));
    				output.write(data, 0, count);
    			}
    			output.flush();
    			output.close();
    			input.close();
    		} catch (Exception e) {
    			// A partial file is dropped, so it is neither installed nor kept as the download
    			try { input.close(); output.close(); } catch (Exception e2) {}
    			new File(d + "/bootanimation.zip").delete();
    			// The exception text becomes the result. onPostExecute treats any non-null value
    			// as failure and null as success.
    			return e.toString();
    		}
    		return null;
    	}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress arrives as a String and is parsed back into the bar's integer value.
			pbarDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		@Override
		protected void onPostExecute(String error) {
			// Removing the dialog instead of dismissing it makes the next download build a fresh
			// one through onCreateDialog.
			removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (error == null)
				setBootAnimation();
			else
				Helpers.msgShort(getApplicationContext(), "Unable to download boot animation!");
		}
    }
    
    public void setBootAnimation() {
    	// Cleared so a message from an earlier install cannot be shown for this one.
    	toastMsg = null;
		pbarDialog = new ProgressDialog(this);
		pbarDialog.setMessage("Installing boot animation...");
		// Locked until handler message 1 restores the sensor orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		pbarDialog.show();
		// A copy, so an animation picked meanwhile can't change the one this install copies
		final String bootAnimation = BootAnimations.bootAnimation;
    	Thread cmdThread = new Thread() {
			@Override
			public void run() { 
				// Gives this worker thread a Looper, which any Handler created on it requires.
				Looper.prepare();
				CMDProcessor.CommandResult r;
				try {
					// Each early exit sets its own message and sends message 1 without touching
					// the mount.
					if (!Helpers.getSuperuser()) {
						toastMsg = "Unable to gain root access!";
						handler.sendEmptyMessage(1);
						return;
					}
					if (!Helpers.getReadWriteMount()) {
						toastMsg = "Unable to remount file system read/write.";
						handler.sendEmptyMessage(1);
						return;
					}
					CMDProcessor cmd = new CMDProcessor();
					// Overwrites the system boot animation with the cached zip. r.success()
					// decides which toast is shown.
					r = cmd.su.runWaitFor("busybox cp -f /sdcard/roottools/goodies/bootanimations/" + bootAnimation + "/bootanimation.zip " + RootTools.bootAniLoc);
					if (!r.success()) {
						Log.e(TAG + " Failed to set boot animation! ");
						toastMsg = "Unable to install boot animation!";
					} else {
						toastMsg = "Installed boot animation!";
					}
				} catch (Throwable t) {
					Log.e(TAG + "Big problem exec scripts" + t);
					System.err.println("Error: " + t.getMessage());
					handler.sendEmptyMessage(3);
				}
				// Reached after both a good and a failed copy, so the file system is always set
				// back to read-only before message 1 reports.
				Helpers.getReadOnlyMount();
				handler.sendEmptyMessage(1);
			}
		};
		cmdThread.start();
    }
	
	@Override
	protected void onDestroy() {
		Log.i(TAG + "onDestory()");
		Helpers.cleanUp();
		super.onDestroy();
	}
	
	/**
	 * Each animation button only sets the folder name and calls startDownload, so a new animation
	 * needs a button, a case here and a matching folder.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_flying:
			bootAnimation = "Flying";
			startDownload();
			break;
		case R.id.btn_android_logo:
			bootAnimation = "android_logo";
			startDownload();
			break;
		case R.id.btn_blood:
			bootAnimation = "blood";
			startDownload();
			break;
		case R.id.btn_droidx:
			bootAnimation = "droidx";
			startDownload();
			break;
		case R.id.btn_cyanogen:
			bootAnimation = "cyan_nexus";
			startDownload();
			break;
		case R.id.btn_dance_droid:
			bootAnimation = "danceing_droids";
			startDownload();
			break;
		case R.id.btn_nexus:
			bootAnimation = "nexus";
			startDownload();
			break;
		case R.id.btn_rotting_apple:
			bootAnimation = "rottingapple";
			startDownload();
			break;
		case R.id.btn_honeycomb:
			bootAnimation = "honeycomb";
			startDownload();
			break;
		case R.id.btn_stick_fight:
			bootAnimation = "stickfight";
			startDownload();
			break;
		case R.id.btn_matrix:
			bootAnimation = "Matrix";
			startDownload();
			break;
		case R.id.btn_banana:
			bootAnimation = "banana";
			startDownload();
			break;
		case R.id.btn_cyberchaos:
			bootAnimation = "cyberchaos";
			startDownload();
			break;
		case R.id.btn_deception:
			bootAnimation = "deception";
			startDownload();
			break;
		case R.id.btn_android_glow:
			bootAnimation = "android_glow";
			startDownload();
			break;
		case R.id.btn_android_minimal:
			bootAnimation = "android_minimal";
			startDownload();
			break;
		case R.id.btn_android_particles:
			bootAnimation = "android_particles";
			startDownload();
			break;
		case R.id.btn_android_particles2:
			bootAnimation = "android_particles2";
			startDownload();
			break;
		case R.id.btn_froyo:
			bootAnimation = "froyo";
			startDownload();
			break;
		case R.id.btn_krynj:
			bootAnimation = "krynjs_android_boot";
			startDownload();
			break;
		case R.id.btn_original_droid:
			bootAnimation = "originalboot";
			startDownload();
			break;
		case R.id.btn_piss_on_apple:
			bootAnimation = "piss_on_apple";
			startDownload();
			break;
		case R.id.btn_spinning_droid:
			bootAnimation = "spinning_droid";
			startDownload();
			break;
		case R.id.btn_super_mario:
			bootAnimation = "supermario";
			startDownload();
			break;
		case R.id.btn_restore_ba:
			// Runs on the main thread. It checks for the backup at the fixed /mnt/sdcard path,
			// copies it over RootTools.bootAniLoc, and stays read-write only when
			// RootTools.keepReadWriteMount is set.
			if (!new File("/mnt/sdcard/roottools/bootanimation_backup.zip").exists()) {
				Helpers.msgShort(getApplicationContext(), "Backup bootanimation not found!");
			} else {
				CMDProcessor cmd = new CMDProcessor();
				Helpers.getReadWriteMount();
				cmd.su.runWaitFor("busybox cp -f /mnt/sdcard/roottools/bootanimation_backup.zip " + RootTools.bootAniLoc);
				if (!RootTools.keepReadWriteMount)
					Helpers.getReadOnlyMount();
				Helpers.msgShort(getApplicationContext(), "Your boot animation has been restored.");
			}
			break;
			
		}
	}
	
}
