/*
 * Runs root shell commands picked from one list whose title, entries and command builder come from
 * static fields of RootTools, so one screen serves ads, cache, fonts, backup and the other tool
 * groups. A tap turns the row position into a command through CommandsHelper, shows a progress
 * dialog, locks orientation and hands the command to a worker thread. That thread remounts
 * read/write, runs the command through su and leaves its text in toastMsg before sending message 0
 * to the UI handler. The handler shows the text, dismisses the dialog and, when the row needs it
 * and the reboot prompt setting is on, queues a reboot prompt one second later. A reboot options
 * dialog builder and a helper that downloads a file when its size has changed are kept here as
 * static methods.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.roottools.views.PopupDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class AllActivity extends ListActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Posts the delayed reboot prompt on the UI thread; it is separate from handler below, which
	 * receives the worker thread's messages.
	 */
	Handler mHandler = new Handler();
	
	private static String TAG = "AllScripts - ";
	
	private ProgressDialog pbarDialog;
	
	/**
	 * Text for the closing toast, written by the worker thread and read by handler; onItemClick
	 * clears it to null, and null means no toast is shown.
	 */
	protected String toastMsg;
	
	/**
	 * Static so the anonymous worker thread can read the command chosen on the UI thread.
	 */
	private static String cmd;
	
	/**
	 * Static flag, reset on every tap, telling handler whether to queue the reboot prompt once the
	 * command ends.
	 */
	static boolean rebootDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate to take effect on this activity's
		// windows.
		RootTools.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.list_main );
		
		if(RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RootTools.TITLE_FONT);
			TextView tv = (TextView) findViewById(R.id.titleText);
			tv.setTypeface(tf);
        }
		
		TextView Title = (TextView) findViewById(R.id.titleText);
    	// RootTools.ACTTITLE and ACTARRAY hold resource ids; together with ACTID they decide which
    	// tool group this list shows.
    	Title.setText(getString(RootTools.ACTTITLE));
    	
		ListView lv = getListView();
        
        String[] stringArray = getResources().getStringArray(RootTools.ACTARRAY);
        
        // Row order matters: the tapped position is passed unchanged to the CommandsHelper method
        // picked by ACTID, so entry n of the array must match command n there.
        setListAdapter(new ArrayAdapter<String>(this, R.layout.list_cmds, stringArray ));
        
        lv.setTextFilterEnabled(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setItemsCanFocus(false);
        lv.setOnItemClickListener(this);		
		
		// A transparent cache color hint keeps the themed background visible while the list
		// scrolls; the null divider and transparent selector leave rows without lines or
		// highlight.
		lv.setCacheColorHint(0x00000000);
		lv.setHorizontalFadingEdgeEnabled(true);
		lv.setVerticalFadingEdgeEnabled(true);
		lv.setFadingEdgeLength(20);
		
		lv.setDivider(null);
		lv.setSelector(R.drawable.trans);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Reboot Options").setIcon(android.R.drawable.ic_lock_power_off);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item id 0 is the only menu entry, added in onCreateOptionsMenu; it opens the shared
		// reboot options dialog.
		case 0:
			showDialog(POWERDOWN);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Dialog ids for showDialog; Android caches each created dialog by id, which is why the click
	 * handlers call removeDialog so the next show builds it again.
	 */
	private int PROMPT_REBOOT = 0;
	private int POWERDOWN = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == PROMPT_REBOOT) {
			dialog = new PopupDialog.Builder(this)
			.setIcon(R.drawable.ic_dialog_powerdown)
			.setTitle("Reboot Required")
			.setMessage("For changes to take affect a reboot is required.\n\nWould you like to reboot your device now?")
			.setPositiveButton("Yes", true, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A false result from getReboot is reported to the user as a failed reboot.
					if(!Helpers.getReboot())
						Helpers.sendMsg(getApplicationContext(), "Failed to reboot device.");
					
					removeDialog(PROMPT_REBOOT);
					
				}
			})
			.setNegativeButton("No", false, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					removeDialog(PROMPT_REBOOT);
					
				}
			})
			.create();
		} else if(id == POWERDOWN) {
			dialog = rebootOptions(this, POWERDOWN);
		}
		return dialog;
	}

	/**
	 * The reboot options dialog, shown by this list's menu and by the main menu under the given
	 * dialog id.
	 */
	static Dialog rebootOptions(final Activity activity, final int id) {
		// onClick below compares item positions, so the order of these labels is fixed by its
		// which checks.
		String[] a = { "Reboot", "Reboot Bootstrap", "Reboot Recovery", "Powerdown", "Cancel"  };
		return new PopupDialog.Builder(activity)
		.setCancelable(true)
		.setIcon(R.drawable.ic_dialog_powerdown)
		.setTitle("Reboot Options:")
		.setItems(a, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Bootstrap and Recovery both reboot into recovery: getRebootRecovery writes the
				// bootstrap flag on the Droid models. Cancel, the last entry, only closes the dialog.
				if(which == 0) {
					Helpers.getReboot();
				} else if(which == 1 || which == 2) {
					Helpers.getRebootRecovery();
				} else if(which == 3) {
					Helpers.getPowerDown();
				}
				
				// Removing by the caller's id lets each activity use this builder under its own
				// dialog id and have it rebuilt on the next show.
				activity.removeDialog(id);
			}
		})
		.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing the message first keeps text from an earlier tap from being shown for this one.
		toastMsg = null;
		
		Log.v("onItemclick position " + position + " id " + id);
		
			// Each branch below sets cmd and the progress text; the reboot flag stays false unless
			// a branch sets it, for example VMHEAP at position 0 never prompts while position 2
			// does.
			rebootDialog = false;
			
			pbarDialog = new ProgressDialog(AllActivity.this);
			
			if(RootTools.ACTID.equals("ADS")) {
				cmd = CommandsHelper.cmdAds(position);
				pbarDialog.setMessage("Processing...");
			} else if(RootTools.ACTID.equals("CACHE")) {
				cmd = CommandsHelper.cmdManageCache(position);
				pbarDialog.setMessage("Processing...");
			} else if(RootTools.ACTID.equals("FREEMEM")) {
				cmd = CommandsHelper.cmdFreeMemory(position);
				pbarDialog.setMessage("Freeing memory...");
			} else if(RootTools.ACTID.equals("MISC")) {
				cmd = CommandsHelper.cmdOther(position);
				pbarDialog.setMessage("Processing...");		
			} else if(RootTools.ACTID.equals("FONTS")) {
				cmd = CommandsHelper.cmdFonts(position);
				pbarDialog.setMessage("Installing fonts...");
				// Every font row asks for a reboot, as does every STAGEFRIGHT row further down.
				rebootDialog = true;
			} else if(RootTools.ACTID.equals("RINGDELAY")) {
				cmd = CommandsHelper.cmdRingDelay(position);
				pbarDialog.setMessage("Processing...");
				// For these groups row 0 needs no reboot and every other row does; VMHEAP and
				// BTNLIGHTS reach the same outcome with different code.
				if(position == 0)
					rebootDialog = false;
				else
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("VMHEAP")) {
				cmd = CommandsHelper.cmdVmHeap(position);
				pbarDialog.setMessage("Processing...");
				if(position != 0)
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("MAXEVENTS")) {
				cmd = CommandsHelper.cmdMaxEvents(position);
				pbarDialog.setMessage("Processing...");
				if(position == 0)
					rebootDialog = false;
				else
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("PROXDELAY")) {
				cmd = CommandsHelper.cmdProximityDelay(position);
				pbarDialog.setMessage("Processing...");
				if(position == 0)
					rebootDialog = false;
				else
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("STAGEFRIGHT")) {
				cmd = CommandsHelper.cmdStageFright(position);
				pbarDialog.setMessage("Processing...");
				rebootDialog = true;
			} else if(RootTools.ACTID.equals("WIFISCAN")) {
				cmd = CommandsHelper.cmdWifiScan(position);
				pbarDialog.setMessage("Processing...");
				if(position == 0)
					rebootDialog = false;
				else
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("LCDDENSITY")) {
				cmd = CommandsHelper.cmdLCDDensity(position);
				pbarDialog.setMessage("Processing...");
				if(position == 0)
					rebootDialog = false;
				else
					rebootDialog = true;
			} else if(RootTools.ACTID.equals("BTNLIGHTS")) {
				cmd = CommandsHelper.cmdButtonLight(position);
				pbarDialog.setMessage("Processing...");
				rebootDialog = position != 0;
			} else if(RootTools.ACTID.equals("BACKUP")) {
				cmd = CommandsHelper.cmdBackup(position);
				pbarDialog.setMessage("Performing backup...");
			} else if(RootTools.ACTID.equals("RESTORE")) {
				cmd = CommandsHelper.cmdRestore(position);
				pbarDialog.setMessage("Restoring...");
			} else {
				// An unknown ACTID shows no progress dialog; message 3 matches no case in handler,
				// so there it only restores sensor orientation.
				handler.sendEmptyMessage(3);
				return;
			}
			pbarDialog.show();
	        // Locking orientation keeps a rotation from recreating the activity while the progress
	        // dialog and worker thread are tied to this instance; handler unlocks it.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			
			
			Thread cmdThread = new Thread(){
				@Override
				public void run() {
					// Gives this worker thread a Looper for code that needs one on the current
					// thread; loop is never started here.
					Looper.prepare();
					try {
						// Remounting read/write comes before any command; if it fails the command
						// is skipped and only the error toast is sent.
						if(!Helpers.getReadWriteMount()) {
							toastMsg = "Unable to mount read/write!";
							handler.sendEmptyMessage(0);
							return;
						}
						
							CMDProcessor cmdp = new CMDProcessor();
							
							// runWaitFor blocks this thread until the su command ends, which is
							// why it runs off the UI thread.
							CMDProcessor.CommandResult ret = cmdp.su.runWaitFor(cmd);
							
							toastMsg = ret.stdout;
							// Only a successful result keeps the command's stdout as the toast;
							// otherwise stdout is logged and replaced with a generic root error.
							if(ret.success() && !toastMsg.equals(null)) {
									Log.i(TAG + "Output-Good: " + toastMsg);
							} else {				
									Log.e(TAG + toastMsg);
									toastMsg = "Error while running command! Probably could not gain root";
							}
						
					} catch (Throwable t) {
						// Any throwable, including runtime errors from the helpers, becomes an
						// "Error:" toast instead of ending the thread with no reply.
						Log.e(TAG + "Big problem exec scripts" + t);
						toastMsg = "Error: " + t.getMessage();
					}
					// Message 0 is what dismisses the progress dialog, so every path through run
					// ends by sending it once.
					handler.sendEmptyMessage(0);
				}
			};
			cmdThread.start();
		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the dialog and views.
	 */
	private Handler handler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			// Orientation is unlocked for every message, including the unknown-group message 3.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			switch(what) {
			case 0:
				if(toastMsg != null) {
					Helpers.msgShort(getApplicationContext(), toastMsg);
				}
				
					pbarDialog.dismiss();
					
				// The prompt needs both the promptReboot setting and the per-row flag; removing
				// pending callbacks first keeps repeated completions from stacking prompts.
				if(RootTools.promptReboot && rebootDialog) {
					mHandler.removeCallbacks(RebootDialog);
					mHandler.postDelayed(RebootDialog, 1000);
				}
				
				
				
				break;
			}
		}
	};
	
	
	public Runnable RebootDialog = new Runnable() {
		
		@Override
		public void run() {
			// Shows the reboot-required dialog built in onCreateDialog under PROMPT_REBOOT.
			showDialog(PROMPT_REBOOT);
			mHandler.removeCallbacks(RebootDialog);
		}
	};
	
// Downloads the file only when its local size differs from the remote one
public static Boolean DownloadFromUrl(String remoteName, String fileName) {


    try {
            URL url = new URL("https://downloads.example/files/" + remoteName);

            
            

            int remoteLength = 0;
            
            boolean result;
            
            File file = new File(fileName);
            
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
          
            // Only a 200 response is compared and downloaded; any other code returns true when a
            // local copy exists and false otherwise.
            if (con.getResponseCode() == 200) {
            	
                // getContentLength is -1 when the server sends no length, which never equals a
                // local length, so such files are downloaded on every call.
                remoteLength = con.getContentLength();
                
                int localLength = 0;
                // A missing local file counts as length 0, so a remote body of length 0 is treated
                // as up to date and nothing is written.
                if(file.exists())
                	localLength = (int) file.length();
                
            		if(localLength == remoteLength) {
                		Log.i(TAG + "Same file, no need to update");
                		return true;
            		} else {
            			result = true;
            			Log.i(TAG + "New file!");
            		}
                
         
               
                if (result) {
                	Log.i(TAG + "Downloading ... ");
                    BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
                    // The whole body is buffered in memory one byte at a time; 50 is only the
                    // starting capacity, and the buffer grows as bytes are appended.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                    }
                    bis.close();
                    if(file.exists()) {
                    	// The old file is deleted only once the whole body is read, so a failed
                    	// read keeps the local copy.
                    	file.delete();
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                    Log.i(TAG + "Downloading complete!");
                }
                
                return true;
            }
            else {
            	if(file.exists())
            		return true;
            	
                return false;
            }
    } catch (IOException e) {
            // Any IOException, from connecting, reading or writing, returns false even when an
            // older local file exists.
            Log.e(TAG + "Error Downloading " + remoteName + ": " + e);
            return false;
    }
}

}
