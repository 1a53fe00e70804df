/*
 * Hosts two tabs, Data Apps and System Apps, each showing AppViewer. It first clears
 * RootTools.backupView, so AppViewer does not open in the backup view that BackupRestore turns on.
 */
package com.valdaza.roottools;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class AppsTabView extends TabActivity {
	
	/**
	 * Static, so every instance shares it; it holds the tab host from the latest onCreate.
	 */
	static TabHost tabhost;
	static Context aContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		RootTools.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_view);
		
		RootTools.backupView = false;
		
		Resources res = getResources();
		tabhost = getTabHost();
		Intent intent;
		TabSpec spec;
		
		intent = new Intent().setClass(this, AppViewer.class);
		spec = tabhost.newTabSpec("dataApps").setIndicator("Data Apps", res.getDrawable(R.drawable.data_folder)).setContent(intent);
		tabhost.addTab(spec);
		
		intent = new Intent().setClass(this, AppViewer.class);
		spec = tabhost.newTabSpec("systemApps").setIndicator("System Apps", res.getDrawable(R.drawable.system_folder)).setContent(intent);
		tabhost.addTab(spec);
		
		tabhost.setCurrentTab(0);
	}

}
