/*
 * Shows a settings screen built from the sysctl_settings XML resource; the preference framework
 * saves the entries' values as they change.
 */
package com.valdaza.roottools.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valdaza.roottools.R;

public class SysctlPreferences extends PreferenceActivity {
	
	private static final String TAG = "Main - ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sysctl_settings);
	}

}
