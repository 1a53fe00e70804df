/*
 * Boots the app under Robolectric after Phone.lay and DownloadServer.start. It launches the
 * activity named by the package's launch intent, then prints the script files in RootTools.DATA
 * and the text of every visible TextView in the main window, walking the view tree depth first.
 */
package com.valdaza.roottools;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DownloadServer;

/**
 * Starts the app as a phone would: the stand-ins of stubs/, then the launcher RootTools, under
 * Robolectric; prints its main menu. Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.lay();
		DownloadServer.start(new File("target/download-server-files"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valdaza.roottools");
		RootTools main = Robolectric.buildActivity(RootTools.class, launch).setup().get();
		System.out.println("Started " + launch.getComponent().getClassName() + ", scripts in " + RootTools.DATA + ": "
				+ String.join(" ", new File(RootTools.DATA).list()));
		print(main.getWindow().getDecorView());
	}

	/**
	 * A visible TextView, EditText included, prints its text and stops there. Hidden or gone ones
	 * and other non-group views print nothing. A ViewGroup recurses into its children in index
	 * order, so lines come out in layout order.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
