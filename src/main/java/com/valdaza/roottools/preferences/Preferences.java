/*
 * Shows the settings XML as a screen; the framework saves each change to the default shared
 * preferences.
 */
package com.valdaza.roottools.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valdaza.roottools.R;

/**
 * The app's settings; RootTools.applyTheme reads them as each screen opens. The XML's last entry
 * opens SysctlPreferences.
 */
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
