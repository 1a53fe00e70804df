/*
 * Shows the help page bundled in the app's assets in a WebView with a transparent background; the
 * app theme is applied before super.onCreate so it takes effect.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.link);
		
		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.setBackgroundColor(0x00000000);
	     
		webView.loadUrl("file:///android_asset/html/root_tools_help.html");
		
	}
	
}
