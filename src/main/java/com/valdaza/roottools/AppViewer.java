/*
 * Lists installed apps with a checkbox per row and uninstalls or backs up the checked ones through
 * root shell commands. The Adapter builds parallel lists of icon, label, package name and
 * ApplicationInfo, filtered by the backup-view setting and the current tab, plus a checked array
 * indexed by row. Buttons and confirmation dialogs start removeApps or backupApps, which run on a
 * worker thread, pair each checked flag with packageInfos by position, then send message 0 to
 * handler. The handler dismisses the progress dialog and posts InfoDialog, which picks a summary
 * dialog from BACKUP and Packages; closing that summary rebuilds the adapter. toastMsg, Packages
 * and BACKUP are written by the worker and read on the main thread.
 */
package com.valdaza.roottools;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdaza.roottools.preferences.AppManagementPreferences;
import com.valdaza.roottools.views.PopupDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppViewer extends ListActivity implements View.OnClickListener {

	private static String TAG = "Manage Apps - ";

	// View Buttons
	private RelativeLayout main_bottom;

	// Progress Dialogs
	private ProgressDialog pbarDialog;

	// Handler Declarations and Stuff
	Handler mHandler = new Handler();
	/**
	 * Null means the last run succeeded. The worker sets it only when remounting fails, and
	 * handler case 0 then shows it as a toast and skips the summary dialog.
	 */
	protected String toastMsg;
	/**
	 * Packages holds the newline-separated names handled by the last run. BACKUP is "0" after a
	 * removal and "1" after a backup, which is how InfoDialog picks its dialog.
	 */
	public String Packages, BACKUP, Moved;
	/**
	 * Set true as the last step of the Adapter constructor. Each place that builds an adapter
	 * resets it to false first and then waits on it.
	 */
	private boolean ALLDONE;
	/**
	 * Reset to -1 before each size request in the Adapter constructor, and set to 1000 whenever
	 * handler receives a size message.
	 */
	private int finishedSize;
	/**
	 * Formatted code sizes, appended in the order handler receives them rather than by row
	 * position. Entries can be null for a negative size.
	 */
	public ArrayList<String> appSize;
	public Adapter adapter;

	// Dialog IDs
	private int REMOVE_INFO = 0;
	private int CONFIRMATION_REMOVE = 1;
	private int CONFIRMATION_BACKUP = 2;
	private int ABOUT = 3;
	private int ABOUT_APP_MANAGEMENT = 4;
	/**
	 * These IDs go to showDialog and are matched one by one in onCreateDialog.
	 */
	private int BACKUP_INFO = 5;

	public AppViewer() {

	}

	/**
	 * Locks rotation and shows a progress dialog, then does all shell work on a new thread. The
	 * handler restores rotation when message 0 arrives.
	 */
	public void removeApps() {

		toastMsg = null;
		pbarDialog = new ProgressDialog(AppViewer.this);
		pbarDialog.setMessage("Removing apps...");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		pbarDialog.show();

		Thread cmdThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				int index = 0;
				// Nothing below runs unless the helper reports a read/write remount. The busybox
				// remount is then issued as well through the su shell.
				if (Helpers.getReadWriteMount()) {
					CMDProcessor cmd = new CMDProcessor();
					cmd.su.runWaitFor("busybox mount -o remount,rw /system");
					// Backups keep each APK's full source path under backupDirectory, so these
					// three subtrees must exist before any copy.
					if (RootTools.backupBeforeUninstall) {
						cmd.su.runWaitFor("busybox mkdir -p "
								+ shellQuote(RootTools.backupDirectory + "/system/app"));
						cmd.su.runWaitFor("busybox mkdir -p "
								+ shellQuote(RootTools.backupDirectory + "/data/app"));
						cmd.su.runWaitFor("busybox mkdir -p "
								+ shellQuote(RootTools.backupDirectory
								+ "/data/app-private"));
					}
					StringBuilder sb = new StringBuilder();

					// index advances for every row, checked or not, so it always names the
					// packageInfos entry that matches the current flag.
					for (final boolean state : adapter.checked) {
						if (state) {
							final ApplicationInfo pi = adapter.packageInfos
									.get(index);
							sb.append(pi.packageName).append("\n");
							if (RootTools.backupBeforeUninstall) {
								// The target is backupDirectory plus the whole sourceDir. For
								// example, /data/app/foo-1.apk is copied to backupDirectory +
								// "/data/app/foo-1.apk".
								cmd.su.runWaitFor("busybox cp -f "
										+ shellQuote(pi.sourceDir) + " "
										+ shellQuote(RootTools.backupDirectory
										+ pi.sourceDir));
							}
							// The APK file is deleted before pm uninstall runs. Each path and name
							// goes through shellQuote so spaces or quotes in it stay inside one
							// shell argument.
							cmd.su.runWaitFor("busybox rm -f "
									+ shellQuote(pi.sourceDir));
							cmd.su.runWaitFor("pm uninstall " + shellQuote(pi.packageName));
							Log.e(TAG + "Removed app: " + pi.packageName);
						}
						index++;
					}
					// "0" makes InfoDialog show the removal summary. Packages is set before the
					// message, so the dialog reads this removal's list.
					BACKUP = "0";
					Packages = sb.toString();
					// The read-only remount comes only after every selected app has been handled.
					Helpers.getReadOnlyMount();
					handler.sendEmptyMessage(0);
					Log.e(TAG + "Removed : " + Packages);
				} else {
					// On failure no commands run. Message 0 still dismisses the progress dialog
					// and shows this toast, with no summary dialog.
					toastMsg = "Unable to remount file system read/write.";
					handler.sendEmptyMessage(0);
				}
			}
		};
		cmdThread.start();
		Log.e(TAG + "test");
	}

	/**
	 * Same thread, progress and message flow as removeApps, but nothing is deleted and each APK is
	 * copied into a directory rather than to a mirrored path.
	 */
	public void backupApps() {

		toastMsg = null;
		pbarDialog = new ProgressDialog(AppViewer.this);
		pbarDialog.setMessage("Backing up apps...");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		pbarDialog.show();

		Thread cmdThread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				int index = 0;
				if (Helpers.getReadWriteMount()) {
					CMDProcessor cmd = new CMDProcessor();

					// The existence check runs in this process, and mkdir runs through su only
					// when the directory is not visible here.
					if (!new File(RootTools.backupDirectory + "/system/app")
							.exists())
						cmd.su.runWaitFor("busybox mkdir -p "
								+ shellQuote(RootTools.backupDirectory + "/system/app"));
					if (!new File(RootTools.backupDirectory + "/data/app")
							.exists())
						cmd.su.runWaitFor("busybox mkdir -p "
								+ shellQuote(RootTools.backupDirectory + "/data/app"));
					StringBuilder sb = new StringBuilder();
					for (boolean state : adapter.checked) {
						if (state) {
							ApplicationInfo pi = adapter.packageInfos
									.get(index);
							sb.append(pi.packageName).append("\n");
							String backupDir = "/data/app";
							// The substring test matches anywhere in the path. /system/app/Foo.apk
							// is copied into backupDirectory + "/system/app", and anything else
							// goes to backupDirectory + "/data/app".
							if (pi.sourceDir.contains("system/app"))
								backupDir = "/system/app";
							// cp copies into the chosen directory, so the file keeps its own name
							// there.
							cmd.su.runWaitFor("busybox cp -f "
									+ shellQuote(pi.sourceDir) + " "
									+ shellQuote(RootTools.backupDirectory + backupDir));
							Log.e(TAG + "Backed up app: " + pi.packageName);
						}
						index++;
					}

					// "1" makes InfoDialog show the backup summary instead of the removal summary.
					BACKUP = "1";
					Packages = sb.toString();
					Helpers.getReadOnlyMount();
					handler.sendEmptyMessage(0);
					Log.e(TAG + "Removed : " + Packages);
				} else {
					toastMsg = "Unable to remount file system read/write.";
					handler.sendEmptyMessage(0);
				}
			}
		};
		cmdThread.start();
		Log.e(TAG + "test");
	}

	/**
	 * what code for size results posted from getSize's observer. Code 0 is the end-of-run message
	 * from removeApps and backupApps.
	 */
	final int MSG_REFRESH_PKG_SIZE = 1;
	/**
	 * Created as the activity is constructed, so it handles messages on the activity's main
	 * thread. This is where the worker threads and size callbacks hand their results to the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message undoes the NOSENSOR lock that the long-running actions set.
			AppViewer.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			switch (msg.what) {
			case MSG_REFRESH_PKG_SIZE:
				PackageStats ps = (PackageStats) msg.obj;
				// Only the code size is kept. getSizeStr gives null for a negative value, and that
				// null is still appended.
				appSize.add(getSizeStr(ps.codeSize));
				finishedSize = 1000; // Very large number
				break;
			case 0:
				if (toastMsg != null) {
					Helpers.msgShort(getApplicationContext(), toastMsg);
				}
				pbarDialog.dismiss();
				// Clearing any pending InfoDialog first means repeated case-0 messages leave only
				// one dialog queued. A failure, which sets toastMsg, gets no summary.
				if (toastMsg == null) {
					mHandler.removeCallbacks(InfoDialog);
					mHandler.postDelayed(InfoDialog, 500);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps four parallel lists where position i in each describes the same app. checked is
	 * rebuilt to the same length once the lists are filled.
	 */
	private class Adapter extends BaseAdapter {

		public final ArrayList<Drawable> icons = new ArrayList<Drawable>();
		public final ArrayList<String> descriptions = new ArrayList<String>();
		public final ArrayList<String> descriptions2 = new ArrayList<String>();
		public final ArrayList<ApplicationInfo> packageInfos = new ArrayList<ApplicationInfo>();
		/**
		 * A placeholder size only; the constructor replaces it with an array of one flag per row.
		 */
		private boolean[] checked = new boolean[10];
		private LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = AppViewer.this.getLayoutInflater();
			final PackageManager packages = AppViewer.this.getPackageManager();
			final List<ApplicationInfo> installedApps = packages
					.getInstalledApplications(0);
			for (final ApplicationInfo pi : installedApps) {
				final String name = pi.packageName;

				// Outside backup view, tab 0 lists apps without FLAG_SYSTEM and any other tab
				// lists system apps, and this app's own package is left out either way. In backup
				// view, every non-system app is listed, including this one.
				if (!RootTools.backupView) {
					if (AppsTabView.tabhost.getCurrentTab() == 0) {
						if (((pi.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
								&& !name.equals("com.valdaza.roottools")) {
							icons.add(packages.getApplicationIcon(pi));
							descriptions2.add((String) packages
									.getApplicationLabel(pi));
							descriptions.add(name);
							packageInfos.add(pi);
						}
					} else {
						if (!name.equals("com.valdaza.roottools")
								&& ((pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
							icons.add(packages.getApplicationIcon(pi));
							descriptions2.add((String) packages
									.getApplicationLabel(pi));
							descriptions.add(name);
							packageInfos.add(pi);
						}
					}
				} else {
					if ((pi.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						icons.add(packages.getApplicationIcon(pi));
						descriptions2.add((String) packages
								.getApplicationLabel(pi));
						descriptions.add(name);
						packageInfos.add(pi);
					}
				}
			}
			// Requests each listed package's size in row order; the results come back through
			// handler. The 100 ms pause happens only when finishedSize is already positive at the
			// check, that is, when a size message was handled after the reset to -1.
			final int count = descriptions.size();
			for (int i = 0; i < count; i++) {
				finishedSize = -1;
				getSize(descriptions.get(i));
				if (finishedSize > 0) {
					finishedSize--;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Sized only after all four lists are filled, so it matches getCount(). The backup
			// view starts with every row checked.
			checked = new boolean[icons.size()];
			Arrays.fill(checked, RootTools.backupView);
			// Lets the waiting loop in the caller hand this adapter to the list.
			ALLDONE = true;
		}

		public int getCount() {
			// All four lists have the same length, so any of them gives the row count.
			return descriptions.size();
		}

		public Object getItem(int position) {
			// Rows are addressed by position only; callers read the parallel lists and checked
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Its child views are
			// cached in a ViewHolder stored as the tag, so later binds skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_apps, null);
				holder = new ViewHolder();
				holder.descriptionName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.app_icon = (ImageView) convertView
						.findViewById(R.id.app_icon);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.descriptionName.setText(descriptions2.get(position));

			holder.app_icon.setImageDrawable(icons.get(position));
			// The listener is replaced before setChecked below. If the order were reversed,
			// setChecked on a recycled view would fire the old listener and write into the
			// previous row's slot in checked.
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton b,
								boolean state) {
							checked[position] = state;

							// While the bottom bar is showing, it fades out only once no flag in
							// checked is true. While it is hidden, any change fades it back in.
							if (main_bottom.getVisibility() != View.GONE) {
								boolean ischecked = false;
								for (boolean ch : adapter.checked) {
									if (ch) {
										ischecked = true;
										break;
									}
								}
								if (!ischecked) {
									main_bottom
											.startAnimation(AnimationUtils
													.loadAnimation(
															getBaseContext(),
															android.R.anim.fade_out));
									main_bottom.setVisibility(View.GONE);
								}
							} else {
								main_bottom
										.startAnimation(AnimationUtils
												.loadAnimation(getBaseContext(),
														android.R.anim.fade_in));
								main_bottom.setVisibility(View.VISIBLE);
							}
						}
					});
			holder.checkbox.setChecked(checked[position]);
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so a recycled row can be rebound without looking them up again.
	 */
	static class ViewHolder {
		TextView descriptionName;
		ImageView app_icon;
		CheckBox checkbox;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs 0 to 4 are what onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Info").setIcon(R.drawable.ic_menu_info);
		menu.add(0, 1, 0, "Find Apps").setIcon(R.drawable.ic_menu_market);
		menu.add(0, 2, 0, "Reboot").setIcon(R.drawable.ic_menu_reboot);
		menu.add(0, 3, 0, "Main Menu").setIcon(R.drawable.ic_menu_main);
		menu.add(0, 4, 0, "Settings").setIcon(R.drawable.ic_menu_settings);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case 0:
			showDialog(ABOUT);
			ret = true;
			break;
		case 1:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:ExamplePublisher")));
			ret = true;
			break;
		case 2:
			Helpers.getReboot();
			ret = true;
			break;
		case 3:
			startActivity(new Intent(this, RootTools.class));
			ret = true;
			break;
		case 4:
			startActivity(new Intent(this, AppManagementPreferences.class));
			ret = true;
			break;
		default:
			// Unknown IDs fall through to the default ListActivity handling.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Picks the layout from RootTools.backupView and wires that layout's buttons to onClick. It
	 * then builds the adapter while a progress dialog shows and rotation is locked.
	 */
	public void onCreate(Bundle savedInstanceState) {

		RootTools.applyTheme(this);

		if (RootTools.backupView) {
			// The backup layout has a single backup button; the other layout has the five buttons
			// wired below.
			setContentView(R.layout.backup_footer);
		} else {
			setContentView(R.layout.row_header_footer);
		}

		if (RootTools.customFonts) {
			Typeface tf = Typeface.createFromAsset(getAssets(),
					RootTools.TITLE_FONT);

			TextView tv = (TextView) findViewById(R.id.titleText);

			tv.setTypeface(tf);

		}

		TextView headerText = (TextView) findViewById(R.id.titleText);
		headerText.setText("App Manager");

		super.onCreate(savedInstanceState);

		appSize = new ArrayList<String>();

		main_bottom = (RelativeLayout) findViewById(R.id.Main_bottom);

		if (RootTools.backupView) {
			Button btn = (Button) findViewById(R.id.btn_main_backup);
			btn.setOnClickListener(this);
		} else {

			Button b1 = (Button) findViewById(R.id.btn_sel);
			Button b2 = (Button) findViewById(R.id.btn_backup_app);
			Button b3 = (Button) findViewById(R.id.btn_settings);
			Button b4 = (Button) findViewById(R.id.btn_refresh_app_list);
			Button b5 = (Button) findViewById(R.id.btn_help_app_manager);

			b1.setOnClickListener(this);
			b2.setOnClickListener(this);
			b3.setOnClickListener(this);
			b4.setOnClickListener(this);
			b5.setOnClickListener(this);
		}

		pbarDialog = new ProgressDialog(AppViewer.this);
		pbarDialog.setMessage("Installing boot animation...");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		pbarDialog.show();
		ALLDONE = false;

		adapter = new Adapter(this);

		// The Adapter constructor sets ALLDONE true before returning, so this loop finds it set on
		// its first pass, waits 300 ms, then installs the adapter.
		Boolean flag = true;
		while (flag) {
			if (ALLDONE) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setListAdapter(adapter);
				break;
			}
		}
		// Rotation is unlocked only after the list has its adapter.
		pbarDialog.dismiss();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Posted to mHandler after a successful run. BACKUP "0" picks the removal summary and any
	 * other value picks the backup summary, both of which show Packages.
	 */
	public Runnable InfoDialog = new Runnable() {
		public void run() {
			if (BACKUP.equals("0"))
				showDialog(REMOVE_INFO);
			else
				showDialog(BACKUP_INFO);
			// Drops any further copies of this runnable still queued, so one run shows one
			// summary.
			mHandler.removeCallbacks(InfoDialog);
		}
	};

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog mDialog = null;

		if (id == REMOVE_INFO) {
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle("Removed Apps!")
					.setMessage("Removed the following packages:\n\n" + Packages)
					.setNeutralButton("Ok", false,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(REMOVE_INFO);
									// Closing the summary builds a fresh adapter so removed apps
									// disappear, using the same wait-then-install steps as
									// onCreate.
									ALLDONE = false;
									adapter = new Adapter(AppViewer.this);
									Boolean flag = true;
									while (flag) {
										if (ALLDONE) {
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											setListAdapter(adapter);
											break;
										}
									}
								}

							}).create();
		} else if (id == CONFIRMATION_REMOVE) {
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_help)
					.setTitle("Remove Apps")
					.setMessage(
							"Are you sure you would like to uninstall the selected apps?")
					.setPositiveButton("Yes", true,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(CONFIRMATION_REMOVE);
									// The confirmation is removed first, then the removal thread
									// starts.
									removeApps();
								}

							}).setNegativeButton("Cancel", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							removeDialog(CONFIRMATION_REMOVE);
						}
				
					}).create();
		} else if (id == CONFIRMATION_BACKUP) {
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_help)
					.setTitle("Backup Apps")
					.setMessage(
							"The seleced apps will be backed up to "
									+ RootTools.backupDirectory
									+ "\n\nWould you like to continue?")
					.setPositiveButton("Yes", true,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(CONFIRMATION_BACKUP);
									backupApps();
								}
							})
					.setNegativeButton("Cancel", false,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(CONFIRMATION_BACKUP);
								}

							}).create();
		} else if (id == ABOUT) {
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle("Root Tools Info")
					.setMessage(
							getString(R.string.app_name) + ": V"
									+ getString(R.string.ver) + "\n\n"
									+ getString(R.string.appinfo) + "\n\n")
					.setPositiveButton("More Help", true,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the About screen by its explicit class name within
									// this app.
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setClassName(
											getApplicationContext(),
											About.class.getName());
									startActivity(intent);
									removeDialog(ABOUT);
								}
							}).setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
									removeDialog(ABOUT);
								}
				
					}).create();
		} else if (id == ABOUT_APP_MANAGEMENT) {
			// Static help text; the positive button leads to the app-management settings screen.
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle("App Management")
					.setMessage(
							"Here you may delete any app or backup apps.\n\n"
									+ "To delete an app simply select the checkbox and press the trashcan "
									+ "button. A confimation popup will show before removal.\n\n"
									+ "To backup any app select the apps you wish to "
									+ "backup and select the backup button (left of trashcan).\n\n"
									+ "To refresh the view click the refresh button."
									+ " You can also customize backups in the settings menu.")
					.setPositiveButton("Settings", true,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(ABOUT_APP_MANAGEMENT);
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setClassName(
											getApplicationContext(),
											AppManagementPreferences.class
													.getName());
									startActivity(intent);
								}
							})
					.setNegativeButton("Ok", false,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(ABOUT_APP_MANAGEMENT);
								}

							}).create();
		} else if (id == BACKUP_INFO) {
			mDialog = new PopupDialog.Builder(this)
					.setCancelable(true)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle("Backed-up Apps!")
					.setMessage(
							"Backed up the following packages:\n\n" + Packages)
					.setNeutralButton("Ok", false,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(BACKUP_INFO);
									ALLDONE = false;
									// A fresh adapter resets every checkbox: all clear in the
									// manager view and all set in backup view.
									adapter = new Adapter(AppViewer.this);
									Boolean flag = true;
									while (flag) {
										if (ALLDONE) {
											try {
												Thread.sleep(300);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											setListAdapter(adapter);
											break;
										}
									}
								}

							}).create();
		}
		return mDialog;
	}

	// Method to get size of the apk.
	private void getSize(String pkgName) {
		// getPackageSizeInfo(String, IPackageStatsObserver) is looked up by reflection. If the
		// lookup or call throws, the exception is printed and that package simply gets no size
		// message.
		PackageManager pm = getPackageManager();
		Class<?> params[] = new Class[2];
		params[0] = String.class;
		params[1] = IPackageStatsObserver.class;
		try {
			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
					params);
			getPackageSizeInfo.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {
					// The observer may be called off the main thread, so the result is sent
					// through handler, whose thread then appends it to appSize.
					Message msg = handler.obtainMessage(MSG_REFRESH_PKG_SIZE);
					msg.obj = pStats;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the argument in single quotes and turns each embedded quote into '\'' (close, escaped
	 * quote, reopen). For example, it's becomes 'it'\''s', which the shell reads as one word.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * A negative size gives null. Anything else is formatted by Android's Formatter into a short
	 * human-readable size such as a KB or MB figure.
	 */
	private String getSizeStr(long size) {
		String str = null;
		if (size >= 0)
			str = Formatter.formatFileSize(getBaseContext(), size);
		return str;
	}

	/**
	 * The backup-view button starts a backup at once, while the delete and backup buttons in the
	 * manager view go through a confirmation dialog first.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_main_backup:
			backupApps();
			break;
		case R.id.btn_sel:
			showDialog(CONFIRMATION_REMOVE);
			break;
		case R.id.btn_backup_app:
			showDialog(CONFIRMATION_BACKUP);
			break;
		case R.id.btn_settings:
			startActivity(new Intent(this, AppManagementPreferences.class));
			break;
		case R.id.btn_refresh_app_list:
			// Refresh rebuilds the whole list, which also clears every selection, using the same
			// wait-then-install steps as onCreate.
			ALLDONE = false;
			adapter = new Adapter(this);
			Boolean b = true;
			while (b) {
				if (ALLDONE) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					setListAdapter(adapter);
					break;
				}
			}
			break;
		case R.id.btn_help_app_manager:
			showDialog(ABOUT_APP_MANAGEMENT);
			break;
		default:
			break;
		}
	}

}
