/*
 * Activity that loads /system/build.prop into a horizontally scrolling EditText and writes edits
 * back with root. On create it makes the file readable if needed, reads it, and closes itself on a
 * read error. Save writes the text to a copy in the cache directory on a background thread, then
 * copies that over build.prop between a read-write and a read-only remount of /system.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class PropEditor extends Activity {

	private EditText editText;

	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Grab the build.prop file
		path = "/system/build.prop";

		File file = new File(path);

		// getReadAccess() sets the file to mode 664 so the FileReader below can open it.
		if (!file.canRead()) {
			getReadAccess();
		}
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// Read each line into the StringBuilder
			while (reader.ready()) {
				// readLine() drops line endings, so each line gets "\n" again.
				sb.append(reader.readLine()).append("\n");
			}
			reader.close();
		} catch (Exception e) {
			android.util.Log.d("exception", e.toString());
			// An empty editor would save an empty build.prop
			finish();
			return;
		}

		setContentView(R.layout.propeditor);
		editText = (EditText) findViewById(R.id.build_prop_editor);
		editText.setText(sb.toString());
		editText.setHorizontallyScrolling(true);
	}

	private void save() {

		File file = new File(path);
		// Staged under the same name in the cache directory, where the app can write without root.
		File staging = new File(getCacheDir(), file.getName());

		// save to the app's cache directory
		try {

			BufferedWriter out = new BufferedWriter(new FileWriter(staging));
			out.write(editText.getText().toString());
			out.close();

		} catch (Exception e) {
			android.util.Log.d("exception", e.toString());
			finish();
			return;
		}

		// Order matters: remount read-write, copy with cp -f, delete the staging copy, then
		// remount read-only.
		Helpers.getReadWriteMount();
		CMDProcessor cmd = new CMDProcessor();
		cmd.su.runWaitFor("busybox cp -f " + staging.getAbsolutePath()
				+ " /system/build.prop");
		cmd.su.runWaitFor("busybox rm -f " + staging.getAbsolutePath());
		Helpers.getReadOnlyMount();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 0, "Save").setIcon(
				R.drawable.ic_menu_save);
		menu.add(0, Menu.FIRST + 1, 0, "Cancel")
				.setIcon(R.drawable.ic_menu_exit);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, RootTools.class));
			finish();
			break;
		case Menu.FIRST:
			// save() runs off the UI thread because it waits on several shell commands; the Toast
			// and the switch to SetProps happen at once, without waiting for it to finish.
			new Thread() {
				public void run() {
					Looper.prepare();
					save();
				}
			}.start();
			Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, SetProps.class));
			finish();
			break;
		case Menu.FIRST + 1:
			finish();
			break;
		}
		return true;
	}

	private void getReadAccess() {
		android.util.Log.d("Giving permissions to file", "-");
		Helpers.getReadWriteMount();
		CMDProcessor cmd = new CMDProcessor();
		cmd.su.runWaitFor("busybox chmod 664 " + path);
		Helpers.getReadOnlyMount();
	}
}
