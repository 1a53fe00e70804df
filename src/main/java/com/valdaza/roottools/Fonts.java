/*
 * Lets the user pick one of a fixed set of font families and copies that family's .ttf files into
 * /system/fonts with root. A button click stores the family name in the static fonts field and
 * calls startFontDownload. That either fetches the family's zip through DownloadFileAsync behind a
 * progress dialog, or goes straight to setFonts when the extracted files are already on the
 * sdcard. setFonts runs the root commands on a worker thread and reports back through handler
 * message 1, which closes the dialog, shows the result and may schedule the reboot prompt. The
 * fonts name, toastMsg and pbarDialog are written by one step and read by the next.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaza.roottools.views.PopupDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Fonts extends Activity implements View.OnClickListener{
	
	private static final String TAG = "Fonts - ";
	
	/**
	 * Name of the chosen family, set by onClick. It forms the sdcard directory, the zip file name
	 * and the download path, and is read by the progress dialog message, the download task and
	 * setFonts.
	 */
	public static String fonts;
	
	/**
	 * Written on the setFonts worker thread just before message 1 is sent, and read on the main
	 * thread in handler case 1 for the toast.
	 */
	protected String toastMsg;
	
	/**
	 * Holds whichever progress dialog was created last. The download dialog comes from
	 * onCreateDialog and the install dialog from setFonts; handler case 1 dismisses the install
	 * one, because setFonts only runs after any download has finished.
	 */
	private ProgressDialog pbarDialog;
	
	/**
	 * Ids passed to showDialog and removeDialog and compared in onCreateDialog; they must stay
	 * distinct from each other.
	 */
	private int ABOUT = 0;
	private int PROMPT_REBOOT = 1;
	private int DIALOG_DOWNLOAD_PROGRESS = 2;
	
	/**
	 * Used only to delay the RebootDialog runnable and to drop a pending copy of it before posting
	 * again.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there. The
	 * worker thread in setFonts cannot touch views, so it signals with message 1; message 0 builds
	 * the screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0 : 
				// findViewById in OnClickListen needs this layout inflated first, so the order of
				// these calls matters.
				setContentView(R.layout.fonts);
				if(RootTools.customFonts){
					Typeface tf = Typeface.createFromAsset(Fonts.this.getAssets(), RootTools.TITLE_FONT);
					Typeface tf2 = Typeface.createFromAsset(Fonts.this.getAssets(), RootTools.BUTTON_FONT);
					TextView tv = (TextView) findViewById(R.id.titleText);
					TextView vn = (TextView) findViewById(R.id.version_number);
					tv.setTypeface(tf);
					vn.setTypeface(tf2);
				}
				((TextView)findViewById(R.id.titleText)).setText("Fonts");
				OnClickListen();
				break;
			case 1 : 
				// Undoes the NOSENSOR lock set in setFonts, so the screen can rotate again after
				// install, whether it succeeded or failed.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				pbarDialog.dismiss();
				Helpers.msgShort(getApplicationContext(), toastMsg);
				if(RootTools.promptReboot){
					// Removing before posting leaves at most one pending prompt, shown 1000 ms
					// later.
					mHandler.removeCallbacks(RebootDialog);
					mHandler.postDelayed(RebootDialog, 1000);
				}
				break;
			default : 
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		// The message is queued, so the layout is set on a later pass of the main loop, after
		// onCreate has returned.
		handler.sendEmptyMessage(0); 
	}
	
	/**
	 * Gives each family's button its own typeface from assets/fonts/<name>.ttf, so the button
	 * previews the font, and routes every button to this activity's onClick.
	 */
	public void OnClickListen(){
		
		Button sub1button = (Button) findViewById(R.id.btn_antipasto);
		Button sub2button = (Button) findViewById(R.id.btn_applegaramound);
		Button sub3button = (Button) findViewById(R.id.btn_avantgarde);
		Button sub4button = (Button) findViewById(R.id.btn_caviardreams);
		Button sub5button = (Button) findViewById(R.id.btn_broadway);
		Button sub6button = (Button) findViewById(R.id.btn_comic);
		Button sub7button = (Button) findViewById(R.id.btn_conforaa);
		Button sub8button = (Button) findViewById(R.id.btn_corsiva);
		Button sub9button = (Button) findViewById(R.id.btn_courier);
		Button sub10button = (Button) findViewById(R.id.btn_defused);
		Button sub11button = (Button) findViewById(R.id.btn_dejavu);
		Button sub12button = (Button) findViewById(R.id.btn_decker);
		Button sub13button = (Button) findViewById(R.id.btn_droid);
		Button sub14button = (Button) findViewById(R.id.btn_frontier);
		Button sub15button = (Button) findViewById(R.id.btn_hattorihanzo);
		Button sub16button = (Button) findViewById(R.id.btn_haze);
		Button sub17button = (Button) findViewById(R.id.btn_hero);
		Button sub18button = (Button) findViewById(R.id.btn_newspaper);
		Button sub19button = (Button) findViewById(R.id.btn_purisa);
		Button sub20button = (Button) findViewById(R.id.btn_sawasdee);
		Button sub21button = (Button) findViewById(R.id.btn_stock);
		Button sub22button = (Button) findViewById(R.id.btn_times);
		Button sub23button = (Button) findViewById(R.id.btn_trebuchet);
		Button sub24button = (Button) findViewById(R.id.btn_zegoe);
		Button sub25button = (Button) findViewById(R.id.btn_modeno);
		Button sub26button = (Button) findViewById(R.id.btn_sonysketch);
		
		// Font N goes to button N, and each asset name matches the string onClick assigns for that
		// button's id. For example, btn_haze gets fonts/haze.ttf and sets fonts to "haze".
		Typeface f1 = Typeface.createFromAsset(this.getAssets(), "fonts/antipasto.ttf");
		Typeface f2 = Typeface.createFromAsset(this.getAssets(), "fonts/applegaramound.ttf"); 
		Typeface f3 = Typeface.createFromAsset(this.getAssets(), "fonts/avantgarde.ttf"); 
		Typeface f4 = Typeface.createFromAsset(this.getAssets(), "fonts/caviardreams.ttf"); 
		Typeface f5 = Typeface.createFromAsset(this.getAssets(), "fonts/broadway.ttf");
		Typeface f6 = Typeface.createFromAsset(this.getAssets(), "fonts/comic.ttf"); 
		Typeface f7 = Typeface.createFromAsset(this.getAssets(), "fonts/conforaa.ttf"); 
		Typeface f8 = Typeface.createFromAsset(this.getAssets(), "fonts/corsiva.ttf"); 
		Typeface f9 = Typeface.createFromAsset(this.getAssets(), "fonts/courier.ttf");
		Typeface f10 = Typeface.createFromAsset(this.getAssets(), "fonts/defused.ttf"); 
		Typeface f11 = Typeface.createFromAsset(this.getAssets(), "fonts/dejavu.ttf"); 
		Typeface f12 = Typeface.createFromAsset(this.getAssets(), "fonts/decker.ttf"); 
		Typeface f13 = Typeface.createFromAsset(this.getAssets(), "fonts/droid.ttf");
		Typeface f14 = Typeface.createFromAsset(this.getAssets(), "fonts/frontier.ttf"); 
		Typeface f15 = Typeface.createFromAsset(this.getAssets(), "fonts/hattorihanzo.ttf"); 
		Typeface f16 = Typeface.createFromAsset(this.getAssets(), "fonts/haze.ttf"); 
		Typeface f17 = Typeface.createFromAsset(this.getAssets(), "fonts/hero.ttf");
		Typeface f18 = Typeface.createFromAsset(this.getAssets(), "fonts/newspaper.ttf"); 
		Typeface f19 = Typeface.createFromAsset(this.getAssets(), "fonts/purisa.ttf"); 
		Typeface f20 = Typeface.createFromAsset(this.getAssets(), "fonts/sawasdee.ttf"); 
		Typeface f21 = Typeface.createFromAsset(this.getAssets(), "fonts/stock.ttf");
		Typeface f22 = Typeface.createFromAsset(this.getAssets(), "fonts/times.ttf"); 
		Typeface f23 = Typeface.createFromAsset(this.getAssets(), "fonts/trebuchet.ttf"); 
		Typeface f24 = Typeface.createFromAsset(this.getAssets(), "fonts/zegoe.ttf"); 
		Typeface f25 = Typeface.createFromAsset(this.getAssets(), "fonts/modeno.ttf"); 
		Typeface f26 = Typeface.createFromAsset(this.getAssets(), "fonts/sonysketch.ttf");
		
		sub1button.setTypeface(f1);
		sub2button.setTypeface(f2);
		sub3button.setTypeface(f3);
		sub4button.setTypeface(f4);
		sub5button.setTypeface(f5);
		sub6button.setTypeface(f6);
		sub7button.setTypeface(f7);
		sub8button.setTypeface(f8);
		sub9button.setTypeface(f9);
		sub10button.setTypeface(f10);
		sub11button.setTypeface(f11);
		sub12button.setTypeface(f12);
		sub13button.setTypeface(f13);
		sub14button.setTypeface(f14);
		sub15button.setTypeface(f15);
		sub16button.setTypeface(f16);
		sub17button.setTypeface(f17);
		sub18button.setTypeface(f18);
		sub19button.setTypeface(f19);
		sub20button.setTypeface(f20);
		sub21button.setTypeface(f21);
		sub22button.setTypeface(f22);
		sub23button.setTypeface(f23);
		sub24button.setTypeface(f24);
		sub25button.setTypeface(f25);
		sub26button.setTypeface(f26);
		
		// One listener serves all 26 buttons; onClick tells them apart by view id.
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
		sub14button.setOnClickListener(this);
		sub15button.setOnClickListener(this);
		sub16button.setOnClickListener(this);
		sub17button.setOnClickListener(this);
		sub18button.setOnClickListener(this);
		sub19button.setOnClickListener(this);
		sub20button.setOnClickListener(this);
		sub21button.setOnClickListener(this);
		sub22button.setOnClickListener(this);
		sub23button.setOnClickListener(this);
		sub24button.setOnClickListener(this);
		sub25button.setOnClickListener(this);
		sub26button.setOnClickListener(this);
	}
	
	/**
     * Create Menu 
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 0 to 4 are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 0, "Info").setIcon(R.drawable.ic_menu_info);
        menu.add(0, 1, 0, "Find Apps").setIcon(R.drawable.ic_menu_market);
        menu.add(0, 2, 0, "Reboot").setIcon(R.drawable.ic_menu_reboot);
        menu.add(0, 3, 0, "Main Menu").setIcon(R.drawable.ic_menu_main);
        menu.add(0, 4, 0, "Settings").setIcon(R.drawable.ic_menu_settings);
        return true;                                         
    }
    
    /**
     * Menu options
     */
    public boolean onOptionsItemSelected(MenuItem item){
    	boolean result = false;
		// Item 2 reboots at once through Helpers.getReboot, without the confirmation dialog used
		// after an install.
		switch(item.getItemId()){
		case 0 : 
			showDialog(ABOUT); 
			result = true;
			break;
		case 1 : 
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
			result = true;
			break;
		case 2 : 
			Helpers.getReboot();
			result = true;
			break;
		case 3 : 
			startActivity(new Intent(this, RootTools.class)); 
			result = true;
			break;
		case 4 : 
			startActivity(new Intent(this, com.valdaza.roottools.preferences.Preferences.class)); 
			result = true;
			break;
		default : 
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
    
    /**
     * showDialog calls this only the first time for an id and reuses the cached dialog afterwards.
     * Each dialog here is dropped with removeDialog when it closes, so the next showDialog builds
     * it fresh. That also refreshes the download message with the current family name.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == ABOUT){
			dialog = new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_info)
				.setTitle("Root Tools Info")
				.setMessage(getString(R.string.app_name)+": V"+getString(R.string.ver)+"\n\n"
							+ getString(R.string.appinfo) + "\n\n")
				.setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(getApplicationContext(), About.class.getName());
						startActivity(intent);
					}
				})
				.setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(ABOUT);
					}
				})
				.create();
		}else if(id == PROMPT_REBOOT) {
			dialog = new PopupDialog.Builder(this).setIcon(R.drawable.ic_dialog_powerdown)
				.setTitle("Reboot Required")
				.setMessage("For changes to take affect a reboot is required.\n\nWould you like to reboot your device now?")
				.setPositiveButton("Yes", true, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(!Helpers.getReboot()){
							Helpers.sendMsg(getApplicationContext(), "Failed to reboot device.");
						}
						removeDialog(PROMPT_REBOOT);
					}
				})
				.setNegativeButton("No", false,	new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			removeDialog(PROMPT_REBOOT);
		    		}
				})
				.create();
		}else if(id == DIALOG_DOWNLOAD_PROGRESS){
			// Stored in pbarDialog so onProgressUpdate can move the bar. The horizontal style
			// shows the 0 to 100 percent, and the dialog cannot be cancelled, so it stays until
			// onPostExecute removes it.
			pbarDialog = new ProgressDialog(this);
			pbarDialog.setMessage("Downloading " + fonts + " fonts...");
			pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pbarDialog.setCancelable(false);
			pbarDialog.show();
			dialog = pbarDialog;
		}
		return dialog;
	}
    
	/**
	 * A DroidSans.ttf inside <base>/<name>/<name> is taken to mean the archive was already
	 * extracted. For "haze", it checks /sdcard/roottools/goodies/fonts/haze/haze/DroidSans.ttf. If
	 * that file is missing, haze.zip is saved to .../fonts/haze, and setFonts unzips it there,
	 * which gives the haze/haze folder.
	 */
	private void startFontDownload(){
		File fontFile = new File("/sdcard/roottools/goodies/fonts/"+fonts+"/"+fonts+"/DroidSans.ttf");
		if(!fontFile.exists()){
			String url = "https://downloads.example/goodies/fonts/"+fonts+".zip";
			new DownloadFileAsync().execute(url);
		}else{
			setFonts();
		}
	}
	
	/**
	 * Must run on the main thread, because it creates a dialog and changes the orientation.
	 * Locking to NOSENSOR keeps the screen from rotating while the install dialog is up, and
	 * handler case 1 releases the lock.
	 */
	public void setFonts(){
		toastMsg = null;
		pbarDialog = new ProgressDialog(this);
		pbarDialog.setMessage("Installing fonts...");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		pbarDialog.show();
		// A copy, so a set picked meanwhile can't change the one this install copies
		final String fonts = Fonts.fonts;
		Thread cmdThread = new Thread(){
			public void run(){
				Looper.prepare();
				// Every branch ends by sending message 1, so the dialog is dismissed and the
				// orientation restored even when root or the remount fails.
				if(!Helpers.getSuperuser()){
					toastMsg = "Unable to gain root access!";
					handler.sendEmptyMessage(1);
				}else if(!Helpers.getReadWriteMount()){
					toastMsg = "Unable to remount file system read/write.";
					handler.sendEmptyMessage(1);
				}else{	
					CMDProcessor cmd = new CMDProcessor();
					File fontFile = new File("/sdcard/roottools/goodies/fonts/"+fonts+"/"+fonts+"/DroidSans.ttf");
					// The archive is unzipped only when the extracted font is absent. -o
					// overwrites without asking, and -d puts the contents under the family
					// directory.
					if(!fontFile.exists()){
						cmd.su.runWaitFor("busybox unzip -o /sdcard/roottools/goodies/fonts/"+fonts+"/"+fonts+".zip -d /sdcard/roottools/goodies/fonts/"+fonts);
					}
					// Finds every .ttf file, matching the name in any case, under the extracted
					// folder and copies each with -f into /system/fonts, replacing system fonts
					// with the same name. The quoted ';' ends the -exec clause. Success is judged
					// on this command alone.
					CMDProcessor.CommandResult result = cmd.su.runWaitFor("busybox find /sdcard/roottools/goodies/fonts/"+fonts+"/"+fonts+" -iname *.ttf -exec busybox cp -f {} /system/fonts ';'");
					if(!result.success()){
						toastMsg = "Failed to installed "+fonts+" fonts!";
					}else{
						toastMsg = "Installed "+fonts+" fonts!";
					}
					// The partition is remounted read-only before the result is reported, whether
					// the copy succeeded or not.
					Helpers.getReadOnlyMount();
					handler.sendEmptyMessage(1);
				}
			}
		};
		cmdThread.start();
	}
	
	protected void onDestroy(){
		Log.i(TAG + "onDestory()");
    	Helpers.cleanUp();
    	super.onDestroy();
	}

	/**
	 * Each case stores the family name and then starts the process. The string must match the
	 * asset, directory and archive names used elsewhere.
	 */
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.btn_antipasto: fonts = "antipasto"; startFontDownload(); break;
		case R.id.btn_applegaramound: fonts = "applegaramound"; startFontDownload(); break;
		case R.id.btn_avantgarde: fonts = "avantgarde"; startFontDownload(); break;
		case R.id.btn_broadway: fonts = "broadway"; startFontDownload(); break;
		case R.id.btn_caviardreams: fonts = "caviardreams"; startFontDownload(); break;
		case R.id.btn_comic: fonts = "comic"; startFontDownload(); break;
		case R.id.btn_conforaa: fonts = "conforaa"; startFontDownload(); break;
		case R.id.btn_corsiva: fonts = "corsiva"; startFontDownload(); break;
		case R.id.btn_courier: fonts = "courier"; startFontDownload(); break;
		case R.id.btn_decker: fonts = "decker"; startFontDownload(); break;
		case R.id.btn_defused: fonts = "defused"; startFontDownload(); break;
		case R.id.btn_dejavu: fonts = "dejavu"; startFontDownload(); break;
		case R.id.btn_droid: fonts = "droid"; startFontDownload(); break;
		case R.id.btn_frontier: fonts = "frontier"; startFontDownload(); break;
		case R.id.btn_hattorihanzo: fonts = "hattorihanzo"; startFontDownload(); break;
		case R.id.btn_haze: fonts = "haze"; startFontDownload(); break;
		case R.id.btn_hero: fonts = "hero"; startFontDownload(); break;
		case R.id.btn_modeno: fonts = "modeno"; startFontDownload(); break;
		case R.id.btn_newspaper: fonts = "newspaper"; startFontDownload(); break;
		case R.id.btn_purisa: fonts = "purisa"; startFontDownload(); break;
		case R.id.btn_sawasdee: fonts = "sawasdee"; startFontDownload(); break;
		case R.id.btn_sonysketch: fonts = "sonysketch"; startFontDownload(); break;
		case R.id.btn_stock: fonts = "stock"; startFontDownload(); break;
		case R.id.btn_times: fonts = "times"; startFontDownload(); break;
		case R.id.btn_trebuchet: fonts = "trebuchet"; startFontDownload(); break;
		case R.id.btn_zegoe: fonts = "zegoe"; startFontDownload(); break;
		}
	}
	
	/**
	 * Posted by handler case 1 after a successful or failed install when the reboot prompt is
	 * enabled. It clears any other pending copy of itself after showing the dialog.
	 */
	public Runnable RebootDialog = new Runnable() {
		public void run() {  
			showDialog(PROMPT_REBOOT);
			mHandler.removeCallbacks(RebootDialog);
		}
	};
	
	/**
	 * Takes the archive address as its only parameter. It returns null on success or the exception
	 * text on failure, and onPostExecute uses that value to decide whether to install.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Reads the static family name on the background thread and creates the directory
			// through a root mkdir -p when it is missing.
			File fontDir = new File("/sdcard/roottools/goodies/fonts/"+fonts);
			if(!fontDir.isDirectory()){
				CMDProcessor cmd = new CMDProcessor();
				cmd.su.runWaitFor("busybox mkdir -p "+ fontDir);
			}
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				// getContentLength gives -1 when the size is unknown. Progress is then never
				// published, and the bar stays at zero.
				int lenghtOfFile = conexion.getContentLength();
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(fontDir+"/"+fonts+".zip");

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// Copies in 1 KB chunks and reports a running percentage. For example, 512 bytes
				// read of 2048 publishes "25".
				while ((count = input.read(data)) != -1) {
					total += count;
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// A partial archive is dropped, so it is neither installed nor kept as the download
				try { input.close(); output.close(); } catch (Exception e2) {}
				new File(fontDir+"/"+fonts+".zip").delete();
				return e.toString();
			}
			return null;

		}
		/**
		 * Runs on the main thread and turns the percent string from doInBackground back into an
		 * int for the bar.
		 */
		protected void onProgressUpdate(String... progress) {
			pbarDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String error) {
			// Dismisses the cached download dialog and forgets it. setFonts then creates a
			// separate install dialog, and on failure only a toast is shown.
			removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			if(error == null){
				setFonts();
			}else{
				Helpers.msgShort(getApplicationContext(), "Unable to download "+fonts+" fonts!");
			}
		}
	}
}
